/*
 * post and get both go through request, which opens one HttpURLConnection with 30 s connect and
 * read timeouts, sends a form body only for POST and reads the whole response. The result map
 * starts as the network-error defaults, so any exception before the body has been read leaves them
 * in place. An HTTP error status still returns its status and error body.
 */
package com.valbevan.vssmobile.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP for the MN cloud. Every call returns {"code": HTTP status or -1 on a network error,
 * "data": the body, "" on a network error}.
 */
public class HttpURLConnectionTools {

	private static final int TIMEOUT = 30 * 1000;

	/**
	 * POST of the parameters as application/x-www-form-urlencoded (UTF-8).
	 */
	public static Map<String, Object> post(String url, HashMap<String, String> formParams) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : formParams.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// For example, {"a b": "x&y"} gives "a+b=x%26y", and a null value sends "key=".
				// Pairs follow the HashMap's iteration order.
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request(url, body.toString());
	}

	public static Map<String, Object> get(String url) {
		return request(url, null);
	}

	/**
	 * GET when body is null, else POST of the form body.
	 */
	private static Map<String, Object> request(String url, String body) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", -1);
		map.put("data", "");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// For statuses of 400 or more the error stream is read instead, and it can be null,
			// hence the check below that leaves data empty.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					data.write(buffer, 0, len);
				}
				in.close();
			}
			// These are replaced only after the full read, so a read that fails midway keeps code
			// -1 and data "".
			map.put("code", code);
			map.put("data", data.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return map;
	}
}
