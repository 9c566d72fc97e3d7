/*
 * Checks that a first start from the splash screen reaches HomeActivity with its flight search
 * box, all eight shortcut tiles and the news loaded from the server in place.
 */
package com.talrobex.aps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talrobex.aps.main.activity.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void splashLeadsToHomeWithTilesNewsAndSearchBox() throws Exception {
		Activity home = AppDriver.startApp();
		assertTrue(home instanceof HomeActivity);
		assertEquals(View.VISIBLE, home.findViewById(R.id.edit_flight).getVisibility());
		int[] tiles = { R.id.shortcut1, R.id.shortcut2, R.id.shortcut3, R.id.shortcut4, R.id.shortcut5,
				R.id.shortcut6, R.id.shortcut7, R.id.shortcut8 };
		for (int tile : tiles) {
			// isShown also requires every ancestor to be visible, which getVisibility alone would
			// not check.
			assertTrue(home.findViewById(tile).isShown());
		}
		// nothing was cached before this first start: the news come from the server
		assertTrue(((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount() > 0);
		// Pages in the pager are not enough: the title of the shown news item must also be filled
		// in.
		assertFalse(((TextView) home.findViewById(R.id.news_title)).getText().toString().isEmpty());
	}
}
