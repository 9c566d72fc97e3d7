// Stand-in for the VTM library's BoundingBox: a latitude/longitude rectangle.
package org.oscim.core;

public class BoundingBox {

	private final double minLatitude, minLongitude, maxLatitude, maxLongitude;

	public BoundingBox(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
		this.minLatitude = minLatitude;
		this.minLongitude = minLongitude;
		this.maxLatitude = maxLatitude;
		this.maxLongitude = maxLongitude;
	}

	public boolean a(GeoPoint p) {
		return p.getLatitude() >= minLatitude && p.getLatitude() <= maxLatitude
				&& p.getLongitude() >= minLongitude && p.getLongitude() <= maxLongitude;
	}

	public GeoPoint getCenterPoint() {
		return new GeoPoint((minLatitude + maxLatitude) / 2, (minLongitude + maxLongitude) / 2);
	}

	public double getMinLatitude() {
		return minLatitude;
	}

	public double getMinLongitude() {
		return minLongitude;
	}

	public double getMaxLatitude() {
		return maxLatitude;
	}

	public double getMaxLongitude() {
		return maxLongitude;
	}
}
