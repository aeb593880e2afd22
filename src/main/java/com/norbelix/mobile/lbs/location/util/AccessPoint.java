/*
 * Carries one scan observation: a type constant, a key and an rssi. ParamBuilder compares the keys
 * and sends the "key,rssi" form from toString as one item in a request list.
 */
package com.norbelix.mobile.lbs.location.util;

/**
 * One thing a scan saw: a wifi access point (key: its MAC), a cell (mcc_mnc_lac_cid) or a beacon
 * (uuid_major_minor), with its signal strength.
 */
public final class AccessPoint {

	public static final int WIFI = 0;
	public static final int CELL = 1;
	public static final int BEACON = 2;

	public final int type;
	private final String key;
	public final int rssi;

	public AccessPoint(int type, String key, int rssi) {
		this.type = type;
		this.key = key;
		this.rssi = rssi;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return key + "," + rssi;
	}
}
