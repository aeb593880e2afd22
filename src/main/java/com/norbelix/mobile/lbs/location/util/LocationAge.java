/*
 * Measures a fix's age in milliseconds on the elapsed-realtime clock; for example, a gap of
 * 2,500,000,000 ns gives 2500.
 */
package com.norbelix.mobile.lbs.location.util;

import android.os.SystemClock;

import com.norbelix.mobile.lbs.location.QHLocation;

public final class LocationAge {

	/** Milliseconds since the fix was made (or last refreshed). */
	public static long getAge(QHLocation location) {
		return (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000L;
	}
}
