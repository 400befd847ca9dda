package com.jaldedex.xutils.http.client;

/** Holds the request methods. */
public class HttpRequest {
    public enum HttpMethod { GET, POST }
}
