package com.talrobex.aps;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.talrobex.aps.main.activity.HomeActivity;
import com.talrobex.aps.main.activity.SplashActivity;

import java.util.concurrent.TimeUnit;

/**
 * The start (see README): starts the server stand-ins, then the launcher activity, follows the screens
 * it opens up to Home, prints the visible texts of the last one and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppDriver.startServer();
		Activity screen = AppDriver.launch(SplashActivity.class, null);
		int i = 0;
		for (Activity next = screen; next != null && i++ < 5 && !(screen instanceof HomeActivity); next = AppDriver.follow(screen)) {
			screen = next;
			System.out.println("Screen: " + screen.getClass().getName());
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			AppDriver.settle();
		}
		for (String text : AppDriver.texts(screen)) {
			System.out.println("  " + text);
		}
		File png = new File("target/start.png");
		AppDriver.screenshot(screen, png);
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
