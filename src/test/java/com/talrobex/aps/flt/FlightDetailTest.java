/*
 * Exercises the flight detail screen and the screens it opens; each test reaches the detail
 * through the query screen's flight number search. Every step that starts loading is followed by
 * settle, and the next screen is taken with follow from whichever activity started it.
 * FltDriver.login is called while screens stay open, so the tests also check that an open detail
 * or followed list reacts to the login without being relaunched.
 */
package com.talrobex.aps.flt;

import static com.talrobex.aps.AppDriver.follow;
import static com.talrobex.aps.AppDriver.settle;
import static com.talrobex.aps.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ShareImageActivity;
import com.talrobex.aps.flt.activity.AirportInfoActivity;
import com.talrobex.aps.flt.activity.FlightMyFocusActivity;
import com.talrobex.aps.flt.activity.FlightQueryActivity;
import com.talrobex.aps.mnt.activity.MntDetailActivity;

/** The flight detail and what it opens: cameras, follow, airport card, share. */
@RunWith(RobolectricTestRunner.class)
public class FlightDetailTest {
	@Before
	public void setUp() {
		// Runs before each test because every test gets a new application, whose AsyncTask
		// executor and broadcast manager must be set up again.
		AppDriver.startServer();
	}

	/** Searches a flight number of a day (R.id.today, R.id.tomorrow) on the query screen and opens its detail. */
	private static Activity detail(FlightQueryActivity query, String flightNo, int day) throws Exception {
		// Page 0 of the query screen holds the flight number form; the day button is pressed
		// before the search so that the query uses that day.
		View page = FltDriver.page(query, 0);
		page.findViewById(day).performClick();
		((EditText) page.findViewById(R.id.edit_flight_num)).setText(flightNo);
		page.findViewById(R.id.search_btn).performClick();
		settle();
		// Returns null if the search started no screen, as happens when no flight matched and an
		// alert was shown instead.
		return follow(query);
	}

	private static Activity detail(String flightNo) throws Exception {
		return detail(AppDriver.launch(FlightQueryActivity.class, null), flightNo, R.id.today);
	}

	/** Times, weather, check-in, gate, code-shares; a camera asks for a login first. */
	@Test
	public void detailAndCameraLogin() throws Exception {
		// tomorrow's flight, whose cameras are on at any time of today
		Activity d = detail(AppDriver.launch(FlightQueryActivity.class, null), "MU5131", R.id.tomorrow);
		List<String> texts = texts(d);
		// Each expected text must equal the whole text of one visible TextView, since texts
		// collects them one per view.
		for (String t : new String[] {"杭州B航站楼", "北京T2", "07:30", "09:50", "多云", "C01-C08", "B12", "FM9131", "A320"})
			assertTrue(t, texts.contains(t));
		assertTrue(d.findViewById(R.id.boardGetScreenshot).isEnabled());
		d.findViewById(R.id.boardGetScreenshot).performClick();
		// Without a login, the camera button shows a toast and the hint and starts nothing, which
		// the null next intent confirms.
		assertEquals(d.getString(R.string.flt_unregister_hint_camera), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, d.findViewById(R.id.unregister_hint).getVisibility());
		assertEquals(null, shadowOf(d).getNextStartedActivity());

		FltDriver.login();
		// The same open detail hides the hint after the login, with no relaunch.
		assertEquals(View.GONE, d.findViewById(R.id.unregister_hint).getVisibility());
		d.findViewById(R.id.boardGetScreenshot).performClick();
		// The second click, now logged in, starts the camera screen.
		Activity camera = follow(d);
		assertTrue(camera instanceof MntDetailActivity);
		assertTrue(texts(camera).contains("杭州萧山国际机场 B楼 登机口B12 实时画面"));
	}

	/** "+" on my followed flights leads to a detail; follow and unfollow there refresh that list. */
	@Test
	public void followAndUnfollow() throws Exception {
		FltDriver.login();
		Activity focus = AppDriver.launch(FlightMyFocusActivity.class, null);
		ListView followed = (ListView) focus.findViewById(R.id.list);
		focus.findViewById(R.id.btn_top_right).performClick();
		// The "+" button starts the query screen, which is cast and driven like a freshly launched
		// one.
		Activity d = detail((FlightQueryActivity) follow(focus), "CZ3522", R.id.today);
		TextView button = (TextView) d.findViewById(R.id.focus);
		button.performClick();
		settle();
		assertEquals(d.getString(R.string.flt_do_focus_done), ShadowToast.getTextOfLatestToast());
		assertEquals(d.getString(R.string.flt_cancel_focus), button.getText().toString());
		// followed belongs to the list screen still behind the detail, so its count changes only
		// if that screen refreshes on its own.
		assertEquals(1, FltDriver.rows(followed));
		assertTrue(texts(focus).contains("南方航空CZ3522"));

		button.performClick();
		settle();
		assertEquals(d.getString(R.string.flt_cancel_focus_done), ShadowToast.getTextOfLatestToast());
		assertEquals(d.getString(R.string.flt_do_focus), button.getText().toString());
		// Unfollowing takes the list back to no rows.
		assertEquals(0, FltDriver.rows(followed));
	}

	/** The origin city opens the airport card, whose QR image saves to the gallery. */
	@Test
	public void airportCardSavesQrImage() throws Exception {
		Activity d = detail("MU5131");
		d.findViewById(R.id.oriCity).performClick();
		Activity card = follow(d);
		assertTrue(card instanceof AirportInfoActivity);
		List<String> texts = texts(card);
		assertTrue(texts.contains("杭州萧山国际机场"));
		assertTrue(texts.contains("0571-96299"));
		assertTrue(texts.contains("hzairport"));
		card.findViewById(R.id.weixinSaveToLocal).performClick();
		settle();
		// ShadowMediaScannerConnection records every scanned path; exactly one means the image was
		// saved once and handed to the gallery scan.
		assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
		assertTrue(new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next()).length() > 0);
	}

	/** Share draws the detail into an image shown by ShareImageActivity, which sends it on. */
	@Test
	public void shareAsImage() throws Exception {
		Activity d = detail("MU5131");
		d.findViewById(R.id.share).performClick();
		settle();
		Activity preview = follow(d);
		assertTrue(preview instanceof ShareImageActivity);
		// After the capture, the detail's own state is checked: the share-time label is hidden and
		// the share button is enabled.
		assertEquals(View.GONE, d.findViewById(R.id.flt_share_time).getVisibility());
		assertTrue(d.findViewById(R.id.share).isEnabled());
		assertNotNull(((ImageView) preview.findViewById(R.id.image)).getDrawable());
		preview.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(preview).getNextStartedActivity();
		// The chooser carries the actual send intent in EXTRA_INTENT, as Intent.createChooser
		// builds it.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared stream must point at a written, non-empty file.
		assertTrue(new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}
}
