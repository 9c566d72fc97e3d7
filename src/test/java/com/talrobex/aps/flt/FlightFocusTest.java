/*
 * Checks the followed-flight list, a followed flight's journey screen and the suggestions for a
 * cancelled flight. Flights are followed directly on the server through FltDriver.followOnServer
 * before the list screen starts, so the list loads them on its first request. journey and tapStep
 * move from the list into the journey and then into each step's screen. find locates a step by its
 * exact label.
 */
package com.talrobex.aps.flt;

import static com.talrobex.aps.AppDriver.follow;
import static com.talrobex.aps.AppDriver.settle;
import static com.talrobex.aps.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.Gson;
import com.talrobex.aps.AppDriver;
import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.WebViewActivity;
import com.talrobex.aps.flt.activity.FlightMyFocusActivity;
import com.talrobex.aps.flt.activity.FlightSuggestActivity;
import com.talrobex.aps.flt.adapter.FlightSuggestListAdapter;
import com.talrobex.aps.flt.dto.FlightSuggestDto;
import com.talrobex.aps.main.activity.HomeActivity;
import com.talrobex.aps.news.activity.WeatherActivity;
import com.talrobex.aps.park.activity.ParkingSuggestionsActivity;
import com.talrobex.aps.srv.activity.SecurityActivity;

/** My followed flights, a followed flight's journey steps and the suggested flights. */
@RunWith(RobolectricTestRunner.class)
public class FlightFocusTest {
	/** Today's schedule 8, 3U8966, is cancelled in the stand-in's data. */
	private static final int CANCELLED = 8;

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	/** Logs in, follows the cancelled flight and opens its journey from my followed flights. */
	private static Activity journey() throws Exception {
		FltDriver.login();
		FltDriver.followOnServer(CANCELLED);
		Activity focus = AppDriver.launch(FlightMyFocusActivity.class, null);
		// Row 0 is taken to be the cancelled flight that was just followed.
		FltDriver.tapRow((ListView) focus.findViewById(R.id.list), 0);
		return follow(focus);
	}

	/** Taps the journey row labelled so and opens what it starts. */
	private static Activity tapStep(Activity journey, String label) throws Exception {
		// find searches every descendant, visible or not, and returns null when no label matches,
		// so an unknown label fails on the next line.
		View v = find(journey.findViewById(R.id.my_focus_detail), label);
		// The label itself may carry no listener, so the walk climbs to the nearest ancestor that
		// handles clicks; one must exist below the root.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		settle();
		return follow(journey);
	}

	private static View find(View v, String text) {
		// Matches the whole text exactly, and the first match in depth-first order wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** From Home's tile; a login first; page 1 cached, load more (a failed one asks again), pull to refresh. */
	@Test
	public void myFollowedFlights() throws Exception {
		HomeActivity home = AppDriver.launch(HomeActivity.class, null);
		home.findViewById(R.id.shortcut7).performClick();
		Activity focus = follow(home);
		// Before the login, the list screen shows both the login hint and the empty view.
		assertEquals(View.VISIBLE, focus.findViewById(R.id.unregister_hint).getVisibility());
		assertEquals(View.VISIBLE, focus.findViewById(R.id.empty).getVisibility());

		FltDriver.login();
		for (int i = 0; i < 12; i++)
			FltDriver.followOnServer(i);
		focus = AppDriver.launch(FlightMyFocusActivity.class, null);
		ListView list = (ListView) focus.findViewById(R.id.list);
		// Twelve followed flights load ten at first, so a page holds ten.
		assertEquals(10, FltDriver.rows(list));
		MyPreferences prefs = MyApplication.getInstance().getMyPrefs();
		String session = prefs.getSessionId();
		// A bad session makes the next page request fail; the count staying at 10 shows that
		// nothing was appended or cleared.
		prefs.setSessionId("expired");
		FltDriver.loadMore(list);
		settle();
		assertEquals(10, FltDriver.rows(list));
		prefs.setSessionId(session);
		FltDriver.loadMore(list);
		settle();
		// With the saved session back, the same load more brings the remaining two: 10 + 2 = 12.
		assertEquals(12, FltDriver.rows(list));
		// A downward drag from y 10 to y 310 pulls to refresh, which reloads only the first page,
		// so the count drops from 12 to 10.
		FltDriver.drag(list, 50, 10, 50, 310);
		settle();
		assertEquals(10, FltDriver.rows(list));

		// a new start shows the cached first page before the server answers
		focus = Robolectric.buildActivity(FlightMyFocusActivity.class).setup().get();
		assertEquals(10, FltDriver.rows((ListView) focus.findViewById(R.id.list)));
		assertTrue(texts(focus).contains("东方航空MU5131"));
	}

	/** The journey steps of a followed flight open their actions. */
	@Test
	public void journeyStepActions() throws Exception {
		Activity journey = journey();
		List<String> texts = texts(journey);
		assertTrue(texts.contains("四川航空3U8966"));
		// The check-in desk and the start time share one TextView, joined by a newline.
		assertTrue(texts.contains("值机柜台：C09-C12\n开始办理：11:40"));
		assertTrue(tapStep(journey, "安检须知") instanceof SecurityActivity);
		Activity parking = tapStep(journey, "车库建议");
		assertTrue(parking instanceof ParkingSuggestionsActivity);
		// Matching the list's string form finds the route inside a longer text, not only as a
		// whole entry.
		assertTrue(texts(parking).toString().contains("3U8966 杭州-成都"));
		Activity weather = tapStep(journey, "机场天气");
		assertTrue(weather instanceof WeatherActivity);
		assertTrue(texts(weather).contains("成都双流国际机场"));
		Activity traffic = tapStep(journey, "交通指南");
		assertTrue(traffic instanceof WebViewActivity);
		// The web screen's title comes from the same string resource as Home's traffic menu entry.
		assertTrue(texts(traffic).contains(journey.getString(R.string.main_home_menu_item_traffic)));
	}

	/** A cancelled flight's guide step lists the suggested flights of its route. */
	@Test
	public void suggestedFlights() throws Exception {
		Activity suggest = tapStep(journey(), "指南：查看备选航班");
		assertTrue(suggest instanceof FlightSuggestActivity);
		List<String> texts = texts(suggest);
		assertTrue(texts.contains("3U8966 取消"));
		assertTrue(texts.contains("95378"));
		// the same route today and tomorrow, not yet flown: at least tomorrow's 3U8966 and 3U8968
		ListView list = (ListView) suggest.findViewById(R.id.list);
		assertTrue(list.getCount() >= 2);
		assertEquals("3U8968", ((FlightSuggestDto.Flight) list.getItemAtPosition(list.getCount() - 1)).flightNo);
		// a row that showed a flight without a company number, reused for one that has it
		FlightSuggestListAdapter rows = (FlightSuggestListAdapter) list.getAdapter();
		// A Gson round trip makes a separate copy, so clearing its companyTel leaves the item in
		// row 0 untouched.
		FlightSuggestDto.Flight none = new Gson().fromJson(new Gson().toJson(rows.getItem(0)), FlightSuggestDto.Flight.class);
		none.companyTel = "";
		rows.add(none);
		// A fresh row is built for the copy that has no company number; passing it back as
		// convertView for position 0 checks that the adapter shows the number container again when
		// a row is reused.
		View row = rows.getView(rows.getCount() - 1, null, list);
		assertEquals(View.VISIBLE, rows.getView(0, row, list).findViewById(R.id.companyTelContainer).getVisibility());
	}
}
