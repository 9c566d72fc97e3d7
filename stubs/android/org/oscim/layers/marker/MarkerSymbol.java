// Stand-in for the VTM library's MarkerSymbol: a bitmap anchored at a hotspot; a(dx, dy) tests a touch against it.
package org.oscim.layers.marker;

import org.oscim.backend.canvas.Bitmap;

public class MarkerSymbol {

	final Bitmap bitmap;
	final float offsetY;

	public MarkerSymbol(Bitmap bitmap, MarkerItem.HotspotPlace hotspot) {
		this.bitmap = bitmap;
		this.offsetY = hotspot == MarkerItem.HotspotPlace.BOTTOM_CENTER ? 1 : 0.5f;
	}

	public boolean a(float dx, float dy) {
		float w = bitmap.getWidth(), h = bitmap.getHeight();
		float left = -w / 2, below = -h * (1 - offsetY);
		return dx >= left && dx <= left + w && dy >= below && dy <= below + h;
	}
}
