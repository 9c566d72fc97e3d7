// Stand-in for the VTM library's MapPosition: map centre (a_3, b in [0,1]), scale c, zoom level f, bearing and tilt.
package org.oscim.core;

public class MapPosition {

	public double a_3 = 0.5;
	public double b = 0.5;
	public double c = 1;
	public int f;
	public float bearing;
	public float tilt;

	public void setZoomLevel(int zoomLevel) {
		f = zoomLevel;
		c = 1 << zoomLevel;
	}

	public int getZoomLevel() {
		return f;
	}

	public int a() {
		return f;
	}

	public void setPosition(double latitude, double longitude) {
		a_3 = org.oscim.core.a.c(longitude);
		b = org.oscim.core.a.a(latitude);
	}

	public void setPosition(GeoPoint geoPoint) {
		setPosition(geoPoint.getLatitude(), geoPoint.getLongitude());
	}

	public void setTilt(float tilt) {
		this.tilt = tilt;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public double d() {
		return org.oscim.core.a.b(b);
	}

	public double e() {
		return a_3 * 360 - 180;
	}

	public GeoPoint c() {
		return new GeoPoint(d(), e());
	}

	public void a(double x, double y, double scale, float bearing, float tilt) {
		a_3 = x;
		b = y;
		c = scale;
		f = Math.max(0, Math.getExponent(scale));
		this.bearing = bearing;
		this.tilt = tilt;
	}

	public void a(MapPosition other) {
		a(other.a_3, other.b, other.c, other.bearing, other.tilt);
		f = other.f;
	}
}
