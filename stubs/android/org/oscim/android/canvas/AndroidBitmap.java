// Stand-in for the VTM library's AndroidBitmap: wraps an Android bitmap as a backend Bitmap.
package org.oscim.android.canvas;

import org.oscim.backend.canvas.Bitmap;

public class AndroidBitmap implements Bitmap {

	final android.graphics.Bitmap mBitmap;

	public AndroidBitmap(android.graphics.Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	public int getWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getHeight() {
		return mBitmap.getHeight();
	}

	public void recycle() {
		mBitmap.recycle();
	}
}
