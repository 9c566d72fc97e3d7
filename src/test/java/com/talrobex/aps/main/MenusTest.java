/*
 * Robolectric tests of the navigation chrome: each test launches a screen, clicks its entries and
 * reads back which screens were started. started() drains the shadow's record of started intents
 * and names each one with MainDriver.target. That method checks that web pages are served, so
 * setUp starts the test server. It also marks the tour and legal notice as done, so Home opens on
 * its own view.
 */
package com.talrobex.aps.main;

import static com.talrobex.aps.AppDriver.launch;
import static com.talrobex.aps.AppDriver.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.main.activity.HomeActivity;
import com.talrobex.aps.main.activity.MoreActivity;
import com.talrobex.aps.set.activity.SettingsActivity;

/** The sliding menu, the More tab and the bottom tab bar. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
	@Before
	public void setUp() {
		AppDriver.startServer();
		MainDriver.tourSeen();
	}

	/** What the screen started since the last call, oldest first. */
	private static String started(Activity a) throws Exception {
		List<String> l = new ArrayList<String>();
		// The shadow hands intents back newest first and removes each one. Inserting at the front
		// therefore yields start order, and the next call sees only later starts.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			l.add(0, MainDriver.target(i));
		}
		return String.join(", ", l);
	}

	/** Each menu entry opens its page, a screen above Home. */
	@Test
	public void slidingMenu() throws Exception {
		HomeActivity home = launch(HomeActivity.class, null);
		home.findViewById(R.id.main_home_menu_btn).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		ListView list = (ListView) home.findViewById(android.R.id.list);
		// the labels read on the menu's dark background
		assertEquals(Color.WHITE, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text1)).getCurrentTextColor());
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Clicks each entry with a freshly built row view; both the position and the id are i.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			opened.add(started(home));
		}
		home.findViewById(R.id.action_settings).performClick();
		opened.add(started(home));
		// Native pages start Home first and then the page, while web pages open alone. The last
		// two groups come from the last menu entry and from the action-bar settings button.
		assertEquals("[HomeActivity, FlightQueryActivity | HomeActivity, FlightMyFocusActivity | HomeActivity, MapActivity"
				+ " | WebViewActivity shop_list.html | WebViewActivity airportguide_menu.html | HomeActivity, NewsListActivity"
				+ " | WebViewActivity transport.html | WebViewActivity cityBuild.html | HomeActivity, SettingsActivity"
				+ " | HomeActivity, SettingsActivity]", "[" + String.join(" | ", opened) + "]");
	}

	/** The More tab's entries. */
	@Test
	public void more() throws Exception {
		MoreActivity more = launch(MoreActivity.class, null);
		// The More screen marks its own tab, btn5, as selected.
		assertTrue(more.findViewById(R.id.bottom_tab_btn5).isSelected());
		int[] ids = {R.id.shortcut1, R.id.shortcut2, R.id.shortcut3, R.id.shortcut4, R.id.shortcut7};
		List<String> opened = new ArrayList<String>();
		for (int id : ids) {
			more.findViewById(id).performClick();
			opened.add(started(more));
		}
		assertEquals("[SaveSpacesActivity, SrvMainActivity, NewsActivity, SettingsActivity, AirportTrafficActivity]",
				opened.toString());
	}

	/** A tab goes back to its screen when open (the topmost one), else opens it above Home. */
	@Test
	public void bottomTabs() throws Exception {
		MoreActivity more1 = launch(MoreActivity.class, null);
		SettingsActivity settings1 = launch(SettingsActivity.class, null);
		MoreActivity more2 = launch(MoreActivity.class, null);
		SettingsActivity settings2 = launch(SettingsActivity.class, null);
		// The back stack is More, Settings, More, Settings. Tapping the More tab on the top
		// Settings finishes only that screen, uncovering the nearer More, and starts nothing.
		settings2.findViewById(R.id.bottom_tab_btn5).performClick();
		settle();
		assertTrue(settings2.isFinishing());
		assertFalse(more2.isFinishing() || settings1.isFinishing() || more1.isFinishing());
		assertEquals("", started(settings2));

		// No map screen is open, so tab 4 starts Home and then the map, and nothing is finished.
		settings1.findViewById(R.id.bottom_tab_btn4).performClick();
		assertEquals("HomeActivity, MapActivity", started(settings1));
		assertFalse(more2.isFinishing() || settings1.isFinishing());
	}
}
