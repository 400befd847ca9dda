package com.jaldedex.xutils.http;

import org.apache.http.HttpEntity;

/** What a request carries besides its URL. */
public class RequestParams {
    private HttpEntity bodyEntity;

    /** Sets the body a POST sends. */
    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
