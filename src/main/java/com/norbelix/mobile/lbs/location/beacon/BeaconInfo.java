/*
 * Value object for one iBeacon sighting, decoded from a BLE scan record by parse. Its key joins
 * the UUID, major and minor, so sightings of the same beacon share a key.
 */
package com.norbelix.mobile.lbs.location.beacon;

import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

/** One sighting of an iBeacon. */
public class BeaconInfo {

	public final String uuid;
	public final int major;
	public final int minor;
	public final int rssi;
	public final int txPower;
	/** SystemClock.elapsedRealtime() of the sighting. */
	public final long time;

	BeaconInfo(String uuid, int major, int minor, int rssi, int txPower, long time) {
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
		this.rssi = rssi;
		this.txPower = txPower;
		this.time = time;
	}

	public String getKey() {
		return uuid + "_" + major + "_" + minor;
	}

	/** The iBeacon in a BLE scan result (Apple manufacturer data 0x02 0x15), or null. */
	static BeaconInfo parse(ScanResult result) {
		if (result.getScanRecord() == null) {
			return null;
		}
		byte[] d = result.getScanRecord().getManufacturerSpecificData(0x004C);
		// Needs at least 23 bytes: a two-byte prefix, a 16-byte UUID, two bytes each for major and
		// minor, and one tx power byte.
		if (d == null || d.length < 23 || d[0] != 0x02 || d[1] != 0x15) {
			return null;
		}
		StringBuilder uuid = new StringBuilder();
		for (int i = 2; i < 18; i++) {
			uuid.append(String.format("%02x", d[i] & 0xff));
			// Hyphens after bytes 5, 7, 9 and 11 give the 8-4-4-4-12 hex grouping.
			if (i == 5 || i == 7 || i == 9 || i == 11) {
				uuid.append('-');
			}
		}
		// Big-endian, so the bytes 0x01 0x02 give major 258.
		int major = ((d[18] & 0xff) << 8) | (d[19] & 0xff);
		int minor = ((d[20] & 0xff) << 8) | (d[21] & 0xff);
		// The tx power stays a signed byte, so 0xC5 gives -59. The time is when the record is
		// parsed, not the radio's timestamp.
		return new BeaconInfo(uuid.toString(), major, minor, result.getRssi(), d[22],
				SystemClock.elapsedRealtime());
	}

	@Override
	public String toString() {
		return getKey() + "," + rssi;
	}
}
