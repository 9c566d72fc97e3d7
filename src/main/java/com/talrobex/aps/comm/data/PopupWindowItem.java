/*
 * Data for one row of the terminal picker, plus a factory that turns one of four selection
 * constants into two rows for the same airport, with exactly one of them marked selected.
 */
package com.talrobex.aps.comm.data;

/**
 * One terminal in the terminal picker popup.
 */
public class PopupWindowItem {
	/**
	 * Which airport's terminals to list and which of them is the current one.
	 */
	public static final int PD_T1_SELECTED = 0;
	public static final int PD_T2_SELECTED = 1;
	public static final int HZ_T1_SELECTED = 2;
	public static final int HZ_T2_SELECTED = 3;

	public String airport;
	public String terminal;
	public String content;
	public boolean selected;

	public PopupWindowItem(String airport, String terminal, String content, boolean selected) {
		this.airport = airport;
		this.terminal = terminal;
		this.content = content;
		this.selected = selected;
	}

	/**
	 * Two items labelled names[0] and names[1]: PVG T1/T2 for the PD constants, HGH A/B for the HZ
	 * ones.
	 */
	public static PopupWindowItem[] getPopupWindowItems(int selected, String[] names) {
		// Any value other than the two PD constants, including out-of-range ones, falls to the HGH
		// branch.
		boolean pd = selected == PD_T1_SELECTED || selected == PD_T2_SELECTED;
		// first is true only for the T1 constants. For example, HZ_T2_SELECTED gives HGH A
		// unselected and HGH B selected, and an unknown value also selects the second row. names
		// needs at least two elements.
		boolean first = selected == PD_T1_SELECTED || selected == HZ_T1_SELECTED;
		return new PopupWindowItem[] {
				new PopupWindowItem(pd ? "PVG" : "HGH", pd ? "T1" : "A", names[0], first),
				new PopupWindowItem(pd ? "PVG" : "HGH", pd ? "T2" : "B", names[1], !first) };
	}
}
