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

import java.util.HashMap;
import java.util.Map;

/**
 * Sends HTTP requests on a worker thread and answers on the UI thread. GET answers are reused
 * per URL until they expire, once an expiry is configured.
 */
public class HttpUtils {
	/** URL to {expiry time in ms, body}. */
	private static final Map<String, Object[]> CACHE = new HashMap<>();
	private long cacheExpiry;

	/** Sets how long in ms a GET answer is reused; 0 never reuses it. */
	public HttpUtils configCurrentHttpCacheExpiry(long ms) {
		cacheExpiry = ms;
		return this;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> cb) {
		send(method, url, null, cb);
	}

	/** Sends the request (a POST carries the params' body) and passes the UTF-8 body to cb. */
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> cb) {
		final long expiry = cacheExpiry;
		final boolean get = method == HttpRequest.HttpMethod.GET;
		new Thread(() -> {
			long now = System.currentTimeMillis();
			String body = null, msg = null;
			HttpException err = null;
			synchronized (CACHE) {
				Object[] c = CACHE.get(url);
				if (get && expiry > 0 && c != null && (Long) c[0] > now) body = (String) c[1];
			}
			if (body == null) {
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					HttpPost post = get ? null : new HttpPost(url);
					if (post != null && params != null) post.setEntity(params.getBodyEntity());
					HttpResponse res = client.execute(get ? new HttpGet(url) : post);
					int code = res.getStatusLine().getStatusCode();
					body = res.getEntity() == null ? "" : EntityUtils.toString(res.getEntity(), "UTF-8");
					if (code / 100 != 2) {
						msg = "HTTP " + code + " " + body;
						err = new HttpException(msg, null);
					} else if (get && expiry > 0) {
						synchronized (CACHE) {
							CACHE.put(url, new Object[]{now + expiry, body});
						}
					}
				} catch (Exception e) {
					msg = String.valueOf(e.getMessage());
					err = new HttpException(msg, e);
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
			final String r = body, m = msg;
			final HttpException ex = err;
			new Handler(Looper.getMainLooper()).post(() -> {
				if (ex == null) cb.onSuccess(new ResponseInfo<T>((T) r));
				else cb.onFailure(ex, m);
			});
		}).start();
	}
}
