package com.talrolor.net.adapter;

import j.e_2;
import j.u;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Wraps every return type without checking it, so each method runs synchronously through
 * ResultCallAdapter.
 */
public class ResultCallAdapterFactory extends e_2.a {
    @Override
    public e_2<?, ?> a(Type returnType, Annotation[] annotations, u retrofit) {
        return new ResultCallAdapter<>(returnType);
    }
}
