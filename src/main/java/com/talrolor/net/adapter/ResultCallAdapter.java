package com.talrolor.net.adapter;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;

import java.lang.reflect.Type;

/**
 * Executes the call synchronously and returns the body; any failure is wrapped in a NetworkException.
 */
public class ResultCallAdapter<R> implements CallAdapter<R, R> {

    private Type responseType;

    public ResultCallAdapter(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    @Override
    public R adapt(Call<R> call) {
        R body;
        try {
            // Runs the call synchronously on the calling thread.
            Response<R> response = call.execute();
            if (response.isSuccessful()) {
                body = response.body();
            } else {
                // Passed on as it is, so callers can read the response.
                throw new NetworkException(response);
            }
        } catch (NetworkException e) {
            throw e;
        } catch (Throwable throwable) {
            throw new NetworkException(throwable);
        }
        return body;
    }
}
