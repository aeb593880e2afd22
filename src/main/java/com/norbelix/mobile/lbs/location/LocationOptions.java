/*
 * Holds the settings of one location request, with a default for every field: high accuracy, a
 * 3000 ms interval, GPS and beacons off, offline store on. Only some fields have setters. The rest
 * keep their defaults in every instance.
 */
package com.norbelix.mobile.lbs.location;

/**
 * What a location request asks for. Setters return this, so options can be chained.
 */
public class LocationOptions {

	public enum Accuracy {
		Hight_Accuracy, Low_Accuracy
	}

	/**
	 * Hight_Accuracy unless setAccuracy is called.
	 */
	private Accuracy accuracy = Accuracy.Hight_Accuracy;
	private long interval = 3000;
	private boolean gpsEnabled;
	/**
	 * There is no setter, so this stays 30000 ms.
	 */
	private long gpsTimeout = 30000;
	/**
	 * There is no setter, so a GPS fix always holds back network results for 10000 ms.
	 */
	private long gpsValidTime = 10000;
	private boolean beaconEnabled;
	private boolean fastBeaconScan;
	private String coorType;
	private String extraParam;
	/**
	 * Neither beacon factor has a setter: low stays 50 and high stays 80.
	 */
	private int lowAccuracyBeaconFactor = 50;
	private int highAccuracyBeaconFactor = 80;
	/**
	 * lowAccuracyChangeFactor is a share, not a percent like the beacon factors, so 0.5 means half
	 * the access points must match. Neither change factor has a setter.
	 */
	private float lowAccuracyChangeFactor = 0.5f;
	private float changeFactor = 0.8f;
	private boolean offlineEnabled = true;
	/**
	 * There is no setter, so the network timeout stays 10000 ms, the same as HttpClient's default.
	 */
	private int httpOption = 10000;
	private boolean needAddress;
	/**
	 * There is no setter, so the network type is always requested.
	 */
	private boolean networkOption = true;
	/**
	 * maxAccuracy and minDistance are 0 until set.
	 */
	private float maxAccuracy;
	private float minDistance;

	public Accuracy getAccuracy() {
		return accuracy;
	}

	public LocationOptions setAccuracy(Accuracy accuracy) {
		this.accuracy = accuracy;
		return this;
	}

	/** Milliseconds between two updates. */
	public long getInterval() {
		return interval;
	}

	/**
	 * Stored as given, with no range check.
	 */
	public LocationOptions setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public boolean isGpsEnabled() {
		return gpsEnabled;
	}

	public LocationOptions setGpsEnabled(boolean gpsEnabled) {
		this.gpsEnabled = gpsEnabled;
		return this;
	}

	public long getGpsTimeout() {
		return gpsTimeout;
	}

	/** How long a GPS fix keeps network results from being delivered (ms). */
	public long getGpsValidTime() {
		return gpsValidTime;
	}

	public boolean isBeaconEnabled() {
		return beaconEnabled;
	}

	public LocationOptions setBeaconEnabled(boolean beaconEnabled) {
		this.beaconEnabled = beaconEnabled;
		return this;
	}

	public boolean isFastBeaconScan() {
		return fastBeaconScan;
	}

	/** null (GCJ02, WGS84 for GPS fixes outside China), "GCJ02" or "WGS84". */
	public String getCoorType() {
		return coorType;
	}

	public LocationOptions setCoorType(String coorType) {
		this.coorType = coorType;
		return this;
	}

	/** Sent as is with each network request ("key=value"). */
	public String getExtraParam() {
		return extraParam;
	}

	public LocationOptions setExtraParam(String extraParam) {
		this.extraParam = extraParam;
		return this;
	}

	/** Percent of beacons that must be the same for the beacon scan to count as unchanged. */
	public int getLowAccuracyBeaconFactor() {
		return lowAccuracyBeaconFactor;
	}

	public int getHighAccuracyBeaconFactor() {
		return highAccuracyBeaconFactor;
	}

	/** Share of access points that must be the same to reuse the cached fix. */
	public float getLowAccuracyChangeFactor() {
		return lowAccuracyChangeFactor;
	}

	public float getChangeFactor() {
		return changeFactor;
	}

	public boolean isOfflineEnabled() {
		return offlineEnabled;
	}

	public LocationOptions setOfflineEnabled(boolean offlineEnabled) {
		this.offlineEnabled = offlineEnabled;
		return this;
	}

	/** Network timeout (ms). */
	public int getHttpOption() {
		return httpOption;
	}

	public boolean isNeedAddress() {
		return needAddress;
	}

	public LocationOptions setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
		return this;
	}

	/** Whether the request tells the server the phone's network type. */
	public boolean getNetworkOption() {
		return networkOption;
	}

	public float getMaxAccuracy() {
		return maxAccuracy;
	}

	public LocationOptions setMaxAccuracy(float maxAccuracy) {
		this.maxAccuracy = maxAccuracy;
		return this;
	}

	public float getMinDistance() {
		return minDistance;
	}

	public LocationOptions setMinDistance(float minDistance) {
		this.minDistance = minDistance;
		return this;
	}

	@Override
	public String toString() {
		// Leaves out the timeouts, the factors and the extra parameter.
		return "LocationOptions{accuracy=" + accuracy + ", interval=" + interval + ", gps=" + gpsEnabled
				+ ", beacon=" + beaconEnabled + ", coorType=" + coorType + ", offline=" + offlineEnabled
				+ ", needAddress=" + needAddress + ", minDistance=" + minDistance + ", maxAccuracy="
				+ maxAccuracy + "}";
	}
}
