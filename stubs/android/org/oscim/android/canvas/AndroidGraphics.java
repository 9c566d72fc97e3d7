// Stand-in for the VTM library's AndroidGraphics: makes a MarkerSymbol from an Android Drawable.
package org.oscim.android.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import org.oscim.layers.marker.MarkerItem.HotspotPlace;
import org.oscim.layers.marker.MarkerSymbol;

public final class AndroidGraphics {

	public static MarkerSymbol makeMarker(Drawable drawable, HotspotPlace place) {
		int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		return new MarkerSymbol(new AndroidBitmap(bitmap), place);
	}
}
