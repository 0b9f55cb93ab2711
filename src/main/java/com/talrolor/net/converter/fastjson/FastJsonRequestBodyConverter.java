/*
 * Serializes any value to JSON bytes with FastJson and wraps them in a request body typed as UTF-8
 * JSON.
 */
package com.talrolor.net.converter.fastjson;

import com.alibaba.fastjson.JSON;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

import java.io.IOException;

/**
 * @Description：FastJson 解析请求体，将返回的普通对象T解析成RequestBody
 */
public class FastJsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

    /**
     * Parsed once and shared by all conversions.
     */
    private static final MediaType JSON_MEDIA_TYPE =
            MediaType.get("application/json; charset=UTF-8");

    @Override
    public RequestBody convert(T value) throws IOException {
        byte[] bytes = JSON.toJSONBytes(value);
        return RequestBody.create(JSON_MEDIA_TYPE, bytes);
    }

}
