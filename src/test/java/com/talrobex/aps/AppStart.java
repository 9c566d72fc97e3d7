/*
 * Runs the whole start-up path once and asserts nothing: it reaches the last screen through
 * AppDriver.startApp, prints that screen's visible texts and saves its drawing as a PNG. Native
 * graphics mode makes the drawing produce real pixels.
 */
package com.talrobex.aps;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): starts the server stand-ins, then the launcher activity, follows the screens
 * it opens up to Home, prints the visible texts of the last one and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Activity screen = AppDriver.startApp();
		for (String text : AppDriver.texts(screen)) {
			System.out.println("  " + text);
		}
		File png = new File("target/start.png");
		AppDriver.screenshot(screen, png);
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
