// Stand-in for the VTM library's ViewController: changes the viewport (position, screen size, panning, zoom).
package org.oscim.map;

import org.oscim.core.MapPosition;

public class ViewController extends b {

	static final int MIN_ZOOM = 2, MAX_ZOOM = 21;

	public synchronized void setMapPosition(MapPosition pos) {
		mPos.a(pos);
		// Only y is clamped; VTM's setMapPosition also limits scale to the zoom range.
		mPos.b = Math.max(0, Math.min(1, mPos.b));
	}

	public synchronized void setScreenSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public synchronized void moveMap(float dx, float dy) {
		double[] xy = new double[2];
		unproject(-dx, -dy, xy);
		mPos.a_3 = xy[0] - Math.floor(xy[0]);
		mPos.b = Math.max(0, Math.min(1, xy[1]));
	}

	public synchronized void scaleMap(float factor) {
		double scale = Math.max(1 << MIN_ZOOM, Math.min(1 << MAX_ZOOM, mPos.c * factor));
		mPos.a(mPos.a_3, mPos.b, scale, mPos.bearing, mPos.tilt);
	}

}
