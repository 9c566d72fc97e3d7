// Stand-in for the VTM library's MarkerItem: a point on the map (geoPoint, also read as f) with an optional symbol.
package org.oscim.layers.marker;

import org.oscim.core.GeoPoint;

public class MarkerItem {

	/**
	 * Two values only; VTM also offers TOP_CENTER and corner places.
	 */
	public enum HotspotPlace {
		CENTER, BOTTOM_CENTER
	}

	public final GeoPoint geoPoint;
	public final GeoPoint f;
	protected MarkerSymbol mMarker;

	public MarkerItem(String title, String description, GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
		this.f = geoPoint;
	}

	public Object a() {
		return null;
	}

	public GeoPoint b() {
		return geoPoint;
	}

	public MarkerSymbol c() {
		return mMarker;
	}

	public void a(MarkerSymbol marker) {
		mMarker = marker;
	}
}
