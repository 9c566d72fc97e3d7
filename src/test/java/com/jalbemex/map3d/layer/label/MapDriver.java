package com.jalbemex.map3d.layer.label;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jalbemex.map3d.RTMapView;
import com.talrobex.aps.AppDriver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.oscim.core.GeoPoint;
import org.oscim.core.Point;
import org.robolectric.shadows.ShadowLooper;

/** Runs the map of an RTMapView until its tile loaders, workers and the main looper are idle, and touches it. */
public final class MapDriver {
	private MapDriver() {
	}

	public static void idle() throws InterruptedException {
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
	public static void pass(long ms) throws InterruptedException {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		idle();
	}

	private static boolean backgroundIdle() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String name = t.getName();
			if ((name.equals("TileLoader") || name.equals("SimpleWorker")) && t.getState() != Thread.State.WAITING) {
				return false;
			}
		}
		return true;
	}

	public static List<String> labels(RTMapView view) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < view.getPoiLayer().size(); i++) {
			titles.add(label(view, i).getPoi().getTitle());
		}
		return titles;
	}

	public static LabelItem label(RTMapView view, String title) {
		for (int i = 0; i < view.getPoiLayer().size(); i++) {
			if (label(view, i).getPoi().getTitle().equals(title)) {
				return label(view, i);
			}
		}
		throw new AssertionError("no label " + title + " in " + labels(view));
	}

	private static LabelItem label(RTMapView view, int i) {
		return ((IndoorMarkerLabelLayer<?>) view.getPoiLayer()).getItem(i);
	}

	/** The point on the view where geoPoint is shown. */
	public static float[] screen(RTMapView view, GeoPoint geoPoint) {
		Point p = new Point();
		view.map().viewport().toScreenPoint(geoPoint, p);
		return new float[] { (float) p.x + view.getWidth() / 2f, (float) p.y + view.getHeight() / 2f };
	}

	/** A finger down at (x, y), held for ms, then lifted. */
	public static void touch(RTMapView view, float x, float y, long ms) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
