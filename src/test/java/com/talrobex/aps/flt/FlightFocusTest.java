package com.talrobex.aps.flt;

import static com.talrobex.aps.AppDriver.follow;
import static com.talrobex.aps.AppDriver.settle;
import static com.talrobex.aps.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.flt.activity.FlightMyFocusActivity;

@RunWith(RobolectricTestRunner.class)
public class FlightFocusTest {
	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	/** J10 */
	@Test
	public void myFocus() throws Exception {
		Activity f = AppDriver.launch(FlightMyFocusActivity.class, null);
		System.out.println(f.findViewById(R.id.unregister_hint).getVisibility() + " " + f.findViewById(R.id.empty).getVisibility());
		FltDriver.login();
		for (int i = 0; i < 12; i++)
			FltDriver.followOnServer(i);
		f = AppDriver.launch(FlightMyFocusActivity.class, null);
		ListView l = (ListView) f.findViewById(R.id.list);
		System.out.println(l.getCount() + " " + texts(f));
		HeaderViewListAdapter a = (HeaderViewListAdapter) l.getAdapter();
		((ViewGroup) a.getView(a.getCount() - 1, null, l)).getChildAt(0).performClick();
		settle();
		System.out.println(l.getCount());
		f = Robolectric.buildActivity(FlightMyFocusActivity.class).setup().get();
		l = (ListView) f.findViewById(R.id.list);
		System.out.println("cached " + l.getCount());
	}

	/** J11 + J12 */
	@Test
	public void journey() throws Exception {
		FltDriver.login();
		FltDriver.followOnServer(8);
		Activity f = AppDriver.launch(FlightMyFocusActivity.class, null);
		FltDriver.tapRow((ListView) f.findViewById(R.id.list), 0);
		Activity d = follow(f);
		System.out.println(texts(d));
		ViewGroup steps = (ViewGroup) d.findViewById(R.id.my_focus_detail);
		for (String label : new String[] {"安检须知", "车库建议", "机场天气", "交通指南", "指南：查看备选航班"}) {
			View row = find(steps, label);
			System.out.println(label + " " + row);
			if (row == null) continue;
			clickUp(row);
			settle();
			Activity next = follow(d);
			System.out.println("  -> " + next + " " + (next == null ? "" : texts(next)));
		}
	}

	private static void clickUp(View v) {
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), text);
				if (r != null) return r;
			}
		return null;
	}
}
