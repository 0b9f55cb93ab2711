package com.talrolor.net.adapter;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Wraps every return type but Call (what Retrofit asks for suspend methods), so each other method
 * runs synchronously through ResultCallAdapter.
 */
public class ResultCallAdapterFactory extends CallAdapter.Factory {
    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) == Call.class) return null;
        return new ResultCallAdapter<>(returnType);
    }
}
