/*
 * Wraps android.util.Log under one tag: log and debug write only while enabled is true, and error
 * always writes.
 */
package com.norbelix.mobile.lbs.location.util;

import android.util.Log;

/**
 * The module's debug log (tag "QHLocation"), off unless a host turns it on.
 */
public final class DebugLog {

	private static final String TAG = "QHLocation";
	public static boolean enabled;

	public static boolean isEnabled() {
		return enabled;
	}

	public static void log(String msg) {
		if (enabled) {
			Log.d(TAG, msg);
		}
	}

	public static void debug(String msg) {
		log(msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
