package com.talrolor.net.converter.fastjson;

import com.alibaba.fastjson.JSON;

import h.g0;

import j.h_2;

import java.io.IOException;
import java.lang.reflect.Type;

import okio.BufferedSource;
import okio.Okio;

public class FastJsonResponseBodyConverter<T> implements h_2<g0, T> {

    private final Type type;

    public FastJsonResponseBodyConverter(Type type) {
        this.type = type;
    }

    @Override
    public T a(g0 value) throws IOException {
        BufferedSource bufferedSource = Okio.buffer(value.source());
        // Reads the whole body into memory as UTF-8 before parsing.
        String returnString = bufferedSource.readUtf8();
        // Not reached if readUtf8 throws, since there is no finally block.
        bufferedSource.close();
        return JSON.parseObject(returnString, type);
    }

}
