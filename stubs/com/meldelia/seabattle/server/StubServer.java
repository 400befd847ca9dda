// Stand-in for the game's servers: the account API and the activation report, on 127.0.0.1 with accounts kept in memory.
package com.meldelia.seabattle.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	private static final String[] FIELDS = { "Birth", "Phone", "PartnerToken", "Email", "PartnerUid", "NickName",
			"ImageUrl", "UserName", "Token", "IsBind", "Uid", "IsUpdate", "Sex", "PartnerId", "IsSecure" };
	/** Accounts by "name:" user name, "guest:" device id and "third:" pid/puid. */
	private static final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static HttpServer server;
	private static int lastUid = 10000;

	/** Starts once per JVM; a port already bound means it already runs. */
	public static synchronized void start(int port) {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			HttpHandler h = new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					StubServer.handle(ex);
				}
			};
			server.createContext("/api", h);
			server.createContext("/log_event/device/add", h);
			server.start();
		} catch (BindException e) {
			System.err.println("server already on port " + port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		String raw = ex.getRequestURI().getRawQuery();
		if ("POST".equals(ex.getRequestMethod())) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			raw = body.toString("UTF-8");
		}
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		String path = ex.getHttpContext().getPath();
		boolean api = path.equals("/api");
		System.out.println("server " + (api ? p.get("cmd") : path) + " " + ("POST".equals(ex.getRequestMethod()) ? "POST " : "") + raw);
		String answer;
		try {
			answer = api ? api(p).toString() : "{\"code\":200}";
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] out = answer.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		try {
			os.write(out);
		} finally {
			os.close();
		}
	}

	private static JSONObject api(Map<String, String> p) throws JSONException {
		String cmd = String.valueOf(p.get("cmd"));
		if (cmd.equals("BI.SDKApi.Event")) {
			return answer(0, "", new JSONObject());
		}
		String name = "name:" + p.get("username"), third = "third:" + p.get("pid") + "/" + p.get("puid");
		JSONObject a;
		switch (cmd) {
		case "BI.SDKApi.QuickStart":
			a = accounts.get("guest:" + p.get("duid"));
			if (a == null) {
				a = create("guest:" + p.get("duid"), null);
				a.put("UserName", "guest" + a.getString("Uid")).put("NickName", "Guest " + a.getString("Uid"));
			}
			break;
		case "BI.SDKApi.Register":
			if (accounts.containsKey(name)) {
				return answer(-13, "user name already exists", new JSONObject());
			}
			a = create(name, p.get("password"));
			a.put("UserName", p.get("username")).put("NickName", p.get("username")).put("IsSecure", "1");
			break;
		case "BI.SDKApi.Login":
			a = accounts.get(name);
			if (a == null) {
				return answer(-10, "user name does not exist", new JSONObject());
			}
			if (!p.get("password").equals(passwords.get(a.getString("Uid")))) {
				return answer(-11, "user password is incorrect", new JSONObject());
			}
			break;
		case "BI.SDKApi.LoginByThird":
			a = accounts.get(third);
			if (a == null) {
				a = create(third, null);
				a.put("UserName", p.get("pid") + "_" + p.get("puid")).put("PartnerId", p.get("pid"))
						.put("PartnerUid", p.get("puid"));
			}
			if (p.get("ptoken") != null) {
				a.put("PartnerToken", p.get("ptoken"));
			}
			break;
		default:
			a = accounts.get(third);
			if (a == null) {
				return answer(-10, "user name does not exist", new JSONObject());
			}
			if (cmd.equals("BI.SDKApi.BindByThird")) {
				a.put("IsBind", "1");
			} else {
				for (String[] f : new String[][] { { "nickname", "NickName" }, { "birth", "Birth" }, { "sex", "Sex" } }) {
					if (p.get(f[0]) != null) {
						a.put(f[1], p.get(f[0]));
					}
				}
				a.put("IsUpdate", "1");
			}
		}
		return answer(0, "", a.put("Token", UUID.randomUUID().toString().replace("-", "")));
	}

	/** A new account under key: every field "", a new Uid, IsUpdate/IsBind/IsSecure "0". */
	private static JSONObject create(String key, String password) throws JSONException {
		JSONObject a = new JSONObject();
		for (String f : FIELDS) {
			a.put(f, "");
		}
		String uid = String.valueOf(++lastUid);
		passwords.put(uid, password);
		accounts.put(key, a.put("Uid", uid).put("IsUpdate", "0").put("IsBind", "0").put("IsSecure", "0"));
		return a;
	}

	private static JSONObject answer(int code, String reason, JSONObject content) throws JSONException {
		return new JSONObject().put("HResult", code).put("Exception", reason).put("Content", content);
	}
}
