/*
 * Callback interface through which a request delivers either a fix or an error code.
 */
package com.norbelix.mobile.lbs.location;

/**
 * Receives the results of a location request, on the looper given with the request.
 */
public interface LocationListener {

	void onLocationReceived(QHLocation location);

	/** code: one of the module's error codes (20001 no network, 30003 scan has no data, ...). */
	void onLocationError(int code);
}
