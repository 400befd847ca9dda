/*
 * Runs each request on its own new thread with a fresh Apache HTTP client, then posts the outcome
 * to the main looper so callbacks run on the UI thread. A 2xx status is a success carrying the
 * UTF-8 body. Any other status, or any exception, is a failure with a message. Nothing is cached
 * or retried.
 */
package com.jaldedex.xutils;

import android.os.Handler;
import android.os.Looper;

import com.jaldedex.xutils.exception.HttpException;
import com.jaldedex.xutils.http.RequestParams;
import com.jaldedex.xutils.http.ResponseInfo;
import com.jaldedex.xutils.http.callback.RequestCallBack;
import com.jaldedex.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/** Sends HTTP requests on a worker thread and answers on the UI thread. */
public class HttpUtils {
    /** Kept for callers that chain it; no answer is cached, so there is nothing to configure. */
    public HttpUtils configCurrentHttpCacheExpiry(long ms) {
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> cb) {
        send(method, url, null, cb);
    }

    /** Sends the request (a POST carries the params' body) and passes the UTF-8 body to cb. */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> cb) {
        // Only GET and POST exist, so anything that is not GET is sent as POST; a GET ignores
        // params.
        final boolean get = method == HttpRequest.HttpMethod.GET;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null, msg = null;
                HttpException err = null;
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    HttpPost post = get ? null : new HttpPost(url);
                    if (post != null && params != null) {
                        post.setEntity(params.getBodyEntity());
                    }
                    HttpResponse res = client.execute(get ? new HttpGet(url) : post);
                    int code = res.getStatusLine().getStatusCode();
                    // The body is read even for error statuses so it can go into the failure
                    // message; a missing entity reads as an empty string.
                    body = res.getEntity() == null ? "" : EntityUtils.toString(res.getEntity(), "UTF-8");
                    // Integer division picks the status class: 204/100 is 2 and succeeds, while
                    // 404/100 is 4 and fails with msg "HTTP 404 " followed by the body.
                    if (code / 100 != 2) {
                        msg = "HTTP " + code + " " + body;
                        err = new HttpException(msg, null);
                    }
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null".
                    msg = String.valueOf(e.getMessage());
                    err = new HttpException(msg, e);
                } finally {
                    // Shutting down in finally releases the connection after both success and
                    // failure.
                    client.getConnectionManager().shutdown();
                }
                final String r = body, m = msg;
                final HttpException ex = err;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ex == null) {
                            // The body is a String cast unchecked to T, so only String callbacks
                            // receive a value of the type they declare.
                            cb.onSuccess(new ResponseInfo<T>((T) r));
                        } else {
                            cb.onFailure(ex, m);
                        }
                    }
                });
            }
        }).start();
    }
}
