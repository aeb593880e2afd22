/*
 * Registers with the GPS provider for one LocationTask and passes each fix to the task, together
 * with the seconds since the previous fix. The constructor registers; reset(true) re-registers and
 * close unregisters. isAlive lets the caller spot a listener that has gone quiet.
 */
package com.norbelix.mobile.lbs.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Listens to the GPS provider for a task in update mode and hands each fix to the task.
 */
final class GpsListener implements android.location.LocationListener {

	private final LocationTask task;
	private final Looper looper;
	private final LocationService service;
	private long startTime;
	private long lastFixTime;

	GpsListener(LocationTask task, Looper looper, LocationService service) {
		this.task = task;
		this.looper = looper;
		this.service = service;
		// Registers at once, so a new listener is live without a separate start call.
		reset(false);
	}

	/** (Re)registers with the GPS provider; restart: unregister first. */
	void reset(boolean restart) {
		if (restart) {
			close();
		}
		startTime = SystemClock.elapsedRealtime();
		try {
			// Asks for at most one update per second, with no minimum distance, delivered on the
			// given looper.
			service.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, looper);
		} catch (RuntimeException e) {
			// no GPS provider, or no location permission
			e.printStackTrace();
		}
	}

	/** True if a fix (or the registration) came within the last ms. */
	boolean isAlive(long ms) {
		// The registration time counts like a fix, so a freshly reset listener stays alive for ms
		// even before its first GPS fix.
		return SystemClock.elapsedRealtime() - Math.max(startTime, lastFixTime) < ms;
	}

	void close() {
		service.locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		long now = SystemClock.elapsedRealtime();
		// The first fix gives 0. Fixes at 10000 and 13500 ms give 3, because the division
		// truncates. lastFixTime survives reset, so the gap can span a restart.
		int seconds = lastFixTime == 0 ? 0 : (int) ((now - lastFixTime) / 1000);
		lastFixTime = now;
		task.onGpsLocation(location, seconds);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
