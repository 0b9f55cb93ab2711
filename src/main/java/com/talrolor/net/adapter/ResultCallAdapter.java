package com.talrolor.net.adapter;

import j.d_2;
import j.e_2;
import j.t;

import java.lang.reflect.Type;

/**
 * Executes the call synchronously and returns the body; any failure is wrapped in a NetworkException.
 */
public class ResultCallAdapter<R> implements e_2<R, R> {

    private Type responseType;

    public ResultCallAdapter(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public Type a() {
        return responseType;
    }

    @Override
    public R b(d_2<R> call) {
        R body;
        try {
            // Runs the call synchronously on the calling thread.
            t<R> response = call.T();
            if (response.g()) {
                body = response.a();
            } else {
                // Caught just below and wrapped again, so callers get a NetworkException whose
                // cause is the first NetworkException.
                throw new NetworkException(response);
            }
        } catch (Throwable throwable) {
            throw new NetworkException(throwable);
        }
        return body;
    }
}
