package com.talrobex.aps.flt;

import static com.talrobex.aps.AppDriver.follow;
import static com.talrobex.aps.AppDriver.settle;
import static com.talrobex.aps.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.flt.activity.FlightDetailActivity;
import com.talrobex.aps.flt.activity.FlightQueryActivity;

@RunWith(RobolectricTestRunner.class)
public class FlightDetailTest {
	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	/** Searches a flight number on the query screen and opens its detail. */
	private static Activity detail(String flightNo) throws Exception {
		FlightQueryActivity query = AppDriver.launch(FlightQueryActivity.class, null);
		View page = FltDriver.page(query, 0);
		((EditText) page.findViewById(R.id.edit_flight_num)).setText(flightNo);
		page.findViewById(R.id.search_btn).performClick();
		settle();
		return follow(query);
	}

	/** J6 */
	@Test
	public void detailCameraAsksLogin() throws Exception {
		Activity d = detail("MU5131");
		System.out.println(texts(d));
		d.findViewById(R.id.checkinStationScreenshot).performClick();
		System.out.println(ShadowToast.getTextOfLatestToast() + " " + d.findViewById(R.id.unregister_hint).getVisibility());
		FltDriver.login();
		d = detail("MU5131");
		d.findViewById(R.id.boardGetScreenshot).performClick();
		Activity cam = follow(d);
		System.out.println(cam + " " + texts(cam));
	}

	/** J7 */
	@Test
	public void followFlight() throws Exception {
		FltDriver.login();
		Activity d = detail("CZ3522");
		TextView focus = (TextView) d.findViewById(R.id.focus);
		System.out.println(focus.getText());
		focus.performClick();
		settle();
		System.out.println(focus.getText() + " " + ShadowToast.getTextOfLatestToast());
		focus.performClick();
		settle();
		System.out.println(focus.getText() + " " + ShadowToast.getTextOfLatestToast());
	}

	/** J8 */
	@Test
	public void airportCard() throws Exception {
		Activity d = detail("MU5131");
		d.findViewById(R.id.oriCity).performClick();
		Activity card = follow(d);
		System.out.println(texts(card));
		card.findViewById(R.id.weixinSaveToLocal).performClick();
		settle();
		System.out.println(ShadowMediaScannerConnection.getSavedPaths());
	}

	/** J9 */
	@Test
	public void share() throws Exception {
		Activity d = detail("MU5131");
		d.findViewById(R.id.share).performClick();
		settle();
		Intent next = shadowOf(d).peekNextStartedActivity();
		System.out.println(next);
		Activity s = follow(d);
		System.out.println(s + " " + texts(s));
	}
}
