/*
 * Tests for the flight guide screen, opened from Home's guide tile, that search a flight number
 * and check the step panel, markers, route and follow-on pages. Each search types into the flight
 * box and fires the IME search action. `reply` then reaches into the activity's pending search
 * task and feeds its listener a hand-made result, so later assertions see exactly the checkpoints
 * given. The activity and its map view are created on the first search and kept for the rest of
 * the test, so later searches and replies act on the same screen.
 */
package com.talrobex.aps.flt.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.GeoPoint;
import org.oscim.layers.Layer;
import org.oscim.layers.marker.MarkerItem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.jalbemex.map3d.RTMapView;
import com.jalbemex.map3d.layer.PinLayer;
import com.jalbemex.map3d.layer.PoiLayer;
import com.jalbemex.map3d.network.IndoorRoutePlanTool.Route;
import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.pull.lib.PullToRefreshWebView;
import com.talrobex.aps.flt.activity.FlightGuideActivity;
import com.talrobex.aps.flt.dto.FlightMyFocusAirportMapDetailDto;
import com.talrobex.aps.main.data.HomeMenuItem;
import com.talrobex.aps.map.MapScreens;
import com.talrobex.aps.utils.ApiAsyncTask;

/** The flight guide: a flight's boarding steps on the indoor map, from Home's tile. */
@RunWith(RobolectricTestRunner.class)
public class FlightGuideTest {
	/**
	 * Null until the first search; JUnit creates a new instance for each test, so every test
	 * starts on a freshly opened guide.
	 */
	private Activity guide;
	private RTMapView map;

	private void search(String flightNo) throws Exception {
		if (guide == null) {
			guide = MapScreens.fromHomeTile(HomeMenuItem.GUIDE);
			map = (RTMapView) guide.findViewById(R.id.map_view);
		}
		EditText box = (EditText) guide.findViewById(R.id.edit_search_flight);
		box.setText(flightNo);
		// Fires the same action the keyboard's search key would, and settling lets the lookup
		// finish before any assertion.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppDriver.settle();
	}

	/** Hands the last search a reply with these checkpoints (a JSON list), as the server would. */
	@SuppressWarnings("unchecked")
	private void reply(String spots) throws Exception {
		// Takes the activity's current search task and that task's listener; this only works after
		// `search` has run, because the task field holds the task of the last search.
		Field task = FlightGuideActivity.class.getDeclaredField("mSearchTask"), listener = ApiAsyncTask.class.getDeclaredField("mListener");
		task.setAccessible(true);
		listener.setAccessible(true);
		((ApiAsyncTask.OnTaskEventListener<FlightMyFocusAirportMapDetailDto>) listener.get(task.get(guide))).onTaskEnd(new Gson()
				.fromJson("{'flightNo':'CA1701','myFocusFlightMapList':" + spots + "}", FlightMyFocusAirportMapDetailDto.class));
		AppDriver.settle();
	}

	/**
	 * Returns a View visibility constant for a child inside the given panel, so the same child id
	 * can be checked in the domestic or the international panel.
	 */
	private int shown(int panel, int id) {
		return guide.findViewById(panel).findViewById(id).getVisibility();
	}

	private String text(int panel, int id) {
		return ((TextView) guide.findViewById(panel).findViewById(id)).getText().toString();
	}

	private List<MarkerItem> markers(Class<? extends Layer> type) throws Exception {
		// Returns the markers of the first layer of the given type, or null when the map has no
		// such layer.
		for (Layer layer : map.map().layers()) {
			if (type.isInstance(layer)) {
				return MapScreens.markers(layer);
			}
		}
		return null;
	}

	private List<String> routeFloors() {
		List<String> floors = new ArrayList<String>();
		// Route names in drawing order; the tests treat the first as the starting floor and the
		// last as the ending floor.
		for (Route route : map.getRouteLayer().getRoutes()) {
			floors.add(route.getName());
		}
		return floors;
	}

	@Test
	public void showsTheBoardingStepsOfADomesticFlightOnTheMap() throws Exception {
		// Lower-case input checks that the screen upper-cases the flight number it shows.
		search("ca1701");

		assertEquals("CA1701", ((TextView) guide.findViewById(R.id.edit_search_flight)).getText().toString());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_flow_domestic).getVisibility());
		assertEquals("值机柜台 D01-D06", text(R.id.guide_flow_domestic, R.id.checkin_port));
		assertEquals("安检通道", text(R.id.guide_flow_domestic, R.id.secure_check));
		assertEquals("登机口 B15", text(R.id.guide_flow_domestic, R.id.wait_boarding));
		assertEquals("登机口 B15", text(R.id.guide_flow_domestic, R.id.boarding_port));
		// Two POI markers for the domestic flight; the international flight shows five.
		assertEquals(2, markers(PoiLayer.class).size());
		List<MarkerItem> pin = markers(PinLayer.class);
		// The pin starts on the check-in point, which is at map coordinates (156, 40); only the
		// latitude is compared, to within 1e-9.
		GeoPoint checkin = map.createGeoPoint(156, 40);
		assertEquals(checkin.getLatitude(), pin.get(0).b().getLatitude(), 1e-9);
		Object symbol = pin.get(0).c();
		// After 400 ms of map time the pin's symbol object changes, which shows the pin is
		// animating rather than drawn once.
		MapScreens.advance(400);
		assertNotSame(symbol, pin.get(0).c());
		assertEquals("F3", routeFloors().get(0));
		assertEquals("F2", routeFloors().get(routeFloors().size() - 1));

		// Tapping the boarding step moves the map to that step's floor. The toast shows "F2" in
		// capitals while the building reports "f2" in lower case, and only one POI remains, with
		// the pin at (320, 96).
		guide.findViewById(R.id.guide_flow_domestic).findViewById(R.id.boarding_layout).performClick();
		assertEquals("当前为F2", ShadowToast.getTextOfLatestToast());
		assertEquals("f2", map.getCurrentBuildingInfo().getActivedFloor());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.v1).getVisibility());
		assertEquals(1, markers(PoiLayer.class).size());
		assertEquals(map.createGeoPoint(320, 96).getLatitude(), markers(PinLayer.class).get(0).b().getLatitude(), 1e-9);

		View panel = guide.findViewById(R.id.map_panel);
		// A 100-pixel leftward drag starting at 80% of the panel width and mid-height; the three
		// touches have to reach the map as one gesture for the centre longitude to change by more
		// than 1e-7.
		float[] from = { panel.getWidth() * 0.8f, panel.getHeight() / 2f }, to = { from[0] - 100, from[1] };
		double lon = map.getMapCenter().getLongitude();
		MapScreens.touch(panel, MotionEvent.ACTION_DOWN, from);
		MapScreens.touch(panel, MotionEvent.ACTION_MOVE, to);
		MapScreens.touch(panel, MotionEvent.ACTION_UP, to);
		AppDriver.settle();
		assertNotEquals(lon, map.getMapCenter().getLongitude(), 1e-7);

		ListView pages = (ListView) guide.findViewById(R.id.list);
		// Three guide pages are listed; tapping the first opens a web page, and `follow` returns
		// the activity it started.
		assertEquals(3, pages.getCount());
		pages.getAdapter().getView(0, null, pages).performClick();
		Activity page = AppDriver.follow(guide);
		WebView web = ((PullToRefreshWebView) page.findViewById(R.id.webview)).getRefreshableView();
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/hgh_platform/html5/flightguide/domesticOnboard_content.html"));
		// The flow image opens a menu page; the "country=D" query marks the domestic variant.
		guide.findViewById(R.id.imageViewFlow).performClick();
		Intent menu = shadowOf(guide).getNextStartedActivity();
		assertTrue(menu.getStringExtra("WebViewActivity.URL_EXTRA").endsWith("/platform/html5/flightguide/menu.html?country=D"));
	}

	@Test
	public void showsTheSixStepsOfAnInternationalFlight() throws Exception {
		// A flight with an international checkpoint list switches to the international panel
		// instead of the domestic one.
		search("KE168");

		assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_flow_international).getVisibility());
		int panel = R.id.guide_flow_international;
		assertEquals("检验检疫", text(panel, R.id.jianyi_check));
		assertEquals("海关", text(panel, R.id.haiguan_check));
		assertEquals("边防检查", text(panel, R.id.bianfang_check));
		assertEquals("安检通道", text(panel, R.id.secure_check));
		assertEquals("登机口 B40", text(panel, R.id.wait_boarding));
		assertEquals(5, markers(PoiLayer.class).size());

		// Tapping the first international step moves to floor F3 and shows that step's marker view
		// v66.
		guide.findViewById(panel).findViewById(R.id.jianyi_layout).performClick();
		assertEquals("当前为F3", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.v66).getVisibility());
	}

	/** Short lists, a gate without a name and a point without a floor show the placeholder; tapping such a step does nothing. */
	@Test
	public void partialCheckpointListsShowThePlaceholder() throws Exception {
		search("CA1701");
		// A one-item list has no boarding gate, so the boarding step shows the placeholder instead
		// of a gate name.
		reply("[{'nameChinese':'值机柜台 D01','floor':'F3','xcoord':156,'ycoord':40}]");
		assertEquals("未分配", text(R.id.guide_flow_domestic, R.id.boarding_port));
		// Three items: check-in has no coordinates, security has coordinates but no floor, and the
		// gate has a floor but a null name. The null name alone is enough to keep the placeholder.
		reply("[{'nameChinese':'值机柜台 D01'},{'nameChinese':'安检通道','xcoord':196,'ycoord':70},{'nameChinese':null,'floor':'F2'}]");
		assertEquals("未分配", text(R.id.guide_flow_domestic, R.id.boarding_port));
		guide.findViewById(R.id.guide_flow_domestic).findViewById(R.id.boarding_layout).performClick();
		guide.findViewById(R.id.guide_flow_domestic).findViewById(R.id.secure_layout).performClick();
		// Neither tap above showed its step's marker view, because boarding has no coordinates and
		// security has no floor.
		assertEquals(View.GONE, guide.findViewById(R.id.v1).getVisibility());
		assertEquals(View.GONE, guide.findViewById(R.id.v3).getVisibility());
		reply("[{'nameChinese':'值机柜台 D01','flightType':'I'},{'nameChinese':'检验检疫','flightType':'I'}]");
		assertEquals("未分配", text(R.id.guide_flow_international, R.id.boarding_port));
	}

	/** Steps hidden for a flight whose checkpoints have no names show again for the next flight. */
	@Test
	public void hiddenStepsShowForTheNextFlight() throws Exception {
		search("CA1701");
		// An empty name hides the check-in step; only visibility is checked, not the text.
		reply("[{'nameChinese':''},{'nameChinese':'安检通道'},{'nameChinese':'登机口 B15'}]");
		assertEquals(View.GONE, shown(R.id.guide_flow_domestic, R.id.checkin_port));
		// Searching again resets the hidden step before any new reply arrives.
		search("CA1701");
		assertEquals(View.VISIBLE, shown(R.id.guide_flow_domestic, R.id.checkin_port));

		String none = "{'nameChinese':'','flightType':'I'}";
		// Six nameless international checkpoints hide every step of the international panel. The
		// reply is handed to the last CA1701 search, so the KE168 search afterwards has to restore
		// every hidden step.
		reply("[" + none + "," + none + "," + none + "," + none + "," + none + "," + none + "]");
		search("KE168");
		for (int id : new int[] { R.id.checkin_port, R.id.jianyi_check, R.id.haiguan_check, R.id.bianfang_check, R.id.wait_boarding })
			assertEquals(View.VISIBLE, shown(R.id.guide_flow_international, id));
	}

	@Test
	public void anUnknownFlightShowsNoSteps() throws Exception {
		search("ZZ0000");

		// The "not found" dialog comes up and the whole step panel is hidden, so no step of an
		// earlier state stays on screen.
		assertEquals("没有查询到相关航班", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.GONE, guide.findViewById(R.id.guide_flow).getVisibility());
	}
}
