package com.jaldedex.xutils.exception;

/** A failed request: an error status or an I/O failure. */
public class HttpException extends Exception {
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
