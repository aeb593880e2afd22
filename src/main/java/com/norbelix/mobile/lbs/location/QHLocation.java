/*
 * An android Location that also carries the source type, the coordinate system, an optional
 * address, indoor data, the beacons behind the fix and the gap since the previous GPS fix. Package
 * code fills these extra fields, and refreshTime stamps the fix on both clocks. indoorErrorCode is
 * static and so shared by all fixes.
 */
package com.norbelix.mobile.lbs.location;

import android.location.Address;
import android.location.Location;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.location.indoor.IndoorLocation;
import com.norbelix.mobile.lbs.location.indoor.IndoorPoi;

import java.util.List;

/**
 * A location fix: type 1 GPS, 2/3/4 network (beacon/wifi/cell), 5 other network, 6 offline store,
 * 7 a CDMA cell's own position.
 */
public class QHLocation extends Location {

	/** Indoor result of the last network answer: 1001 none, else the server's indoor_err + 1000. */
	public static int indoorErrorCode;

	/**
	 * One of the type numbers listed above; 0 until set.
	 */
	private int locationType;
	private String coorType;
	private Address address;
	private IndoorLocation indoorLocation;
	private List<IndoorPoi> indoorPois;
	/**
	 * Set by LocationService.cacheLocation from the scan parameters.
	 */
	private String beacon;
	/**
	 * Stays 0 for the first GPS fix, and for any fix where it is never set.
	 */
	private int seconds;

	public QHLocation(String provider) {
		super(provider);
	}

	public int getLocationType() {
		return locationType;
	}

	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}

	/** "GCJ02" or "WGS84". */
	public String getCoorType() {
		return coorType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public boolean hasAddress() {
		return address != null;
	}

	public IndoorLocation getIndoorLocation() {
		return indoorLocation;
	}

	public void setIndoorLocation(IndoorLocation indoorLocation) {
		this.indoorLocation = indoorLocation;
	}

	public List<IndoorPoi> getIndoorPois() {
		return indoorPois;
	}

	public void setIndoorPois(List<IndoorPoi> indoorPois) {
		this.indoorPois = indoorPois;
	}

	/** The beacons the fix was made with (null if none). */
	public String getBeacon() {
		return beacon;
	}

	void setBeacon(String beacon) {
		this.beacon = beacon;
	}

	/** For GPS fixes: seconds since the previous GPS fix. */
	public int getSeconds() {
		return seconds;
	}

	void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	/** An indoor fix is delivered even when it has not moved the minimum distance. */
	boolean isForceNotify() {
		// Any indoor location forces delivery, whatever its building or floor.
		return indoorLocation != null;
	}

	void complete() {
		// Only stamps the time.
		refreshTime();
	}

	void refreshTime() {
		// Sets both wall-clock milliseconds and monotonic elapsed nanoseconds, so an age check on
		// either clock sees the fix as new.
		setTime(System.currentTimeMillis());
		setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
	}

	@Override
	public String toString() {
		// Address parts and indoor data appear only when present.
		return "type=" + locationType + " lat=" + getLatitude() + " lon=" + getLongitude()
				+ " acc=" + getAccuracy() + " coor=" + coorType
				+ (address != null ? " address=" + address.getLocality() + " " + address.getSubLocality()
						+ " " + address.getThoroughfare() : "")
				+ (indoorLocation != null ? " indoor=" + indoorLocation : "")
				+ (indoorPois != null ? " pois=" + indoorPois : "");
	}
}
