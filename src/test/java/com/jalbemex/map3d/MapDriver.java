/*
 * Test helpers that drive a map on the Robolectric main looper and wait for its background
 * threads. idle settles the app and repeats until the named loader threads are waiting and the
 * looper is empty. pass and touch advance the looper clock before settling. markers copies a
 * renderer's private list by reflection; layer, labels and screen find layers, POI labels and the
 * screen points of geo points.
 */
package com.jalbemex.map3d;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jalbemex.map3d.layer.label.LabelItem;
import com.talrobex.aps.AppDriver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.oscim.core.GeoPoint;
import org.oscim.core.Point;
import org.oscim.layers.Layer;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerRenderer;
import org.robolectric.shadows.ShadowLooper;

/** Runs an RTMapView's map until its tile loaders, workers and the main looper are idle; reads its markers and touches it. */
final class MapDriver {
	private MapDriver() {
	}

	static void idle() throws InterruptedException {
		// At most 1000 rounds with 10 ms sleeps, about ten seconds of sleeping, before the test
		// fails.
		for (int i = 0; i < 1000; i++) {
			AppDriver.settle();
			if (backgroundIdle() && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("map did not settle");
	}

	/** Lets ms of (fake) time pass, e.g. for an animation, then settles. */
	static void pass(long ms) throws InterruptedException {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		idle();
	}

	private static boolean backgroundIdle() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String name = t.getName();
			// Only a thread parked in WAITING counts as idle; RUNNABLE, BLOCKED or TIMED_WAITING
			// means work may still be running.
			if ((name.equals("TileLoader") || name.equals("SimpleWorker")) && t.getState() != Thread.State.WAITING) {
				return false;
			}
		}
		return true;
	}

	/** The markers a marker layer hands to its renderer. */
	@SuppressWarnings("unchecked")
	static List<MarkerItem> markers(Layer layer) throws Exception {
		Field items = MarkerRenderer.class.getDeclaredField("items");
		items.setAccessible(true);
		// Copied while holding the renderer's monitor, and copied so that later changes to the
		// renderer's list do not reach the caller.
		synchronized (layer.getRenderer()) {
			return new ArrayList<MarkerItem>((List<MarkerItem>) items.get(layer.getRenderer()));
		}
	}

	@SuppressWarnings("unchecked")
	static <L extends Layer> L layer(RTMapView view, Class<L> cls) {
		// Returns the first layer of the class in the map's layer order.
		for (Layer layer : view.map().layers()) {
			if (cls.isInstance(layer)) {
				return (L) layer;
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	static List<LabelItem> labels(RTMapView view) throws Exception {
		List<LabelItem> labels = new ArrayList<LabelItem>();
		for (MarkerItem item : markers(view.getPoiLayer())) {
			// Every marker of the POI layer is expected to be a LabelItem; any other marker throws
			// ClassCastException.
			labels.add((LabelItem) item);
		}
		return labels;
	}

	/** The point on the view where geoPoint is shown. */
	static float[] screen(RTMapView view, GeoPoint geoPoint) {
		Point p = new Point();
		view.map().viewport().toScreenPoint(geoPoint, p);
		// The viewport's point is offset from the view's centre, so half the size is added: in a
		// 480x800 view, (-40, 100) becomes (200, 500).
		return new float[] { (float) p.x + view.getWidth() / 2f, (float) p.y + view.getHeight() / 2f };
	}

	/** A finger down at (x, y) on the view, held for ms, then lifted. */
	static void touch(RTMapView view, float[] xy, long ms) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		// Both events share the down time, and the looper clock advances ms between them, so
		// RTMapViewTest's 50 acts as a tap and 1000 as a long press.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, xy[0], xy[1], 0));
		idle();
	}
}
