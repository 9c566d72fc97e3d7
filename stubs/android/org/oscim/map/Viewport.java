// Stand-in for the VTM library's Viewport: map position, screen size and screen/geo conversion (relative to the screen centre, tilt ignored).
package org.oscim.map;

import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.Point;
import org.oscim.core.Tile;

public class Viewport {

	protected final MapPosition mPos = new MapPosition();
	protected int mWidth, mHeight;

	public synchronized void getMapPosition(MapPosition pos) {
		pos.a(mPos);
	}

	public void toScreenPoint(GeoPoint geoPoint, Point out) {
		a(geoPoint, out);
	}

	public synchronized void a(GeoPoint geoPoint, Point out) {
		double size = mPos.c * Tile.a;
		double dx = (org.oscim.core.a.c(geoPoint.getLongitude()) - mPos.a_3) * size;
		double dy = (org.oscim.core.a.a(geoPoint.getLatitude()) - mPos.b) * size;
		double rad = Math.toRadians(mPos.bearing);
		double cos = Math.cos(rad), sin = Math.sin(rad);
		out.x = out.a = dx * cos + dy * sin;
		out.y = out.b = dy * cos - dx * sin;
	}

	public BoundingBox a() {
		return a(0);
	}

	public synchronized BoundingBox a(int expand) {
		double w = mWidth / 2.0 + expand, h = mHeight / 2.0 + expand;
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		double[] corners = { -w, -h, w, -h, w, h, -w, h };
		double[] xy = new double[2];
		for (int i = 0; i < 8; i += 2) {
			unproject(corners[i], corners[i + 1], xy);
			minX = Math.min(minX, xy[0]);
			maxX = Math.max(maxX, xy[0]);
			minY = Math.min(minY, xy[1]);
			maxY = Math.max(maxY, xy[1]);
		}
		minY = Math.max(0, minY);
		maxY = Math.min(1, maxY);
		return new BoundingBox(org.oscim.core.a.b(maxY), minX * 360 - 180, org.oscim.core.a.b(minY), maxX * 360 - 180);
	}

	void unproject(double sx, double sy, double[] out) {
		double size = mPos.c * Tile.a;
		double rad = Math.toRadians(mPos.bearing);
		double cos = Math.cos(rad), sin = Math.sin(rad);
		out[0] = mPos.a_3 + (sx * cos - sy * sin) / size;
		out[1] = mPos.b + (sx * sin + sy * cos) / size;
	}
}
