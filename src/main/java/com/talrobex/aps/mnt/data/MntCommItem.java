/*
 * Defines the four fixed menu entries 0 to 3, each pairing an id with a string resource; items
 * lists them in id order, so items[id] is the entry with that id.
 */
package com.talrobex.aps.mnt.data;

import com.talrobex.aps.R;

public class MntCommItem {
	public static final int VALUEMACHINE = 0;
	public static final int SECURITY = 1;
	public static final int BOARDING = 2;
	public static final int TAX = 3;

	public int id;
	public int textRes;

	public MntCommItem(int id, int textRes) {
		this.id = id;
		this.textRes = textRes;
	}

	public static MntCommItem items[] = {
			new MntCommItem(VALUEMACHINE, R.string.mnt_valuemachine),
			new MntCommItem(SECURITY, R.string.mnt_security),
			new MntCommItem(BOARDING, R.string.mnt_boarding),
			new MntCommItem(TAX, R.string.mnt_tax) };
}
