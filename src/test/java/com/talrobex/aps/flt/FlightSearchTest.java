package com.talrobex.aps.flt;

import static com.talrobex.aps.AppDriver.follow;
import static com.talrobex.aps.AppDriver.settle;
import static com.talrobex.aps.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.flt.activity.FlightDetailActivity;
import com.talrobex.aps.flt.activity.FlightListActivity;
import com.talrobex.aps.flt.activity.FlightQueryActivity;
import com.talrobex.aps.main.activity.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class FlightSearchTest {
	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	/** J1: the flight tile opens the query; one hit opens the detail, none alerts. */
	@Test
	public void searchByFlightNumber() throws Exception {
		HomeActivity home = AppDriver.launch(HomeActivity.class, null);
		home.findViewById(R.id.shortcut1).performClick();
		FlightQueryActivity query = (FlightQueryActivity) follow(home);
		View page = FltDriver.page(query, 0);
		((EditText) page.findViewById(R.id.edit_flight_num)).setText("MU5131");
		page.findViewById(R.id.search_btn).performClick();
		settle();
		Activity detail = follow(query);
		assertTrue(detail instanceof FlightDetailActivity);
		System.out.println(texts(detail));
		assertTrue(texts(detail).contains("A320"));

		((EditText) page.findViewById(R.id.edit_flight_num)).setText("ZZ999");
		page.findViewById(R.id.search_btn).performClick();
		settle();
		assertEquals(query.getString(R.string.flt_query_no_result),
				org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** J1 from Home's search box: several hits open the list. */
	@Test
	public void homeSearchOpensList() throws Exception {
		HomeActivity home = AppDriver.launch(HomeActivity.class, null);
		EditText box = (EditText) home.findViewById(R.id.edit_flight);
		box.setText("MU");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		Activity list = follow(home);
		assertTrue(list instanceof FlightListActivity);
		System.out.println(texts(list));
	}
}
