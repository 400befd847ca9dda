// Stand-in for the HTTP DNS SDK's service: resolves hosts in the background with the system resolver.
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsService {
	private final Map<String, String> cache = new ConcurrentHashMap<String, String>();
	private final Map<String, Boolean> pending = new ConcurrentHashMap<String, Boolean>();

	HttpDnsService() {
	}

	/** Returns the cached address of host, or null; a miss starts resolving it in the background. */
	public String getIpByHostAsync(final String host) {
		String ip = cache.get(host);
		if (ip == null && pending.putIfAbsent(host, true) == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						cache.put(host, InetAddress.getByName(host).getHostAddress());
					} catch (Exception e) {
						System.err.println("httpdns " + host + ": " + e);
					} finally {
						pending.remove(host);
					}
				}
			}).start();
		}
		return ip;
	}
}
