/*
 * Carries a successful request's result; HttpUtils stores the response body string here.
 */
package com.jaldedex.xutils.http;

/** A successful answer. */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
