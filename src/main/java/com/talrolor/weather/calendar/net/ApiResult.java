package com.talrolor.weather.calendar.net;

/**
 * The response envelope under the names WeatherApi.handleResult reads.
 */
public class ApiResult<T> extends ApiResponse<T> {

	/**
	 * These delegate to the ApiResponse getters without adding logic.
	 */
	public boolean succeeded() {
		return isSuccess();
	}

	public T result() {
		return getData();
	}

	public String errorMessage() {
		return getMsg();
	}
}
