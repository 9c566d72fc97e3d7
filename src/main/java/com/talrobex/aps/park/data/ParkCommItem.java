/*
 * Pairs each parking menu entry id with its string resource. The static items array lists the
 * three entries in id order.
 */
package com.talrobex.aps.park.data;

import com.talrobex.aps.R;

public class ParkCommItem {

	public static final int SAVESPACES = 0;
	public static final int MYPARKING = 1;
	public static final int PARKINGSITUATION = 2;

	/**
	 * Each entry sits at the array index equal to its id (0, 1, 2), so items[id] finds the entry
	 * for an id.
	 */
	public static ParkCommItem[] items = {
		new ParkCommItem(SAVESPACES, R.string.park_savespaces),
		new ParkCommItem(MYPARKING, R.string.park_myparking),
		new ParkCommItem(PARKINGSITUATION, R.string.park_parkingsituation)
	};

	public int id;
	public int textRes;

	public ParkCommItem(int id, int textRes) {
		this.id = id;
		this.textRes = textRes;
	}
}
