/*
 * Reads a whole response body as UTF-8 text and parses it with FastJson into the Type given at
 * construction.
 */
package com.talrolor.net.converter.fastjson;

import com.alibaba.fastjson.JSON;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import java.io.IOException;
import java.lang.reflect.Type;

import okio.BufferedSource;
import okio.Okio;

public class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Type type;

    public FastJsonResponseBodyConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        BufferedSource bufferedSource = Okio.buffer(value.source());
        String returnString;
        try {
            returnString = bufferedSource.readUtf8();
        } finally {
            // Closed in finally so the source is released even when reading fails; parsing then
            // runs on the fully read string.
            bufferedSource.close();
        }
        return JSON.parseObject(returnString, type);
    }

}
