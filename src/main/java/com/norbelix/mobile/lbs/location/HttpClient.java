/*
 * Sends one form-encoded POST and returns the body of a 200 answer as UTF-8 text. Every failure,
 * including any other status code, ends as null, and the finally block always disconnects.
 */
package com.norbelix.mobile.lbs.location;

import com.norbelix.mobile.lbs.location.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Posts a request to the location service. */
final class HttpClient {

	/** Connect and read timeout (ms). */
	static int timeout = 10000;

	/** The answer's body, or null on any failure. */
	static String post(String url, byte[] body, Map<String, String> headers) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// timeout is static, so changing it affects every later post from any caller.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Set before the caller's headers, so a Content-Type entry in headers replaces it.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any other code, even another 2xx, returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			DebugLog.error("post " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
