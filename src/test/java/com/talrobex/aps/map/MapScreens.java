/*
 * Helpers that reach map screens through Home and act on a map view as a user would. Map work runs
 * partly on threads named TileLoader and partly on the main looper. waitFor therefore polls both,
 * advance moves the looper's clock, and the touch helpers settle afterwards so that results are in
 * place for the caller. markers reads, by reflection, the item list a layer's renderer holds.
 */
package com.talrobex.aps.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.oscim.core.GeoPoint;
import org.oscim.core.Point;
import org.oscim.layers.Layer;
import org.oscim.layers.marker.MarkerItem;

import com.jalbemex.map3d.RTMapView;
import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.main.activity.HomeActivity;

/** Reaches the map screens as a user does and acts on the map: waits for tiles, taps, presses. */
public final class MapScreens {
	private MapScreens() {
	}

	/** Opens Home and taps its shortcut tile of the given menu id, then follows to the screen it opens. */
	public static Activity fromHomeTile(int menuId) throws Exception {
		AppDriver.startServer();
		Activity home = AppDriver.launch(HomeActivity.class, null);
		for (int id : new int[] { R.id.shortcut1, R.id.shortcut2, R.id.shortcut3, R.id.shortcut4, R.id.shortcut5,
				R.id.shortcut6, R.id.shortcut7, R.id.shortcut8 }) {
			View tile = home.findViewById(id);
			// Tiles carry their menu id as an Integer tag; a tile with no tag never matches.
			if (Integer.valueOf(menuId).equals(tile.getTag())) {
				tile.performClick();
				return AppDriver.follow(home);
			}
		}
		// None of the eight tiles carries that id.
		throw new AssertionError("no tile " + menuId);
	}

	/** Runs the app until the condition holds and the tile loaders are idle, for at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds with 50 ms sleeps gives about 10 s in all.
		for (int i = 0; i < 200; i++) {
			AppDriver.settle();
			if (loadersIdle()) {
				// Settling a second time handles what the loaders posted before the condition is
				// read.
				AppDriver.settle();
				if (condition.call()) {
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	private static boolean loadersIdle() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only a loader in WAITING counts as idle; running, blocked or timed-waiting loaders
			// count as busy. With no loader threads at all, the loaders count as idle.
			if (t.getName().equals("TileLoader") && t.getState() != Thread.State.WAITING) {
				return false;
			}
		}
		return true;
	}

	/** Lets map animations and timers of the given length run. */
	public static void advance(long ms) {
		AppDriver.settle();
		// Moves the main looper's clock forward by ms and runs the tasks that come due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		AppDriver.settle();
	}

	/** The markers a marker layer hands its renderer, i.e. what it shows. */
	@SuppressWarnings("unchecked")
	public static List<MarkerItem> markers(Layer layer) throws Exception {
		// getDeclaredField searches only the renderer's own class, so the field must be declared
		// there under the name "items".
		Field f = layer.getRenderer().getClass().getDeclaredField("items");
		f.setAccessible(true);
		return (List<MarkerItem>) f.get(layer.getRenderer());
	}

	public static float[] onScreen(RTMapView map, GeoPoint p) {
		Point pt = new Point();
		map.map().viewport().toScreenPoint(p, pt);
		// The code adds half the view's size, treating the viewport's result as an offset from the
		// centre. For example, in an 800×600 view, an offset of (-100, 50) becomes (300, 350).
		return new float[] { (float) pt.x + map.getWidth() / 2f, (float) pt.y + map.getHeight() / 2f };
	}

	public static void tap(View view, float[] at) {
		touch(view, MotionEvent.ACTION_DOWN, at);
		touch(view, MotionEvent.ACTION_UP, at);
		AppDriver.settle();
	}

	public static void longPress(View view, float[] at) {
		touch(view, MotionEvent.ACTION_DOWN, at);
		// 1000 ms of looper time passes before the finger lifts, so the press counts as a long
		// press.
		advance(1000);
		touch(view, MotionEvent.ACTION_UP, at);
		AppDriver.settle();
	}

	public static void touch(View view, int action, float[] at) {
		long now = SystemClock.uptimeMillis();
		// The down time and the event time are both now, with meta state 0; the event is recycled
		// once it has been dispatched.
		MotionEvent e = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}
}
