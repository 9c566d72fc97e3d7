/*
 * Reads the default display's metrics from an activity and stores the pixel size and a three-step
 * width class in MyPreferences.
 */
package com.talrobex.aps.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;

public class EquipmentInformation {

	/**
	 * Stores the screen's pixel size and its size class for the splash image request: width up to
	 * 480 is "size1", up to 720 "size2", larger "size3".
	 */
	public static void saveDisplayScreenResolution(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		MyPreferences prefs = MyApplication.getInstance().getMyPrefs();
		prefs.setScreenWidth(dm.widthPixels);
		prefs.setScreenHeight(dm.heightPixels);
		// A 720-pixel-wide screen is size2 and a 1080-pixel one is size3; the boundary widths 480
		// and 720 fall in the lower class.
		prefs.setScreenSize(dm.widthPixels <= 480 ? "size1" : dm.widthPixels <= 720 ? "size2" : "size3");
		prefs.setScreen(true);
	}
}
