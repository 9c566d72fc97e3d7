/*
 * Formats dates as the server writes them, reads the time out of a server date-time, and maps a
 * Calendar day to its weekday string resource.
 */
package com.talrobex.aps.utils;

import com.talrobex.aps.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date texts in the server's formats: dates "yyyy-MM-dd", date-times "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {

	private static final int[] WEEK_NAMES = { R.string.comm_week_sun, R.string.comm_week_mon,
			R.string.comm_week_tue, R.string.comm_week_wed, R.string.comm_week_thu,
			R.string.comm_week_fri, R.string.comm_week_sat };

	/**
	 * "HH:mm" of a server date-time. Empty or null gives "", text that does not parse is returned
	 * as it is.
	 */
	public static String getTime(String dateTime) {
		if (dateTime == null || dateTime.length() == 0) {
			return "";
		}
		try {
			// The pattern has no seconds, and parse reads only the text it needs, so a date-time
			// with seconds still parses and its seconds are ignored.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime);
			return new SimpleDateFormat("HH:mm").format(date);
		} catch (ParseException e) {
			return dateTime;
		}
	}

	public static String formatDate(Date date) {
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String formatDateTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static String formatDateTimeMinutes(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	public static int getWeekNameRes(Calendar c) {
		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY gives WEEK_NAMES
		// indexes 0 to 6; Monday, 2, gives comm_week_mon.
		return WEEK_NAMES[c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
	}
}
