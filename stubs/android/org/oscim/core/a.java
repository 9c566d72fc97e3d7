// Stand-in for the VTM library's MercatorProjection (obfuscated name a): map coordinates in [0,1].
package org.oscim.core;

public final class a {

	static final double MAX_LATITUDE = 85.05112877980659;
	static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137;

	public static double c(double longitude) {
		return (longitude + 180) / 360;
	}

	public static double a(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	public static double b(double y) {
		return 90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
	}

	public static double a(double latitude, double scale) {
		return Math.cos(Math.toRadians(latitude)) * EARTH_CIRCUMFERENCE / (scale * Tile.a);
	}

	public static void a(GeoPoint geoPoint, double[] out, int pos) {
		a(geoPoint.getLatitude(), geoPoint.getLongitude(), out, pos);
	}

	public static void a(double latitude, double longitude, double[] out, int pos) {
		out[pos * 2] = c(longitude);
		out[pos * 2 + 1] = a(latitude);
	}
}
