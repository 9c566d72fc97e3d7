/*
 * Checks the lookups the flight screens draw rows with: FlightUtils turns status codes and flight
 * numbers into resource ids, and DateUtils formats server times and dates.
 */
package com.talrobex.aps.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

import com.talrobex.aps.R;

/** The status, airline and date rules the flight screens show their rows with. */
public class FlightRulesTest {

	@Test
	public void statusCodesMapCaseInsensitivelyAndFallBackToPlan() {
		// The four arrays are parallel by index. Mixed-case codes map like upper case, while the
		// unknown XYZ and null both fall back to the PLA resources.
		String[] codes = {"PLA", "for", "Tak", "ARR", "dly", "CNL", "XYZ", null};
		int[] strings = {R.string.flt_details_status_pla, R.string.flt_details_status_for, R.string.flt_details_status_tak,
				R.string.flt_details_status_arr, R.string.flt_details_status_dly, R.string.flt_details_status_cnl,
				R.string.flt_details_status_pla, R.string.flt_details_status_pla};
		int[] icons = {R.drawable.flt_details_status_pla, R.drawable.flt_details_status_for, R.drawable.flt_details_status_tak,
				R.drawable.flt_details_status_arr, R.drawable.flt_details_status_dly, R.drawable.flt_details_status_cnl,
				R.drawable.flt_details_status_pla, R.drawable.flt_details_status_pla};
		int[] colors = {R.color.flt_status_pla, R.color.flt_status_for, R.color.flt_status_tak, R.color.flt_status_arr,
				R.color.flt_status_dly, R.color.flt_status_cnl, R.color.flt_status_pla, R.color.flt_status_pla};
		for (int i = 0; i < codes.length; i++) {
			assertEquals(codes[i], strings[i], FlightUtils.getStatusString(codes[i]));
			assertEquals(codes[i], icons[i], FlightUtils.getStatusIcon(codes[i]));
			assertEquals(codes[i], colors[i], FlightUtils.getStatusColor(codes[i]));
		}
	}

	@Test
	public void airlineIconByTheFlightNumbersTwoLetterPrefix() {
		// Only the first two characters choose the icon, and digits are allowed, as in 3U. Lower
		// case, a bare prefix with nothing after it, an unknown pair and null all give
		// aircorp_404.
		assertEquals(R.drawable.aircorp_64_mu, FlightUtils.getAirCorpIcon("MU5131"));
		assertEquals(R.drawable.aircorp_1_3u, FlightUtils.getAirCorpIcon("3U8966"));
		assertEquals(R.drawable.aircorp_103_gj, FlightUtils.getAirCorpIcon("GJ8888"));
		assertEquals(R.drawable.aircorp_404, FlightUtils.getAirCorpIcon("mu5131"));
		assertEquals(R.drawable.aircorp_404, FlightUtils.getAirCorpIcon("MU"));
		assertEquals(R.drawable.aircorp_404, FlightUtils.getAirCorpIcon("XX123"));
		assertEquals(R.drawable.aircorp_404, FlightUtils.getAirCorpIcon(null));
	}

	@Test
	public void serverTimesShowAsHoursAndMinutes() {
		// Both seconds and minute precision cut to HH:mm. Empty and null give empty text, and --
		// comes back unchanged.
		assertEquals("07:30", DateUtils.getTime("2026-12-16 07:30:00"));
		assertEquals("23:05", DateUtils.getTime("2026-12-16 23:05"));
		assertEquals("", DateUtils.getTime(""));
		assertEquals("", DateUtils.getTime(null));
		assertEquals("--", DateUtils.getTime("--"));
	}

	@Test
	public void datesInTheServersFormatsAndWeekNames() {
		// Calendar months start at zero, so MARCH is month 2, and the fields come out zero-padded,
		// as in 08:05:09.
		Calendar c = new GregorianCalendar(2026, Calendar.MARCH, 1, 8, 5, 9);
		assertEquals("2026-03-01", DateUtils.formatDate(c.getTime()));
		assertEquals("2026-03-01 08:05:09", DateUtils.formatDateTime(c.getTime()));
		assertEquals("2026-03-01 08:05", DateUtils.formatDateTimeMinutes(c.getTime()));
		assertEquals(R.string.comm_week_sun, DateUtils.getWeekNameRes(c));
		// The calendar's day is a Sunday, so six days on lands on a Saturday.
		c.add(Calendar.DAY_OF_MONTH, 6);
		assertEquals(R.string.comm_week_sat, DateUtils.getWeekNameRes(c));
	}
}
