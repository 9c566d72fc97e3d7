package com.talrobex.aps.flt;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.flt.activity.FlightQueryActivity;
import com.talrobex.aps.flt.adapter.FlightQueryFragmentAdapter;
import com.talrobex.aps.user.activity.UserLoginActivity;
import com.talrobex.aps.utils.MD5Utils;

/** Steps the flight tests share: the query pages, list rows, and a fresh logged-in user. */
final class FltDriver {
	private static int sUsers;

	private FltDriver() {
	}

	/** The view of page i of the flight query screen, opening that page first. */
	static View page(FlightQueryActivity a, int i) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		pager.setCurrentItem(i);
		AppDriver.settle();
		return ((FlightQueryFragmentAdapter) pager.getAdapter()).getFragment(i).getView();
	}

	/** Taps the row showing adapter item i of an XListView (its header row comes first). */
	static void tapRow(ListView list, int i) {
		list.performItemClick(null, i + 1, 0);
		AppDriver.settle();
	}

	/** Registers a new account on the server stand-in and logs it in on the login screen. */
	static String login() throws Exception {
		String phone = String.format("137%08d", (System.currentTimeMillis() % 10000000L) * 10 + sUsers++ % 10);
		InputStream in = new URL("http://127.0.0.1:8686/hgh_platform/rest/logintoregist?operate=regist&phoneNo=" + phone
				+ "&password=" + MD5Utils.md5("123456")).openStream();
		in.close();
		Activity login = AppDriver.launch(UserLoginActivity.class, null);
		((EditText) login.findViewById(R.id.edit_phone_no)).setText(phone);
		((EditText) login.findViewById(R.id.edit_passwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		AppDriver.settle();
		return phone;
	}
}
