// Stand-in for the VTM library's GeoPoint: a WGS84 latitude/longitude.
package org.oscim.core;

public class GeoPoint {

	/**
	 * Kept as doubles; VTM's GeoPoint stores microdegree ints, rounding to 1e-6 degrees.
	 */
	private final double latitude;
	private final double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double b(GeoPoint other) {
		double dLat = Math.toRadians(other.latitude - latitude);
		double dLon = Math.toRadians(other.longitude - longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitude))
				* Math.cos(Math.toRadians(other.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6378137 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
