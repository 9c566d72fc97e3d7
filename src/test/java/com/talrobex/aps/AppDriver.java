/*
 * Runs the app's activities under Robolectric the way a user moves through them, with background
 * work held back until a test asks for it. startServer must run first in every test: it starts
 * PlatformServer and IndoorMapServer once per JVM, routes every AsyncTask into the shared paused
 * TASKS queue and resets the LocalBroadcastManager singleton. launch and follow build an activity
 * and then call settle, which drains TASKS and the main looper in turn. startApp chains these
 * steps from SplashActivity onward, and texts and screenshot read what a screen shows.
 */
package com.talrobex.aps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.talrobex.aps.main.activity.HomeActivity;
import com.talrobex.aps.main.activity.SplashActivity;

import stubs.indoormap.IndoorMapServer;
import stubs.platform.PlatformServer;

/** Drives the app as a user does under Robolectric, against the server stand-ins. */
public final class AppDriver {
	/**
	 * Queues AsyncTask work instead of running it; nothing queued runs until settle calls runAll,
	 * so a test can look at a screen before its loads finish.
	 */
	private static final PausedExecutorService TASKS = new PausedExecutorService();

	private AppDriver() {
	}

	public static void startServer() {
		// once a JVM: each Robolectric sandbox loads these classes anew
		if (System.getProperty("aps.servers") == null) {
			PlatformServer.start(PlatformServer.DEFAULT_PORT);
			IndoorMapServer.start(IndoorMapServer.DEFAULT_PORT);
			System.setProperty("aps.servers", "started");
		}
		// Without this, AsyncTasks would not land in TASKS, and settle could not drain them.
		ShadowPausedAsyncTask.overrideExecutor(TASKS);
		// each test has a new application: drop the receivers that earlier tests' screens left registered
		try {
			Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			// Clearing the static instance makes the next getInstance build a new manager for the
			// current application.
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the background tasks and the main looper until both are idle. */
	public static void settle() {
		// Tasks can post results to the main looper, and looper callbacks can queue new tasks, so
		// the two are drained in turn until a pass leaves TASKS empty.
		do {
			TASKS.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (TASKS.hasQueuedTasks());
	}

	public static <A extends Activity> A launch(Class<A> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// before settle runs the work it queued.
		A activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** Starts the launcher activity as a user does and follows the screens it opens up to Home. */
	public static Activity startApp() throws ClassNotFoundException {
		startServer();
		Activity screen = launch(SplashActivity.class, null);
		// At most five hops; the loop also ends when a screen starts nothing more.
		for (int i = 0; i < 5 && !(screen instanceof HomeActivity); i++) {
			System.out.println("Screen: " + screen.getClass().getName());
			// Advances the clock by two seconds so that delayed posts, such as a splash timer,
			// fire before the next hop is looked for.
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			settle();
			Activity next = follow(screen);
			if (next == null) {
				break;
			}
			screen = next;
		}
		System.out.println("Screen: " + screen.getClass().getName());
		return screen;
	}

	/** Opens the screen that the given one started last, or returns null. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) throws ClassNotFoundException {
		// Consumes the most recent started intent, so a second call with no new start returns
		// null.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		// The intent must name its component class; it is passed on so the new activity receives
		// its extras.
		return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
	}

	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view hides its whole subtree, since its children are never visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a zero width or height, so a root that was never laid out
		// still yields a 1x1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality of 100 is ignored; the stream is closed even if
			// compress throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
