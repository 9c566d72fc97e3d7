/*
 * Decodes a file path into a full-size bitmap, with no downsampling.
 */
package com.talrobex.aps.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class FileStorageUtils {

	/**
	 * Decodes an image file; null if it is missing or not an image.
	 */
	public static Bitmap getLocalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
