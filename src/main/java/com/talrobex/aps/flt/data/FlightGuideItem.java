/*
 * Describes the steps of an airport guide. Each step pairs a step id with a label string resource,
 * an icon drawable and a web page URL. Two fixed arrays list the steps for domestic and for
 * international flights. Every URL is built once, when the class loads, by putting the
 * application's api_base_url string in front of a path.
 */
package com.talrobex.aps.flt.data;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.R;

public class FlightGuideItem {
	public int id;
	public int textRes;
	public int iconRes;
	public String url;

	/**
	 * This is read during static initialization, so the class relies on
	 * MyApplication.getInstance() returning a usable instance before the class is first touched.
	 */
	private static final String HOST = MyApplication.getInstance().getString(R.string.api_base_url);
	
	/**
	 * Both arrays use the same step ids, so an id names a kind of step, not one entry. Ids 1 to 3
	 * appear in both lists, and ids 4 to 6 appear only in the international list.
	 */
	public static final int FLOW = 1;
	public static final int SECURITY = 2;
	public static final int BOARDING = 3;
	public static final int JIANYI = 4;
	public static final int BIANFANG = 5;
	public static final int HAIGUAN = 6;
	
	public static FlightGuideItem[] domestic = {
		new FlightGuideItem(FLOW, R.string.flt_domestic_checkin, R.drawable.flt_guide_boarding, HOST + "/hgh_platform/html5/flightguide/domesticOnboard_content.html"),
		new FlightGuideItem(SECURITY, R.string.flt_secure_domestic_check, R.drawable.flt_guide_security_check, HOST + "/hgh_platform/html5/flightguide/domesticSecurityCheck_content.html"),
		new FlightGuideItem(BOARDING, R.string.flt_wait_domestic_board, R.drawable.flt_guide_waiting_board, HOST + "/hgh_platform/html5/flightguide/domesticWaitAndOnboard_content.html"),
	};
	
	public static FlightGuideItem[] international = {
		new FlightGuideItem(FLOW, R.string.flt_international_checkin, R.drawable.flt_guide_boarding, HOST + "/hgh_platform/html5/flightguide/InternationalOnboard_content.html"),
		new FlightGuideItem(SECURITY, R.string.flt_secure_international_check, R.drawable.flt_guide_security_check, HOST + "/hgh_platform/html5/flightguide/InternationalSecurityCheck_content.html"),
		new FlightGuideItem(BOARDING, R.string.flt_wait_international_board, R.drawable.flt_guide_waiting_board, HOST + "/hgh_platform/html5/flightguide/InternationalWaitAndOnboard_content.html"),
		new FlightGuideItem(JIANYI, R.string.flt_inspection, R.drawable.flt_guide_inspection, HOST + "/hgh_platform/html5/flightguide/InternationalInspection_content.html"),
		new FlightGuideItem(BIANFANG, R.string.flt_border_inspection, R.drawable.flt_guide_defense, HOST + "/hgh_platform/html5/flightguide/InternationalDefenseCheck_content.html"),
		new FlightGuideItem(HAIGUAN, R.string.flt_customer_inspection, R.drawable.flt_guide_customer, HOST + "/hgh_platform/html5/flightguide/InternationalCustomCheck_content.html"),
	};
	
	public FlightGuideItem(int id, int textRes, int iconRes, String url) {
		this.id = id;
		this.textRes = textRes;
		this.iconRes = iconRes;
		this.url = url;
	}
}
