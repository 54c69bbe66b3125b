/*
 * Client that posts named fields as a UTF-8 form body to one URL and parses the form-encoded reply
 * into a map. Callers set fields, call send, then read reply fields with get or the failure text
 * with getError. Request fields persist across sends, while the reply and error are reset on every
 * send. send fails on a connection error, a non-200 status, or a non-empty ERROR field in the
 * reply.
 */
package com.almetix.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 签章服务器客户端：请求字段以表单编码（UTF-8）POST到服务器，应答同样编码，ERROR字段非空表示失败
 */
public class DbStepHttp {
	private static final String CHARSET = "UTF-8";

	private String url;
	/**
	 * Insertion-ordered, so the body lists fields in the order they were first set; setting a name
	 * again replaces its value in place.
	 */
	private Map<String, String> request = new LinkedHashMap<String, String>();
	private Map<String, String> reply = new HashMap<String, String>();
	private String error;

	public DbStepHttp(String url) {
		this.url = url;
	}

	public void set(String name, String value) {
		request.put(name, value);
	}

	public String get(String name) {
		return reply.get(name);
	}

	public String getError() {
		return error;
	}

	public boolean send() {
		// Clears the previous exchange so that a failed send leaves no stale reply fields behind.
		reply.clear();
		error = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			OutputStream out = conn.getOutputStream();
			out.write(encode(request).getBytes(CHARSET));
			out.close();
			// A non-200 status returns before the body is read; the finally block still
			// disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				error = "签章服务器应答 HTTP " + conn.getResponseCode();
				return false;
			}
			reply.putAll(decode(new String(readAll(conn.getInputStream()), CHARSET)));
		} catch (IOException e) {
			error = "签章服务器连接失败：" + e.getMessage();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached only after a 200 reply was parsed; a missing or empty ERROR field counts as
		// success.
		error = reply.get("ERROR");
		return error == null || error.length() == 0;
	}

	/**
	 * 表单编码，值为null的字段不发送
	 */
	public static String encode(Map<String, String> fields) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			// A field set to null is left out of the body, so set(name, null) withdraws a field.
			if (e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=').append(URLEncoder.encode(e.getValue(), CHARSET));
		}
		return sb.toString();
	}

	public static Map<String, String> decode(String body) throws UnsupportedEncodingException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int inx = pair.indexOf('=');
			// Pairs without '=' or with an empty name are ignored, and for a repeated name the
			// later value wins. Only the first '=' splits, e.g. "a=b=c" gives a -> "b=c".
			if (inx > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, inx), CHARSET), URLDecoder.decode(pair.substring(inx + 1), CHARSET));
			}
		}
		return fields;
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			baos.write(buf, 0, n);
		}
		// Closes the stream it was given once it has been read to the end.
		in.close();
		return baos.toByteArray();
	}
}
