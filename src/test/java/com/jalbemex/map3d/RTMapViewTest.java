/*
 * Robolectric tests that call AppDriver.startServer, open MapActivity and drive its RTMapView
 * through MapDriver. Each test begins on the building and floor F3 that openMap loads. The tests
 * cover floors, taps, category search, route planning and drawing, tile decoding, markers, the
 * compass, camera moves and the tile cache. Floor changes and camera moves are followed by idle or
 * pass, so tiles and animations have finished before any state is read.
 */
package com.jalbemex.map3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.jalbemex.map3d.decoder.RTileDecoder;
import com.jalbemex.map3d.layer.SecondaryRouteLayer;
import com.jalbemex.map3d.layer.PinLayer;
import com.jalbemex.map3d.layer.PoiLayer;
import com.jalbemex.map3d.layer.build.IndoorPoi;
import com.jalbemex.map3d.layer.build.ModelOverlay;
import com.jalbemex.map3d.layer.label.LabelItem;
import com.jalbemex.map3d.layer.location.Compass;
import com.jalbemex.map3d.network.IndoorRoutePlanTool;
import com.jalbemex.map3d.vmap.NavigatePoint;
import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.map.activity.MapActivity;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapElement;
import org.oscim.core.MapPosition;
import org.oscim.core.Tile;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.tiling.ITileDataSink;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** The indoor map's jobs through the RTMapView that MapActivity inflates, against the indoor map server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RTMapViewTest {
	/**
	 * The building id the initial view is expected to show; showsFloorFromItsTiles and the centre
	 * report check it.
	 */
	private static final String BUILDING = "862700010070100002";
	private MapActivity activity;
	private RTMapView map;

	@Before
	public void openMap() throws Exception {
		// Started before launch, and idle waits for the map to settle, so each test begins with
		// F3's tiles and labels in place.
		AppDriver.startServer();
		activity = AppDriver.launch(MapActivity.class, null);
		map = (RTMapView) activity.findViewById(R.id.map_view);
		MapDriver.idle();
	}

	/** The labels shown, each checked to be a POI of the given floor as its tile tells (uuid F#). */
	private List<LabelItem> labelsOf(String floor) throws Exception {
		// getActivedFloor holds the floor in lower case, so F3 is compared as f3. Each label's
		// floor is checked with its title as the failure message.
		assertEquals(floor.toLowerCase(), map.getCurrentBuildingInfo().getActivedFloor());
		List<LabelItem> labels = MapDriver.labels(map);
		assertFalse(labels.isEmpty());
		for (LabelItem label : labels) {
			assertEquals(label.getPoi().getTitle(), floor, label.getPoi().getFloor());
		}
		return labels;
	}

	private GeoPoint center() {
		// Rebuilds the centre as a GeoPoint so the tests can compare it with POI points.
		Position p = map.getMapCenter();
		return new GeoPoint(p.getLatitude(), p.getLongitude());
	}

	private MapPosition position() {
		// Fills a fresh MapPosition from the viewport, giving the zoom, tilt and bearing at that
		// moment.
		MapPosition pos = new MapPosition();
		map.map().viewport().getMapPosition(pos);
		return pos;
	}

	@Test
	public void showsFloorFromItsTiles() throws Exception {
		assertEquals(BUILDING, map.getCurrentBuildingInfo().getBuildId());
		labelsOf("F3");
	}

	@Test
	public void switchesFloorUpDownAndByName() throws Exception {
		// From F3, one step up reaches F4, the top floor, so a further upstairs returns false; two
		// steps down then reach F2.
		assertTrue(map.upstairs());
		MapDriver.idle();
		labelsOf("F4");
		assertFalse(map.upstairs());
		assertTrue(map.downstairs());
		MapDriver.idle();
		assertTrue(map.downstairs());
		MapDriver.idle();
		labelsOf("F2");
		assertTrue(map.changeFloor("F1"));
		MapDriver.idle();
		labelsOf("F1");
		// F1 is the lowest floor and F9 does not exist, so both calls return false.
		assertFalse(map.downstairs());
		assertFalse(map.changeFloor("F9"));
	}

	/** A floor left while its tile downloads must not cache that tile as the next floor's. */
	@Test
	public void floorLeftWhileItsTilesLoadKeepsThemOutOfTheNextFloor() throws Exception {
		// The cache is emptied, so F2 and F1 must download again. The two downstairs calls run
		// back to back with no idle, so F2 is left while its tiles load. labelsOf then checks that
		// every F1 label names F1.
		map.clearCache();
		assertTrue(map.downstairs());
		assertTrue(map.downstairs());
		MapDriver.idle();
		map.changeFloor("F2");
		MapDriver.idle();
		map.changeFloor("F1");
		MapDriver.idle();
		labelsOf("F1");
	}

	@Test
	public void tapOnPoiLabelOpensItsBubbleAndLongPressTheQuickSearch() throws Exception {
		// Zooming to 17 on the first F3 label's POI puts it on screen, and the tap lands 10 pixels
		// above its point.
		IndoorPoi poi = labelsOf("F3").get(0).getPoi();
		map.zoomTo(poi.getPoint().getLatitude(), poi.getPoint().getLongitude(), 17);
		MapDriver.idle();
		float[] xy = MapDriver.screen(map, poi.getPoint());
		xy[1] -= 10;

		// A 50 ms touch is a tap, which adds the bubble as the view's second child.
		MapDriver.touch(map, xy, 50);
		assertEquals(2, map.getChildCount());
		View bubble = map.getChildAt(1);
		assertEquals(poi.getTitle(), ((TextView) bubble.findViewById(R.id.map_bubbleTitle)).getText().toString());
		assertAnchoredAt(bubble, MapDriver.screen(map, poi.getPoint()));

		// Held for 1000 ms, the same touch becomes a long press and shows the category search
		// panel.
		MapDriver.touch(map, xy, 1000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.map_category_search).getVisibility());

		// Moving the camera slightly must move the bubble along with its POI point.
		map.zoomTo(poi.getPoint().getLatitude() + 0.0001, poi.getPoint().getLongitude(), 17);
		MapDriver.idle();
		assertAnchoredAt(bubble, MapDriver.screen(map, poi.getPoint()));
	}

	private static void assertAnchoredAt(View bubble, float[] xy) {
		// Within one pixel, the bubble's horizontal middle sits on x and its bottom edge on y.
		assertEquals(xy[0], (bubble.getLeft() + bubble.getRight()) / 2f, 1);
		assertEquals(xy[1], bubble.getBottom(), 1);
	}

	@Test
	public void categorySearchSelectsAndShowsTheResultsOfTheFloor() throws Exception {
		// Clicking the wash category, then letting 1000 ms pass for the camera move, must leave
		// the map at zoom 18 next to a 卫生间 label.
		activity.findViewById(R.id.map_categray_wash).performClick();
		MapDriver.idle();
		MapDriver.pass(1000);

		assertEquals(18, position().getZoomLevel());
		double nearest = Double.MAX_VALUE;
		for (LabelItem label : labelsOf("F3")) {
			if (label.getPoi().getTitle().equals("卫生间")) {
				// nearest keeps the smallest value b() returns for a 卫生间 label's point and the
				// centre, and it must end below 1.
				nearest = Math.min(nearest, label.getPoi().getPoint().b(center()));
			}
		}
		assertTrue("centre " + nearest + " m from a toilet label", nearest < 1);
		// The search must leave two markers on the POI layer.
		assertEquals(2, MapDriver.markers(MapDriver.layer(map, PoiLayer.class)).size());
	}

	@Test
	public void plansRouteThroughWaypointWithDirectionsAndLength() throws Exception {
		List<LabelItem> f3 = labelsOf("F3");
		// Start and stop are the first two F3 labels. The waypoint is read from F1's labels, and
		// then the map returns to F3 before planning.
		IndoorPoi start = f3.get(0).getPoi(), stop = f3.get(1).getPoi();
		map.changeFloor("F1");
		MapDriver.idle();
		IndoorPoi via = labelsOf("F1").get(0).getPoi();
		map.changeFloor("F3");
		MapDriver.idle();

		final List<NavigatePoint> points = new ArrayList<NavigatePoint>();
		final float[] length = { -1 };
		// The callback records the points and the total length; a failed plan throws, which fails
		// the test.
		map.setOnRouteCallback(new RTMapView.OnRouteCallback() {
			@Override
			public boolean onRouteFinished(ArrayList<NavigatePoint> result, float total) {
				points.addAll(result);
				length[0] = total;
				return false;
			}

			@Override
			public boolean onRouteFailed(String error) {
				throw new AssertionError(error);
			}
		});
		IndoorRoutePlanTool tool = new IndoorRoutePlanTool(map);
		tool.setIndoorMapInfo(map.getCurrentBuildingInfo());
		tool.setStart(start);
		tool.setStop(stop);
		ArrayList<IndoorPoi> waypoints = new ArrayList<IndoorPoi>();
		waypoints.add(via);
		tool.setPois(waypoints);
		tool.startPlan();
		MapDriver.idle();
		MapDriver.pass(1000);

		NavigatePoint first = points.get(0), last = points.get(points.size() - 1);
		assertEquals("起点", first.getName());
		assertTrue(first.getMessageDistance(), first.getMessageDistance().startsWith("从起点直行约"));
		assertEquals("终点", last.getName());
		float walked = 0;
		boolean passed = false, turned = false, arrives = false;
		for (int i = 0; i < points.size(); i++) {
			NavigatePoint p = points.get(i);
			// The waypoint must appear by its title on F1 with type 3, at least one point must
			// turn left or right, and one distance message must end at the destination.
			passed |= p.getName().equals(via.getTitle()) && p.getFloor().equals("F1") && p.getType() == 3;
			turned |= "左转".equals(p.getMessageTurn()) || "右转".equals(p.getMessageTurn());
			arrives |= p.getMessageDistance() != null && p.getMessageDistance().endsWith("米,到达终点。");
			// Each point must survive a Parcel round trip with its messages, distance and key
			// index unchanged.
			NavigatePoint sent = parcelled(p);
			assertEquals(p.getMessageDistance(), sent.getMessageDistance());
			assertEquals(p.getMessageTurn(), sent.getMessageTurn());
			assertEquals(p.getDistance(), sent.getDistance(), 0);
			assertEquals(p.getKeyIndex(), sent.getKeyIndex());
			// Only steps between two points on the same floor add to walked, so a floor change
			// adds nothing; the sum must match the reported length within 1.
			if (i > 0 && points.get(i - 1).getFloor().equals(p.getFloor())) {
				walked += Math.hypot(p.getX() - points.get(i - 1).getX(), p.getY() - points.get(i - 1).getY());
			}
		}
		assertTrue(passed);
		assertTrue(turned);
		assertTrue(arrives);
		assertEquals(walked, length[0], 1);

		List<String> floors = new ArrayList<String>();
		for (IndoorRoutePlanTool.Route route : map.getRouteLayer().getRoutes()) {
			floors.add(route.getName());
		}
		// The drawn routes must start on F3 and include the waypoint's floor F1, and the camera
		// must end at zoom 19 close to the start.
		assertEquals("F3", floors.get(0));
		assertTrue(floors.toString(), floors.contains("F1"));
		assertEquals(19, position().getZoomLevel());
		assertTrue(start.getPoint().b(center()) < 2);
	}

	private static NavigatePoint parcelled(NavigatePoint point) {
		Parcel parcel = Parcel.obtain();
		point.writeToParcel(parcel, 0);
		// Rewinds to the start of the written data; without this, createFromParcel would read from
		// the end.
		parcel.setDataPosition(0);
		return NavigatePoint.CREATOR.createFromParcel(parcel);
	}

	/** A plan or floor with one stretch on the floor leaves no second stretch of the last plan or floor drawn. */
	@Test
	public void routeOfOneStretchOnTheFloorClearsTheSecondLayer() throws Exception {
		// Three hand-made stretches, one on F1 and two on F3, let the test check the secondary
		// layer directly. On F3 it holds the second F3 stretch; after moving to F1 and resetting
		// it is empty. A new plan with a single F3 stretch then leaves it empty.
		GeoPoint c = center();
		IndoorRoutePlanTool.Route f1 = route("F1", c, 0), f3 = route("F3", c, 1), f3b = route("F3", c, 2);
		map.getRouteLayer().onRoutePlanFinished(new ArrayList<IndoorRoutePlanTool.Route>(Arrays.asList(f1, f3, f3b)));
		assertEquals(f3b.getPoints(), field(map.getSecondaryRouteLayer(), SecondaryRouteLayer.class, "points"));
		map.changeFloor("F1");
		map.getRouteLayer().resetPath();
		assertEquals(new ArrayList<GeoPoint>(), field(map.getSecondaryRouteLayer(), SecondaryRouteLayer.class, "points"));
		map.changeFloor("F3");
		map.getRouteLayer().resetPath();
		map.getRouteLayer().onRoutePlanFinished(new ArrayList<IndoorRoutePlanTool.Route>(Arrays.asList(f3)));
		assertEquals(new ArrayList<GeoPoint>(), field(map.getSecondaryRouteLayer(), SecondaryRouteLayer.class, "points"));
		MapDriver.idle();
	}

	private static IndoorRoutePlanTool.Route route(String floor, GeoPoint from, int n) {
		IndoorRoutePlanTool.Route route = new IndoorRoutePlanTool.Route(floor);
		// Each stretch is a short west-to-east segment, moved north by n times 0.0001 degrees so
		// the three do not overlap.
		route.addPoint(new GeoPoint(from.getLatitude() + n * 0.0001, from.getLongitude()));
		route.addPoint(new GeoPoint(from.getLatitude() + n * 0.0001, from.getLongitude() + 0.0001));
		return route;
	}

	private static Object field(Object owner, Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The model overlay's worker, run here, copes with no points and shapes only the part of a path inside its clip box. */
	@Test
	public void modelOverlayShapesNoPointsAndTheVisiblePartOfAPath() throws Exception {
		// The worker runs on the test thread, first on a fresh overlay with no points, and it must
		// not throw.
		final GeoPoint c = center();
		((Runnable) field(new ModelOverlay(map.map(), 17), ModelOverlay.class, "worker")).run();
		ModelOverlay path = new ModelOverlay(map.map(), 17) {
			{
				// The first point lies a whole degree north, far off the view, and the other two
				// are near the centre. dirty is set before the worker runs, and the test then
				// expects 2 in b[0] of the built element.
				points.add(new GeoPoint(c.getLatitude() + 1, c.getLongitude()));
				points.add(new GeoPoint(c.getLatitude() + 0.0001, c.getLongitude()));
				points.add(new GeoPoint(c.getLatitude() + 0.0002, c.getLongitude()));
				dirty = true;
			}
		};
		((Runnable) field(path, ModelOverlay.class, "worker")).run();
		assertEquals(2, ((MapElement) field(path, ModelOverlay.class, "element")).b[0]);
	}

	/** CSV tile rows: a point without coordinates and a polygon with two bad pairs. */
	@Test
	public void csvTileRowsWithoutCoordinatesOrWithBadPairsDecode() throws Exception {
		final List<ITileDataSink.QueryResult> results = new ArrayList<ITileDataSink.QueryResult>();
		ITileDataSink sink = new ITileDataSink() {
			@Override
			public void process(MapElement element) {
			}

			@Override
			public void completed(QueryResult result) {
				results.add(result);
			}
		};
		// Row one is a POINT EMPTY geometry. Row two is a quoted polygon, so its commas stay in
		// one field, and it holds the pairs x and y, which are not numbers.
		String csv = "POINT EMPTY,1,,,,F3\n\"POLYGON ((120.43 30.23, 120.44 30.23, 120.44 30.24, x, y, 120.43 30.23))\",8,,,,F3\n";
		assertTrue(new RTileDecoder(null).decode(new Tile(109383, 53974, (byte) 17), sink, new ByteArrayInputStream(csv.getBytes("UTF-8"))));
		// Decoding must return true and report a single SUCCESS to the sink despite both rows.
		assertEquals(Arrays.asList(ITileDataSink.QueryResult.SUCCESS), results);
	}

	@Test
	public void pinBlinksAndMarkersShowOnTheirFloor() throws Exception {
		PinLayer<?> pins = MapDriver.layer(map, PinLayer.class);
		GeoPoint here = center();
		ArrayList<GeoPoint> pinned = new ArrayList<GeoPoint>();
		pinned.add(here);
		pins.setGeoPoints(pinned);
		MapDriver.idle();
		// The test records the marker's c() symbol and checks that the marker sits at the centre.
		// After 400 ms it expects c() to be a different object.
		MarkerSymbol small = MapDriver.markers(pins).get(0).c();
		assertEquals(here, MapDriver.markers(pins).get(0).b());
		MapDriver.pass(400);
		assertNotSame(small, MapDriver.markers(pins).get(0).c());
		pins.removeAllItems();
		assertTrue(MapDriver.markers(pins).isEmpty());

		PoiLayer<?> markers = MapDriver.layer(map, PoiLayer.class);
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		markers.addPoi(bitmap, here);
		NavigatePoint below = new NavigatePoint("1", 100, 45, "起点", "F1", "", 3);
		markers.addPoi(bitmap, below);
		// Only the marker at the centre is on the current floor, F3. The F1 navigate point joins
		// after the map moves to F1 and resetNavigatePoint runs.
		assertEquals(1, MapDriver.markers(markers).size());
		map.changeFloor("F1");
		markers.resetNavigatePoint();
		assertEquals(2, MapDriver.markers(markers).size());
		assertEquals(0, below.toGeopoint(map.map()).b(MapDriver.markers(markers).get(1).b()), 0.01);
		markers.removeAllPoi();
		assertTrue(MapDriver.markers(markers).isEmpty());
	}

	@Test
	public void compassTurnsAndTiltsTheMapByMode() throws Exception {
		// An orientation sensor made by ShadowSensor is registered, so events can be sent to the
		// compass's listener.
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		sensors.addSensor(orientation);
		Compass compass = MapDriver.layer(map, Compass.class);
		View arrow = activity.findViewById(R.id.compass);

		arrow.performClick();
		assertEquals(Compass.Mode.C2D, compass.getMode());
		// Orientation values are azimuth, pitch and roll. In C2D the map takes the azimuth 90 as
		// its bearing and stays flat, while the arrow turns the other way, to -90.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 90, -30, 0 }).build());
		MapDriver.idle();
		assertEquals(90, position().bearing, 0);
		assertEquals(0, position().tilt, 0);
		assertEquals(-90, arrow.getRotation(), 0);

		arrow.performClick();
		assertEquals(Compass.Mode.C3D, compass.getMode());
		// In C3D the azimuth 120 becomes the bearing, and the map tilts by 30, the size of the
		// pitch -30.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 120, -30, 0 }).build());
		MapDriver.idle();
		assertEquals(120, position().bearing, 0);
		assertEquals(30, position().tilt, 0);

		arrow.performClick();
		assertEquals(Compass.Mode.OFF, compass.getMode());
		// The third click turns the compass off and unregisters it from the sensor manager.
		assertFalse(sensors.hasListener(compass));
	}

	@Test
	public void zoomsAndAnimatesTheCameraAndReportsTheCentre() throws Exception {
		map.zoomTo(30.2352, 120.4315, 17);
		MapDriver.idle();
		Position at = map.getMapCenter();
		assertEquals(30.2352, at.getLatitude(), 1e-9);
		assertEquals(120.4315, at.getLongitude(), 1e-9);
		// After zoomTo, the reported Position has getFloor equal to the zoom 17 passed in, the
		// building id as its label and the floor name F3 as its code.
		assertEquals(17, at.getFloor());
		assertEquals(BUILDING, at.getLabel());
		assertEquals("F3", at.getCode());

		GeoPoint from = center(), to = new GeoPoint(30.2372, 120.4335);
		// The later assertions show the arguments after the point are tilt 45, bearing 30, zoom 16
		// and a 1000 ms duration. Halfway through, the centre must be more than 10 from both ends,
		// so the move is gradual.
		map.animateTo(to.getLatitude(), to.getLongitude(), 45, 30, 16, 1000);
		MapDriver.pass(500);
		double halfway = from.b(center());
		assertTrue(halfway > 10 && halfway < from.b(to) - 10);
		MapDriver.pass(500);
		at = map.getMapCenter();
		assertEquals(to.getLatitude(), at.getLatitude(), 1e-9);
		assertEquals(to.getLongitude(), at.getLongitude(), 1e-9);
		assertEquals(16, position().getZoomLevel());
		assertEquals(45, position().tilt, 0);
		assertEquals(30, position().bearing, 0);

		// At zoom 12 no building is active, so the label is empty and the building info is null.
		map.zoomTo(30.2352, 120.4315, 12);
		MapDriver.idle();
		assertEquals("", map.getMapCenter().getLabel());
		assertNull(map.getCurrentBuildingInfo());
	}

	@Test
	public void clearCacheFromTheMenuCountsTheCachedTiles() throws Exception {
		// A menu item titled ClearCache goes to onOptionsItemSelected, and the toast must report
		// at least one cleared tile.
		activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, 2, 0, 0, "ClearCache"));
		String cleared = ShadowToast.getTextOfLatestToast();
		assertNotNull(cleared);
		assertTrue(cleared, cleared.matches("清除[1-9][0-9]*个缓存."));
		// A second clear finds nothing. Going upstairs loads F4's tiles back into the cache, so
		// the next clear counts them.
		assertEquals(0, map.clearCache());

		map.upstairs();
		MapDriver.idle();
		labelsOf("F4");
		assertTrue(map.clearCache() > 0);
	}
}
