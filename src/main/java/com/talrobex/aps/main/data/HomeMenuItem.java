/*
 * Defines menu entry records and two fixed tables of them, menus and slidingMenus. Each entry
 * pairs an integer action id with a text resource and three drawable resources. Screens take an
 * entry by its position in a table and then switch on its id to decide what to open, so position
 * and id are separate things.
 */
package com.talrobex.aps.main.data;

import com.talrobex.aps.R;

public class HomeMenuItem {
	
	/**
	 * Action ids compared in click handling, so each must stay distinct; they need not be
	 * contiguous, as the jump from 14 to the 100 series shows.
	 */
	public static final int ADD = 0;
	public static final int FLIGHT = 1;
	public static final int NEWS = 2;
	public static final int SERVICE = 3;
	public static final int FOLLOW = 4;
	public static final int SHOP = 5;
	public static final int PARK = 6;
	public static final int NAVIGATION = 7;
	public static final int WIFI = 8;
	public static final int SETTINGS = 9;
	public static final int TRAFFIC = 10;
	public static final int VIP = 11;
	public static final int GUIDE = 12;
	public static final int PHONE = 13;
	public static final int USER = 14;
	public static final int WEIXIN = 100;
	public static final int WEIBO = 101;
	public static final int WEBSITE = 102;
	/**
	 * Holds one of the constants above, never an index into either table.
	 */
	public int id;
	/**
	 * A string resource id resolved by the screen showing the entry.
	 */
	public int textRes;
	/**
	 * The three icon fields hold drawable resource ids for the same entry in different places; the
	 * tables fill them differently, for example slidingMenus puts its ce_icon drawables in the
	 * last slot.
	 */
	public int iconShortcutRes;
	public int iconBigRes;
	public int iconSmallRes;
	
	public HomeMenuItem(int id, int textRes, int iconShortcutRes, int iconBigRes, int iconSmallRes) {
		this.id = id;
		this.textRes = textRes;
		this.iconShortcutRes = iconShortcutRes;
		this.iconBigRes = iconBigRes;
		this.iconSmallRes = iconSmallRes;
	}
	
	/**
	 * Eight entries, listed in array order. The array is public, static and not final, so any code
	 * can replace or reorder it at run time.
	 */
	public static HomeMenuItem[] menus = new HomeMenuItem[] {
		new HomeMenuItem(FLIGHT, R.string.main_home_menu_item_flight, 
			R.drawable.user_shortcut_flight, 
			R.drawable.home_icon01,
			R.drawable.main_home_menu_item_flight_sm),
			new HomeMenuItem(GUIDE, R.string.main_home_menu_item_guide, 
				R.drawable.user_shortcut_flight, 
				R.drawable.home_icon02,
				R.drawable.main_home_menu_item_flight_sm),
		new HomeMenuItem(NAVIGATION, R.string.main_home_menu_item_navigation, 
			R.drawable.user_shortcut_navigation, 
			R.drawable.home_icon03,
			R.drawable.main_home_menu_item_navigation_sm),
		new HomeMenuItem(SHOP, R.string.main_home_menu_item_shop, 
			R.drawable.user_shortcut_shop, 
			R.drawable.home_icon05,
			R.drawable.main_home_menu_item_shop_sm),	
		new HomeMenuItem(TRAFFIC, R.string.main_home_menu_item_traffic, 
			R.drawable.user_shortcut_traffic, 
			R.drawable.home_icon06,
			R.drawable.main_home_menu_item_traffic_sm),
			new HomeMenuItem(PHONE, R.string.main_home_menu_item_phone,
					R.drawable.user_shortcut_park, 
					R.drawable.home_icon07,
					R.drawable.main_home_menu_item_park_sm),
		new HomeMenuItem(FOLLOW, R.string.main_home_menu_item_follow, 
			R.drawable.user_shortcut_follow, 
			R.drawable.home_icon08,
			R.drawable.main_home_menu_item_follow_sm),
		new HomeMenuItem(SERVICE, R.string.main_home_menu_item_service, 
			R.drawable.user_shortcut_service, 
			R.drawable.home_icon04,
			R.drawable.main_home_menu_item_service_sm)
	};
	
	/**
	 * Nine entries that HomeMenuFragment adds to its list adapter in this exact order, so list
	 * position 5 is NEWS and position 8 is SETTINGS. The VIP entry takes its text and drawables
	 * from the building resources, and that same building string titles the VIP web page.
	 */
	public static HomeMenuItem[] slidingMenus = new HomeMenuItem[] {
		new HomeMenuItem(FLIGHT, R.string.main_home_menu_item_flight, 
			R.drawable.user_shortcut_flight, 
			R.drawable.main_home_menu_item_flight,
			R.drawable.ce_icon01),
		new HomeMenuItem(FOLLOW, R.string.main_home_menu_item_follow, 
			R.drawable.user_shortcut_follow, 
			R.drawable.main_home_menu_item_follow,
			R.drawable.ce_icon02),
		new HomeMenuItem(NAVIGATION, R.string.main_home_menu_item_navigation, 
			R.drawable.user_shortcut_navigation, 
			R.drawable.main_home_menu_item_navigation,
			R.drawable.ce_icon03),
		new HomeMenuItem(SHOP, R.string.main_home_menu_item_shop, 
			R.drawable.user_shortcut_shop, 
			R.drawable.main_home_menu_item_shop,
			R.drawable.ce_icon04),
		new HomeMenuItem(SERVICE, R.string.main_home_menu_item_service, 
			R.drawable.user_shortcut_service, 
			R.drawable.main_home_menu_item_service,
			R.drawable.ce_icon06),
		new HomeMenuItem(NEWS, R.string.main_home_menu_item_news, 
			R.drawable.user_shortcut_news, 
			R.drawable.main_home_menu_item_news,
			R.drawable.ce_icon07),
		new HomeMenuItem(TRAFFIC, R.string.main_home_menu_item_traffic, 
			R.drawable.user_shortcut_traffic, 
			R.drawable.main_home_menu_item_traffic,
			R.drawable.ce_icon08),
		new HomeMenuItem(VIP, R.string.main_home_menu_item_building, 
					R.drawable.user_shortcut_follow, 
					R.drawable.main_home_menu_item_building,
					R.drawable.ce_icon10),
		new HomeMenuItem(SETTINGS, R.string.main_home_menu_item_settings, 
			R.drawable.user_shortcut_settings, 
			R.drawable.main_home_menu_item_settings,
			R.drawable.ce_icon09)
	};
}
