package com.talrolor.net.converter.fastjson;

import com.alibaba.fastjson.JSON;

import h.e0;
import h.x;

import j.h_2;

import java.io.IOException;

/**
 * @Description：FastJson 解析请求体，将返回的普通对象T解析成e0 RequestBody
 */
public class FastJsonRequestBodyConverter<T> implements h_2<T, e0> {

    private static final x JSON_MEDIA_TYPE =
            x.j("application/json; charset=UTF-8");

    @Override
    public e0 a(T value) throws IOException {
        // Serializes the value with FastJson default settings.
        byte[] bytes = JSON.toJSONBytes(value);
        return e0.h(JSON_MEDIA_TYPE, bytes);
    }

}
