/*
 * Static bitmap helpers: save a bitmap as a JPEG file, draw a view into a bitmap, and decode a
 * file downsampled to a bounded size.
 */
package com.talrobex.aps.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtils {
	private static final String TAG = BitmapUtils.class.getName();
	private static final int MAX_SIDE = 2048;

	/**
	 * Writes the bitmap as a new JPEG in the public pictures folder; null if that fails.
	 */
	public static File saveBitmap(Context context, Bitmap bitmap) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), context.getPackageName());
		dir.mkdirs();
		// Named to the second, so two saves within the same second share a name and the later
		// overwrites the earlier. If the directory could not be made, the stream throws and the
		// method returns null.
		File file = new File(dir, new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date())
				+ ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				// Closed in finally, so the file handle is released even if compress throws.
				out.close();
			}
			return file;
		} catch (IOException e) {
			Log.w(TAG, "cannot save " + file, e);
			return null;
		}
	}

	/**
	 * Draws the view at its current size onto bgColor.
	 */
	public static Bitmap getViewBitmap(View view, int bgColor) {
		// The view must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(bgColor);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Decodes the file, halved until neither side exceeds MAX_SIDE; null if it cannot be decoded.
	 */
	public static Bitmap loadBitmap(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		// Doubling keeps the sample a power of two. For 5000x3000, 5000 and then 2500 exceed 2048
		// and 1250 does not, so sample 4 decodes about 1250x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
