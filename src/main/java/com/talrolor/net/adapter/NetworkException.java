/*
 * Unchecked wrapper for failed network calls holding either the failed HTTP response or the
 * underlying cause; getMessage always returns one fixed message.
 */
package com.talrolor.net.adapter;

import retrofit2.Response;

public class NetworkException extends RuntimeException {

    private Response response;

    public <R> NetworkException(Response<R> response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    public NetworkException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    @Override
    public String getMessage() {
        return "网络错误";
    }
}
