/*
 * Retrofit converter factory that handles only raw JSONObject and JSONArray response types through
 * FastJsonResponseBodyConverter. Returning null for every other type and for all request bodies
 * lets Retrofit try the next registered factory.
 */
package com.talrolor.net.converter.fastjson;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class FastJsonConverterFactory extends Converter.Factory {

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    /**
     * 只解析JSONObject和JSONArray
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Types are compared by identity, so generic or subclass types fall through to other
        // converters.
        if (type == JSONObject.class || type == JSONArray.class) {
            return new FastJsonResponseBodyConverter<>(type);
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return null;
    }

}
