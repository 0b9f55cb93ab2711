/*
 * Generic envelope for server responses. Fastjson and Gson both map it through matching field
 * annotations, with the payload in data and the status, message and metadata alongside.
 * createParameterizedType builds a runtime Type such as ApiResponse<Foo>, so a deserializer can be
 * given the payload class despite erasure. Callers check isSuccess, or call ensureSuccess to turn
 * a non-200 status into an exception.
 */
package com.talrolor.weather.calendar.net;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ApiResponse<T> implements Serializable {
	/**
	 * The returned Type has no owner type and hands back the given argument array itself, so
	 * changing that array later changes the type.
	 */
	static ParameterizedType createParameterizedType(@SuppressWarnings("rawtypes") final Class rawType, final Type... actualTypeArguments) {
		return new ParameterizedType() {
			@Override
			public Type getRawType() {
				return rawType;
			}

			@Override
			public Type[] getActualTypeArguments() {
				return actualTypeArguments;
			}

			@Override
			public Type getOwnerType() {
				return null;
			}
		};
	}

	@JSONField(name = "data")
	@SerializedName("data")
	public T data;
	@JSONField(name = "t")
	@SerializedName("t")
	public long timestamp;
	@JSONField(name = "msg")
	@SerializedName("msg")
	private String msg;
	@JSONField(name = "status")
	@SerializedName("status")
	private int status;
	@JSONField(name = "server")
	@SerializedName("server")
	private String server;
	@JSONField(name = "apiVersion")
	@SerializedName("apiVersion")
	private String apiVersion; /// api 版本
	@JSONField(name = "dateTime")
	@SerializedName("dateTime")
	private String dateTime;
	@JSONField(name = "sign")
	@SerializedName("sign")
	private String sign;

	public String getApiVersion() {
		return apiVersion;
	}

	public T getData() {
		return data;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getMsg() {
		return msg;
	}

	public String getServer() {
		return server;
	}

	public String getSign() {
		return sign;
	}

	public int getStatus() {
		return status;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Success means status 200 exactly; a response missing status keeps the default 0 and counts
	 * as failure.
	 */
	public boolean isSuccess() {
		return status == 200;
	}

	/**
	 * On failure it throws a RuntimeException carrying the server msg, so true is the only value
	 * it ever returns.
	 */
	public boolean ensureSuccess() {
		if (!isSuccess()) {
			throw new RuntimeException(getMsg());
		}

		return isSuccess();
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public void setData(T data) {
		this.data = data;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
