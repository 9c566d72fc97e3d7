/*
 * Drives the flight query screen through its three pages and the screens it opens: flight number
 * and route search, the airport picker, search history, hot lines, the pick-up board, result
 * paging and the date calendar. The helpers share the fields query and page, so openQuery, or an
 * equal assignment, must run before searchFlightNo or pickAirport. Each action that loads data is
 * followed by settle, and the screen it opens is taken with follow from the activity that started
 * it. Row counts go through FltDriver.rows, and further pages through FltDriver.loadMore.
 */
package com.talrobex.aps.flt;

import static com.talrobex.aps.AppDriver.follow;
import static com.talrobex.aps.AppDriver.settle;
import static com.talrobex.aps.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.MatrixCursor;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.DateSelectActivity;
import com.talrobex.aps.flt.activity.FlightDetailActivity;
import com.talrobex.aps.flt.activity.FlightListActivity;
import com.talrobex.aps.flt.activity.FlightQueryActivity;
import com.talrobex.aps.flt.adapter.AirportCursorAdapter;
import com.talrobex.aps.flt.dto.FlightsByCityDto;
import com.talrobex.aps.flt.fragment.FlightQueryCityFragment;
import com.talrobex.aps.flt.fragment.FlightQueryFlightFragment;
import com.talrobex.aps.main.activity.HomeActivity;
import com.talrobex.aps.utils.DateUtils;

/** The flight query screen's pages (search, history, airport picker, hot lines, pick-up) and the result list. */
@RunWith(RobolectricTestRunner.class)
public class FlightSearchTest {
	/**
	 * The query screen under test, set by openQuery or by a test that reaches it from Home.
	 */
	private FlightQueryActivity query;
	/**
	 * Page 0 of that screen, which holds the flight number and route forms.
	 */
	private View page;

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	private void openQuery() {
		query = AppDriver.launch(FlightQueryActivity.class, null);
		page = FltDriver.page(query, 0);
	}

	/**
	 * The number goes in before the click; settle then runs the search, and the caller checks the
	 * result screen or alert.
	 */
	private void searchFlightNo(String flightNo) {
		((EditText) page.findViewById(R.id.edit_flight_num)).setText(flightNo);
		page.findViewById(R.id.search_btn).performClick();
		settle();
	}

	/** Opens the airport picker from a slot of the query page, searches a key and picks the first row. */
	private void pickAirport(int slot, String key) throws Exception {
		page.findViewById(slot).performClick();
		// follow returns the picker started by the slot; the picker finishes itself once a row is
		// picked.
		Activity picker = follow(query);
		((EditText) picker.findViewById(R.id.edit_search_airport)).setText(key);
		// Typing the key filters the list, and settle lets the filtering finish before row 0 is
		// clicked.
		settle();
		((ListView) picker.findViewById(R.id.list)).performItemClick(null, 0, 0);
		settle();
	}

	/**
	 * Casts the view it finds to TextView, so id must name one.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searches the whole window, including fragments added to the activity.
		return text(a.getWindow().getDecorView(), id);
	}

	/** Home's flight tile opens the query; one hit opens the detail, none shows the alert. */
	@Test
	public void flightNumberSearch() throws Exception {
		HomeActivity home = AppDriver.launch(HomeActivity.class, null);
		home.findViewById(R.id.shortcut1).performClick();
		query = (FlightQueryActivity) follow(home);
		page = FltDriver.page(query, 0);
		searchFlightNo("MU5131");
		Activity detail = follow(query);
		assertTrue(detail instanceof FlightDetailActivity);
		// The detail shows the company and the number together in one view.
		assertEquals("东方航空MU5131", text(detail, R.id.flightNo));
		assertEquals("C01-C08", text(detail, R.id.checkinStation));

		// A number with no match opens an alert instead of a screen.
		searchFlightNo("ZZ999");
		assertEquals(query.getString(R.string.flt_query_no_result),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** A flight number search from Home's search box: several hits of today open the keyed list. */
	@Test
	public void homeSearchBoxOpensList() throws Exception {
		HomeActivity home = AppDriver.launch(HomeActivity.class, null);
		EditText box = (EditText) home.findViewById(R.id.edit_flight);
		box.setText("MU");
		// Calls the box's editor action directly, as the keyboard's search key would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		Activity list = follow(home);
		assertTrue(list instanceof FlightListActivity);
		List<String> texts = texts(list);
		assertTrue(texts.contains("\"MU\"的查询结果"));
		assertTrue(texts.contains(list.getString(R.string.comm_today)));
		// Three of today's flights match the key MU.
		assertEquals(3, FltDriver.rows((ListView) list.findViewById(R.id.list)));
	}

	/** The picker's tabs, A-Z sections and search; the pick fills the route form, which lists the route. */
	@Test
	public void routeSearchThroughAirportPicker() throws Exception {
		openQuery();
		page.findViewById(R.id.txt_query_city).performClick();
		// The route form must be shown first; airport_select_2 is its second airport slot.
		page.findViewById(R.id.airport_select_2).performClick();
		Activity picker = follow(query);
		ListView airports = (ListView) picker.findViewById(R.id.list);
		// The picker opens on tab 1, sorted by section; only the first row of each section shows
		// its letter header.
		assertEquals("B", text(airports.getChildAt(0), R.id.header));
		assertEquals("北京大兴", text(airports.getChildAt(0), R.id.text1));
		// The second row shares the first row's section, so its header is hidden.
		assertEquals(View.GONE, airports.getChildAt(1).findViewById(R.id.header).getVisibility());
		picker.findViewById(R.id.tab_btn2).performClick();
		settle();
		// Tab 2 switches the same ListView to another set of airports, whose first section is A
		// and whose codes sit in text2.
		assertEquals("A", text(airports.getChildAt(0), R.id.header));
		assertEquals("MFM", text(airports.getChildAt(0), R.id.text2));
		picker.findViewById(R.id.tab_btn1).performClick();
		((EditText) picker.findViewById(R.id.edit_search_airport)).setText("beijingshoudu");
		// The search matches the pinyin of the name and leaves exactly one row.
		settle();
		assertEquals(1, airports.getCount());
		airports.performItemClick(null, 0, 0);
		settle();
		// Picking finishes the picker and writes the name back into the query page's slot.
		assertTrue(picker.isFinishing());
		assertEquals("北京首都", text(page, R.id.text_airport_2));
		page.findViewById(R.id.search_btn).performClick();
		settle();
		Activity list = follow(query);
		assertTrue(texts(list).contains("杭州-北京首都"));
		// The route search from the filled form lists four flights.
		assertEquals(4, FltDriver.rows((ListView) list.findViewById(R.id.list)));
	}

	/** The airport picker's list indexes the cursor it is made with, and a null cursor clears it. */
	@Test
	public void airportListSections() {
		MatrixCursor airports = new MatrixCursor(new String[] { "_id", "name", "code", "name_py" });
		airports.addRow(new Object[] { 1, "北京首都", "PEK", "BJSD" });
		airports.addRow(new Object[] { 2, "成都双流", "CTU", "CDSL" });
		// The two rows' pinyin names start with different letters; section 2 maps to position 1,
		// the second row.
		assertEquals(1, new AirportCursorAdapter(RuntimeEnvironment.getApplication(), airports).getPositionForSection(2));
		// Passes only if building with a null cursor and then changing to a null cursor throw
		// nothing.
		new AirportCursorAdapter(RuntimeEnvironment.getApplication(), null).changeCursor(null);
	}

	/** Recent searches come back on a tap (also over the hidden delete button) and go on a left swipe. */
	@Test
	public void queryHistory() throws Exception {
		openQuery();
		// Two searches seed the history: a flight number first, then a route.
		searchFlightNo("MU5131");
		page.findViewById(R.id.txt_query_city).performClick();
		pickAirport(R.id.airport_select_2, "PEK");
		page.findViewById(R.id.search_btn).performClick();
		settle();

		page.findViewById(R.id.history_btn_open).performClick();
		FltDriver.idle();
		ListView history = (ListView) page.findViewById(R.id.history_list);
		// Newest first: the route search sits above the flight number.
		assertEquals("杭州-北京首都", text(history.getChildAt(0), R.id.text1));
		View mu = history.getChildAt(1);
		assertEquals("MU5131", text(mu, R.id.text1));
		// a tap on the closed row where its delete button lies beneath
		float x = history.getWidth() - 10, y = mu.getTop() + mu.getHeight() / 2;
		// A drag that starts and ends at the same point is a tap.
		FltDriver.drag(history, x, y, x, y);
		assertEquals("MU5131", text(page, R.id.edit_flight_num));
		assertTrue(page.findViewById(R.id.txt_query_flight_num).isSelected());
		assertFalse(page.findViewById(R.id.txt_query_city).isSelected());
		assertEquals(View.GONE, page.findViewById(R.id.history_panel).getVisibility());
		// The tap restored the entry without deleting it, so both entries remain.
		assertEquals(2, history.getCount());

		page.findViewById(R.id.history_btn_open).performClick();
		FltDriver.idle();
		// A leftward swipe from x to 20 opens the row, and the tap at the same spot then hits the
		// exposed delete button.
		FltDriver.drag(history, x, y, 20, y);
		FltDriver.drag(history, x, y, x, y);
		assertEquals(1, history.getCount());
		// The history is saved in the fragment's own preferences as a JSON array of entries; only
		// the route entry remains.
		assertEquals("[\"杭州-HGH-北京首都-PEK\"]", query.getSharedPreferences(FlightQueryFlightFragment.class.getName(), 0)
				.getString(FlightQueryFlightFragment.class.getName() + ".PREFS_HISTORIES", null));
	}

	/** The keyed list loads the next page, and a row opens its detail. */
	@Test
	public void resultListPagesAndOpensDetail() throws Exception {
		openQuery();
		// A key of 1 matches more than one page: ten rows first, then three more after load more.
		searchFlightNo("1");
		Activity list = follow(query);
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(10, FltDriver.rows(rows));
		FltDriver.loadMore(rows);
		settle();
		assertEquals(13, FltDriver.rows(rows));
		// The item at list position 13 is read before the tap on row 12; the detail that opens
		// must show that item's company and number.
		FlightsByCityDto.Flight last = (FlightsByCityDto.Flight) rows.getItemAtPosition(13);
		FltDriver.tapRow(rows, 12);
		Activity detail = follow(list);
		assertEquals(last.company + last.flightNo, text(detail, R.id.flightNo));
	}

	/** A load more while the keyed list refreshes waits, as in route mode, instead of cancelling the refresh. */
	@Test
	public void keyedLoadMoreWaitsForRefresh() throws Exception {
		openQuery();
		searchFlightNo("1");
		Activity list = follow(query);
		ListView rows = (ListView) list.findViewById(R.id.list);
		// The pull to refresh starts without settle, so its request is still queued when load more
		// is asked for.
		FltDriver.drag(rows, 50, 10, 50, 310);
		FltDriver.loadMore(rows);
		settle();
		// After both have run, the list holds only the refreshed first page: the load more waited
		// and added nothing.
		assertEquals(10, FltDriver.rows(rows));
		FltDriver.loadMore(rows);
		settle();
		// A load more after the refresh has finished appends the three further rows.
		assertEquals(13, FltDriver.rows(rows));
	}

	/** Hot lines page on, and a route searches its flights of the chosen day. */
	@Test
	public void hotLines() throws Exception {
		openQuery();
		// Tab 2 shows page 1, the hot lines.
		query.findViewById(R.id.tab_btn2).performClick();
		View hot = FltDriver.page(query, 1);
		ListView lines = (ListView) hot.findViewById(R.id.list);
		// Hot lines come ten to a page, and load more adds five: 10 + 5 = 15.
		assertEquals(10, FltDriver.rows(lines));
		assertEquals("杭州 - 北京", text(lines.getChildAt(1), R.id.text1));
		FltDriver.loadMore(lines);
		settle();
		assertEquals(15, FltDriver.rows(lines));
		// The day is picked before a line is tapped, so the result list is for tomorrow.
		hot.findViewById(R.id.tomorrow).performClick();
		FltDriver.tapRow(lines, 0);
		Activity list = follow(query);
		assertTrue(texts(list).contains("杭州萧山国际机场-北京首都国际机场"));
		assertTrue(texts(list).contains(list.getString(R.string.comm_tomorrow)));
		assertEquals(4, FltDriver.rows((ListView) list.findViewById(R.id.list)));
	}

	/** The pick-up board shows today's arrivals at terminal B, then A. */
	@Test
	public void pickUpScreen() throws Exception {
		openQuery();
		// Tab 3 shows page 2, the pick-up board, which starts on terminal B.
		query.findViewById(R.id.tab_btn3).performClick();
		View pick = FltDriver.page(query, 2);
		ListView arrivals = (ListView) pick.findViewById(R.id.list);
		assertEquals(7, FltDriver.rows(arrivals));
		assertTrue(pick.findViewById(R.id.airportB).isSelected());
		assertTrue(text(pick, R.id.refreshTime).startsWith("当前数据更新时间:"));
		pick.findViewById(R.id.airportA).performClick();
		// Switching the terminal reloads the board, so settle must run before the rows are
		// counted.
		settle();
		assertEquals(2, FltDriver.rows(arrivals));
		assertEquals("CZ3521", text(arrivals.getChildAt(1), R.id.flightNo));
	}

	/** The city query page's date button opens the calendar; the picked day comes back. */
	@Test
	public void datePicker() throws Exception {
		openQuery();
		// The city page is added by hand over the content view, so its date button can be reached
		// without the query screen's own pages.
		FlightQueryCityFragment city = new FlightQueryCityFragment();
		query.getSupportFragmentManager().beginTransaction().add(android.R.id.content, city).commit();
		settle();
		city.getView().findViewById(R.id.select_date).performClick();
		Activity calendar = follow(query);
		assertTrue(calendar instanceof DateSelectActivity);
		// a day of this month, the month the calendar opens on
		Calendar day = Calendar.getInstance();
		// Picks the 15th, or the 16th when today is the 15th, so the picked day is always in this
		// month and never today; on the 15th of a month, picked is that month's 16th.
		day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15);
		String picked = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		// FltDriver.dayCell finds the calendar's cell for the date in yyyy-MM-dd form.
		FltDriver.dayCell(calendar.findViewById(R.id.calendar_view), picked).performClick();
		settle();
		assertTrue(calendar.isFinishing());
		// The calendar finishes and hands the day back, shown in the same yyyy-MM-dd form together
		// with its weekday.
		assertEquals(picked, text(city.getView(), R.id.text_date));
		assertEquals(query.getString(DateUtils.getWeekNameRes(day)), text(city.getView(), R.id.text_week));
	}
}
