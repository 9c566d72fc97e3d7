/*
 * Static helpers for the flight tests that drive real views and then let queued work run, so each
 * call leaves the screen in its new state. The query pager, list rows, the load-more footer, touch
 * drags and the calendar search all act on views the caller passes in. `login` and
 * `followOnServer` make HTTP calls to the local test server. `login` also leaves the app holding a
 * user and session, and `followOnServer` reads that user and session from preferences, so `login`
 * must run first.
 */
package com.talrobex.aps.flt;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.flt.activity.FlightQueryActivity;
import com.talrobex.aps.flt.adapter.FlightQueryFragmentAdapter;
import com.talrobex.aps.user.activity.UserLoginActivity;
import com.talrobex.aps.utils.MD5Utils;

/** Steps the flight tests share: the query pages, list rows, and a fresh logged-in user. */
final class FltDriver {
	/**
	 * Counts calls to login and supplies the last digit of each phone number, so logins made in
	 * the same millisecond still get different numbers for up to ten calls.
	 */
	private static int sUsers;

	private FltDriver() {
	}

	/** The view of page i of the flight query screen, opening that page first. */
	static View page(FlightQueryActivity a, int i) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// The pager creates the page's fragment when the page becomes current; settling first
		// ensures that fragment has a view before the adapter is asked for it.
		pager.setCurrentItem(i);
		AppDriver.settle();
		return ((FlightQueryFragmentAdapter) pager.getAdapter()).getFragment(i).getView();
	}

	/** Taps the row showing adapter item i of an XListView (its header row comes first). */
	static void tapRow(ListView list, int i) {
		// Position 0 is the list's header row, so adapter item i sits at position i + 1; passing a
		// null view and id 0 is enough for the click listener to fire.
		list.performItemClick(null, i + 1, 0);
		AppDriver.settle();
	}

	/** Registers a new account on the server stand-in and logs it in on the login screen. */
	static void login() throws Exception {
		// Eight digits follow the prefix: the last seven digits of the clock are shifted left one
		// place and the counter's last digit fills the gap; for example, clock remainder 1234567
		// and counter 3 give "13712345673". The largest value, 9999999 * 10 + 9, still fits in
		// eight digits.
		String phone = String.format("137%08d", (System.currentTimeMillis() % 10000000L) * 10 + sUsers++ % 10);
		// Registration happens over HTTP before the login screen opens; opening and closing the
		// stream is enough to send the request, and the reply body is ignored.
		InputStream in = new URL("http://127.0.0.1:8686/hgh_platform/rest/logintoregist?operate=regist&phoneNo=" + phone
				+ "&password=" + MD5Utils.md5("123456")).openStream();
		in.close();
		Activity login = AppDriver.launch(UserLoginActivity.class, null);
		((EditText) login.findViewById(R.id.edit_phone_no)).setText(phone);
		((EditText) login.findViewById(R.id.edit_passwd)).setText("123456");
		// The password typed here must match the one registered above, or the login fails.
		login.findViewById(R.id.btn_login).performClick();
		AppDriver.settle();
	}

	/** Drags a finger across a view from (x, y) to (toX, toY) and lets go; the same point is a tap. */
	static void drag(View v, float x, float y, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Sends five MOVE events spaced 10 ms apart, each a fifth further along; a drag from x 0
		// to x 100 passes through 20, 40, 60, 80 and 100.
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 5, y + (toY - y) * i / 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
		// Idling rather than settling runs only the main looper tasks due within the next second,
		// which lets fling or scroll animations started by the gesture finish.
		idle();
	}

	/** Follows flight schedule i of today for the logged-in user, straight on the server stand-in. */
	static void followOnServer(int i) throws Exception {
		MyPreferences prefs = MyApplication.getInstance().getMyPrefs();
		// The user and session come from the preferences the last login filled in. The flight id
		// is today's date as yyyyMMdd followed by i as two digits, so i = 3 ends in "03".
		InputStream in = new URL("http://127.0.0.1:8686/hgh_platform/rest/myFocus?operate=myFocus&doOrCancelFocus=true&userId="
				+ prefs.getUserId() + "&sessionId=" + prefs.getSessionId() + "&flightId="
				+ new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%02d", i)).openStream();
		in.close();
	}

	static void idle() {
		// Runs main-looper tasks due within one second of simulated time, for delayed posts that a
		// plain settle would not reach.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Rows of a list's adapter, without its header and footer rows. */
	static int rows(ListView list) {
		// For example, 12 rows with one header and one footer give 10 adapter items.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps an XListView's "load more" footer. */
	static void loadMore(ListView list) {
		// The footer is the last position of the wrapping adapter, and its first child takes the
		// click; nothing is settled here, so callers must settle afterwards.
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0).performClick();
	}

	/** The calendar cell of a "yyyy-MM-dd" day. */
	static View dayCell(View v, String day) throws Exception {
		// Calendar cells are found by the simple class name of their tag and read by reflection,
		// so no compile-time type for the tag is needed.
		if (v.getTag() != null && v.getTag().getClass().getSimpleName().equals("MonthCellDescriptor")) {
			Method date = v.getTag().getClass().getMethod("getDate");
			// Allows the invocation to go through even when the descriptor class itself is not
			// public.
			date.setAccessible(true);
			if (day.equals(new SimpleDateFormat("yyyy-MM-dd").format(date.invoke(v.getTag()))))
				return v;
		}
		// Depth-first search in child order: the first matching cell wins, and null means no cell
		// in this subtree shows that day.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View cell = dayCell(((ViewGroup) v).getChildAt(i), day);
			if (cell != null)
				return cell;
		}
		return null;
	}
}
