/*
 * sign appends the key, the current time and the MD5 sign to a URL, keeping an existing query
 * string. md5 renders the digest as lower-case hex.
 */
package com.norbelix.mobile.lbs.location;

import java.security.MessageDigest;

/**
 * Signs a location service URL: adds the app's key, the time and sign = md5(key + time + path).
 */
final class UrlSigner {

	/**
	 * Each LocationService constructor replaces this with a signer keyed by the package name.
	 */
	static UrlSigner defaultSigner = new UrlSigner("");

	private final String key;

	UrlSigner(String key) {
		this.key = key;
	}

	String sign(String url) {
		String time = String.valueOf(System.currentTimeMillis());
		String path = android.net.Uri.parse(url).getPath();
		return url + (url.contains("?") ? "&" : "?") + "key=" + key + "&t=" + time + "&sign="
				+ md5(key + time + path);
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				// x & 0xff stops a negative byte from widening to ffffffxx. Each byte gives two
				// digits, 32 in all.
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (Exception e) {
			// A missing MD5 or UTF-8 becomes an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
