/*
 * Robolectric tests of the indoor map screen. Each test reaches the screen from Home as a user
 * would, then drives floors, search, routes, the long-press panel and the compass. open() stores
 * the screen and its map view in the fields every helper reads, and waits for the opening floor's
 * labels, so each test calls it first. Map work runs on tile loader threads and on timed
 * animations. Steps are therefore followed by MapScreens.waitFor, which polls until the loaders
 * are idle and a condition holds, or by advance, which runs the main looper's clock forward.
 */
package com.talrobex.aps.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.layers.Layer;
import org.oscim.layers.marker.MarkerItem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.widget.SearchView;
import com.jalbemex.map3d.RTMapView;
import com.jalbemex.map3d.layer.PinLayer;
import com.jalbemex.map3d.layer.PoiLayer;
import com.jalbemex.map3d.layer.build.IndoorPoi;
import com.jalbemex.map3d.layer.label.LabelItem;
import com.jalbemex.map3d.layer.location.Compass;
import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.main.activity.HomeActivity;
import com.talrobex.aps.main.data.HomeMenuItem;
import com.talrobex.aps.map.activity.MapActivity;

/** The indoor map screen, reached from Home's tile, its sliding menu and a bottom tab. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
	/**
	 * Set by open() and read by every helper below; null until then.
	 */
	private MapActivity map;
	private RTMapView view;

	private void open(Object screen) throws Exception {
		map = (MapActivity) screen;
		view = (RTMapView) map.findViewById(R.id.map_view);
		// F3 is the floor the screen opens on.
		waitForFloor("F3");
	}

	/** Waits until the labels show POIs of the given floor. */
	private void waitForFloor(final String floor) throws Exception {
		MapScreens.waitFor(() -> {
			// The wait ends once any shown label belongs to the floor; right after a switch to F2,
			// F3's labels still leave it waiting.
			for (IndoorPoi poi : labels()) {
				if (floor.equals(poi.floor)) {
					return true;
				}
			}
			return false;
		});
	}

	private List<IndoorPoi> labels() throws Exception {
		List<IndoorPoi> pois = new ArrayList<IndoorPoi>();
		// Every marker on the POI layer is taken to be a LabelItem, and its POI is collected.
		for (MarkerItem item : MapScreens.markers(view.getPoiLayer())) {
			pois.add(((LabelItem) item).getPoi());
		}
		return pois;
	}

	private IndoorPoi label(String title) throws Exception {
		for (IndoorPoi poi : labels()) {
			if (poi.getTitle().equals(title)) {
				return poi;
			}
		}
		// Null while the label isn't drawn yet, which the waitFor lambdas poll for.
		return null;
	}

	@SuppressWarnings("unchecked")
	private <L extends Layer> L layer(Class<L> type) {
		// Returns the first layer of that class in the map's layer order, or null when there is
		// none.
		for (Layer layer : view.map().layers()) {
			if (type.isInstance(layer)) {
				return (L) layer;
			}
		}
		return null;
	}

	private String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	private void assertCentredOn(GeoPoint p, int zoom) {
		// Compares the zoom exactly, and the point's latitude and longitude within 1e-6, with
		// values read from the map's current MapPosition.
		MapPosition pos = view.map().h();
		assertEquals(zoom, pos.getZoomLevel());
		assertEquals(p.getLatitude(), pos.d(), 1e-6);
		assertEquals(p.getLongitude(), pos.e(), 1e-6);
	}

	private void assertMarks(int... visible) {
		int[] marks = { R.id.map_f1_mark, R.id.map_f2_mark, R.id.map_f3_mark, R.id.map_f4_mark };
		// Floor numbers are 1-based. assertMarks(2, 3) expects the F2 and F3 marks VISIBLE and F1
		// and F4 INVISIBLE; with no arguments, all four must be hidden.
		for (int i = 0; i < marks.length; i++) {
			boolean shown = false;
			for (int floor : visible) {
				shown |= floor == i + 1;
			}
			assertEquals("F" + (i + 1), shown ? View.VISIBLE : View.INVISIBLE, map.findViewById(marks[i]).getVisibility());
		}
	}

	private View searchView() {
		RoboMenu menu = new RoboMenu(map);
		// The activity fills a fresh RoboMenu as it would its options panel; item 1's action view
		// holds the search widget as its first child.
		map.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return ((ViewGroup) menu.findItem(1).getActionView()).getChildAt(0);
	}

	@Test
	public void opensOnTheBuildingWithItsFloors() throws Exception {
		open(MapScreens.fromHomeTile(HomeMenuItem.NAVIGATION));

		assertEquals("室内导航", text(R.id.text_title));
		assertEquals("演示建筑", text(R.id.tips));
		assertTrue(map.findViewById(R.id.map_f3).isSelected());
		assertFalse(map.findViewById(R.id.map_f4).isSelected());
		assertMarks();
		ActionBar bar = map.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
		// The bar's list holds the four floors, 0-based, so index 2 is F3.
		assertEquals(4, bar.getNavigationItemCount());
		assertEquals(2, bar.getSelectedNavigationIndex());
		assertTrue(searchView() instanceof SearchView);
	}

	@Test
	public void switchesFloorFromTheButtonsAndTheBarList() throws Exception {
		HomeActivity home = AppDriver.launch(HomeActivity.class, null);
		home.getSlidingMenu().toggle();
		// Item 2 of the sliding menu is the map entry, matching the order MenusTest checks.
		shadowOf((ListView) home.findViewById(android.R.id.list)).performItemClick(2);
		open(AppDriver.follow(home));

		map.findViewById(R.id.map_f2).performClick();
		waitForFloor("F2");
		assertTrue(map.findViewById(R.id.map_f2).isSelected());
		assertFalse(map.findViewById(R.id.map_f3).isSelected());
		// F2 is list index 1, so the floor buttons and the bar list stay in step.
		assertEquals(1, map.getSupportActionBar().getSelectedNavigationIndex());

		map.getSupportActionBar().setSelectedNavigationItem(3);
		waitForFloor("F4");
		// The building reports the active floor id in lower case.
		assertEquals("f4", view.getCurrentBuildingInfo().getActivedFloor());
	}

	@Test
	public void searchesFromTheTitleBoxTheCategoriesAndTheSearchView() throws Exception {
		AppDriver.startServer();
		android.app.Activity flights = MapScreens.fromHomeTile(HomeMenuItem.FLIGHT);
		// Tab 4 opens the map from a screen other than Home.
		flights.findViewById(R.id.bottom_tab_btn4).performClick();
		open(AppDriver.follow(flights));
		PoiLayer<?> results = layer(PoiLayer.class);

		// Opens a search box in the title bar. The query runs on the IME search action, and 1100
		// ms lets both the search and the camera move finish.
		map.findViewById(R.id.btn_top_right).performClick();
		EditText keyword = (EditText) map.findViewById(R.id.map_title_middle);
		keyword.setText("安检");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		MapScreens.advance(1100);
		assertFalse(MapScreens.markers(results).isEmpty());
		// The camera moves to the first result at zoom 18.
		assertCentredOn(MapScreens.markers(results).get(0).b(), 18);
		MapScreens.waitFor(() -> label("安检通道") != null);

		// a second bar searches from its own box
		GeoPoint checks = MapScreens.markers(results).get(0).b();
		map.findViewById(R.id.btn_top_right).performClick();
		ViewGroup title = (ViewGroup) map.findViewById(R.id.title);
		// Each click adds another title bar, and the new box is in its last child, so this query
		// uses that box and not the first one.
		keyword = (EditText) title.getChildAt(title.getChildCount() - 1).findViewById(R.id.map_title_middle);
		keyword.setText("问询");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		MapScreens.advance(1100);
		GeoPoint desk = MapScreens.markers(results).get(0).b();
		// The second query must replace the results and not leave the first query's result in
		// front.
		assertFalse(checks.getLatitude() == desk.getLatitude() && checks.getLongitude() == desk.getLongitude());

		map.findViewById(R.id.map_categray_wash).performClick();
		MapScreens.advance(1100);
		// The category button runs its own search, which finds two results here.
		assertEquals(2, MapScreens.markers(results).size());
		assertCentredOn(MapScreens.markers(results).get(0).b(), 18);

		((SearchView) searchView()).setQuery("问询", true);
		MapScreens.advance(1100);
		assertEquals(2, MapScreens.markers(results).size());
		assertCentredOn(MapScreens.markers(results).get(0).b(), 18);
		MapScreens.waitFor(() -> label("出发问询台") != null);
	}

	@Test
	public void plansARouteBetweenTappedPoisAndDeletesIt() throws Exception {
		open(MapScreens.fromHomeTile(HomeMenuItem.NAVIGATION));
		map.findViewById(R.id.btn_top_right).performClick();
		EditText keyword = (EditText) map.findViewById(R.id.map_title_middle);
		keyword.setText("安检");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		MapScreens.advance(1100);
		MapScreens.waitFor(() -> label("安检通道") != null);

		// Taps at the label's screen position; the bubble then appears as the map view's second
		// child.
		MapScreens.tap(view, MapScreens.onScreen(view, label("安检通道").geoPoint));
		View bubble = view.getChildAt(1);
		assertEquals("安检通道", ((TextView) bubble.findViewById(R.id.map_bubbleTitle)).getText().toString());
		// The bubble's left button sets the route start; later, on F2, its right button sets the
		// end.
		bubble.findViewById(R.id.map_but_lift).performClick();
		assertEquals("安检通道", text(R.id.map_route_start));
		map.findViewById(R.id.map_f2).performClick();
		waitForFloor("F2");
		MapScreens.tap(view, MapScreens.onScreen(view, label("服饰店").geoPoint));
		view.getChildAt(1).findViewById(R.id.map_but_right).performClick();
		assertEquals("服饰店", text(R.id.map_route_end));

		map.findViewById(R.id.map_route_search).performClick();
		// 400 ms lets the route search finish and its panel appear.
		MapScreens.advance(400);
		// The route spans F2 and F3, so only their floor marks show.
		assertMarks(2, 3);
		assertEquals(View.VISIBLE, map.findViewById(R.id.map_route_desc_panel_container).getVisibility());
		assertEquals("安检通道", text(R.id.map_route_descs_begin));
		assertEquals("服饰店", text(R.id.map_route_descs_end));
		// The total must read under one kilometre, with two decimals.
		assertTrue(text(R.id.map_route_descs_total).matches("全程约0\\.\\d\\d公里"));
		ListView rows = (ListView) map.findViewById(R.id.map_route_descs_list);
		assertTrue(rows.getCount() > 1);
		assertTrue(((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString().startsWith("从起点直行约"));
		assertNotNull(view.getRouteLayer().getRoutes());

		// Clicking the first step goes to its floor and drops one pin at the start, within 2e-5 of
		// the label's latitude.
		shadowOf(rows).performItemClick(0);
		waitForFloor("F3");
		assertTrue(map.findViewById(R.id.map_f3).isSelected());
		List<MarkerItem> pin = MapScreens.markers(layer(PinLayer.class));
		assertEquals(1, pin.size());
		assertEquals(label("安检通道").geoPoint.getLatitude(), pin.get(0).b().getLatitude(), 2e-5);

		// Delete clears the route, the pin, the floor marks and the start field, and hides the
		// panel.
		map.findViewById(R.id.map_routedesc_delete).performClick();
		MapScreens.advance(400);
		assertMarks();
		assertNull(view.getRouteLayer().getRoutes());
		assertTrue(MapScreens.markers(layer(PinLayer.class)).isEmpty());
		assertEquals("设为起点", text(R.id.map_route_start));
		assertEquals(View.GONE, map.findViewById(R.id.map_route_desc_panel_container).getVisibility());
	}

	@Test
	public void longPressPanelBuildingMenuCompassAndClearCache() throws Exception {
		open(MapScreens.fromHomeTile(HomeMenuItem.NAVIGATION));
		View categories = map.findViewById(R.id.map_category_search);
		MapScreens.longPress(view, new float[] { view.getWidth() / 2f, view.getHeight() / 2f });
		assertEquals(View.VISIBLE, categories.getVisibility());
		// The panel hides by itself within 6 s of map time.
		MapScreens.advance(6000);
		assertEquals(View.GONE, categories.getVisibility());

		map.findViewById(R.id.tips).performLongClick();
		// Long-clicking the building name lists the buildings to choose from; there is one here.
		ListView buildings = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(1, buildings.getCount());
		shadowOf(buildings).performItemClick(0);
		MapScreens.advance(1100);
		// Choosing a building centres on the middle of its envelope at zoom 17.
		assertCentredOn(view.getCurrentBuildingInfo().getEnvelope().getCenterPoint(), 17);

		SensorManager sensors = (SensorManager) map.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// An orientation sensor is registered with the shadow before the compass is switched on,
		// so the compass has a sensor to listen to.
		shadowOf(sensors).addSensor(orientation);
		View arrow = map.findViewById(R.id.compass);
		Compass compass = layer(Compass.class);
		arrow.performClick();
		assertEquals(Compass.Mode.C2D, compass.getMode());
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 90, -30, 0 }).build());
		// At azimuth 90 the arrow turns to -90 while the map's bearing becomes 90.
		assertEquals(-90f, arrow.getRotation(), 0.01);
		assertEquals(90f, view.map().h().bearing, 0.01);
		// Clicks cycle the modes C2D, C3D and OFF; OFF also removes the compass as a sensor
		// listener.
		arrow.performClick();
		assertEquals(Compass.Mode.C3D, compass.getMode());
		arrow.performClick();
		assertEquals(Compass.Mode.OFF, compass.getMode());
		assertFalse(shadowOf(sensors).hasListener(compass));

		shadowOf(map).clickMenuItem(2);
		// Menu item 2 clears the cache; the regex requires a count of at least 1 in the toast.
		assertTrue(ShadowToast.getTextOfLatestToast().matches("清除[1-9]\\d*个缓存."));
	}
}
