package com.talrolor.net.converter.fastjson;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import h.e0;
import h.g0;

import j.h_2;
import j.u;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class FastJsonConverterFactory extends h_2.a {

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    /**
     * 只解析JSONObject和JSONArray
     */
    @Override
    public h_2<g0, ?> d(Type type, Annotation[] annotations, u retrofit) {
        // Only these two exact classes match; returning null lets later factories in the chain
        // handle other types.
        if (type == JSONObject.class || type == JSONArray.class) {
            return new FastJsonResponseBodyConverter<>(type);
        }
        return null;
    }

    @Override
    public h_2<?, e0> c(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, u retrofit) {
        // Returns null so request bodies are left to other factories; FastJsonRequestBodyConverter
        // is not created here.
        return null;
    }

}
