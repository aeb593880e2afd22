/*
 * Shifts a fix's coordinates in place from WGS-84 to GCJ-02 using a fixed polynomial-and-sine
 * model centred on longitude 105 and latitude 35. toGcj02 gets the raw offsets from transformLat
 * and transformLon, scales them into degrees with A and EE, and adds them to the fix.
 */
package com.norbelix.mobile.lbs.location;

/**
 * Coordinate conversion: WGS-84 (GPS) to GCJ-02 (the coordinates used in China).
 */
final class CoordinateConverter {

	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/** Converts in place (positions outside China stay as they are); false if there is no position. */
	static boolean toGcj02(QHLocation loc) {
		double lat = loc.getLatitude();
		double lon = loc.getLongitude();
		// A NaN coordinate means there is no position, so the method returns false and leaves the
		// fix untouched, including its coordinate type.
		if (Double.isNaN(lat) || Double.isNaN(lon)) {
			return false;
		}
		// Only this rectangle is shifted. A fix at longitude 140 keeps its coordinates but is
		// still labelled GCJ02 below.
		if (lon >= 72.004 && lon <= 137.8347 && lat >= 0.8293 && lat <= 55.8271) {
			double dLat = transformLat(lon - 105.0, lat - 35.0);
			double dLon = transformLon(lon - 105.0, lat - 35.0);
			double radLat = lat / 180.0 * Math.PI;
			double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
			double sqrtMagic = Math.sqrt(magic);
			dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
			dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
			loc.setLatitude(lat + dLat);
			loc.setLongitude(lon + dLon);
		}
		loc.setCoorType("GCJ02");
		return true;
	}

	private static double transformLat(double x, double y) {
		// Math.abs keeps the square root defined west of 105, where x is negative.
		double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return r;
	}

	private static double transformLon(double x, double y) {
		double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return r;
	}
}
