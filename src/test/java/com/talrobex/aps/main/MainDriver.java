/*
 * Static steps the main-package Robolectric tests share: they seed stored app state, log in, and
 * read what screens, dialogs and toasts the app produced. The preference helpers write with
 * commit() before any screen is launched, so that screen reads them when it is created. tourSeen's
 * key contains the version name, so when a test sets a version, installedVersion must run before
 * tourSeen. The dialog helpers all act on the latest AlertDialog Robolectric recorded.
 */
package com.talrobex.aps.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.MyApplication;
import com.talrobex.aps.R;
import com.talrobex.aps.main.activity.FeaturesActivity;
import com.talrobex.aps.main.activity.LegalNoticeActivity;
import com.talrobex.aps.user.activity.UserLoginActivity;

/** Steps the home, settings, Wi-Fi, VIP and push tests share. */
public final class MainDriver {
	private MainDriver() {
	}

	/** The installed app's version name, as the package manager reports it. */
	public static void installedVersion(String name) {
		Context app = RuntimeEnvironment.getApplication();
		// Writes into the shadow package manager's own record for this package, so later lookups
		// of the package see the new name.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
	}

	/** This version's feature tour counts as seen and the legal notice as agreed to, so Home opens neither. */
	public static void tourSeen() {
		legalAgreed();
		// The key is PREF_SHOWN followed by the version name read at this moment, so the flag is
		// stored for whatever version is current at the call.
		RuntimeEnvironment.getApplication().getSharedPreferences(FeaturesActivity.class.getName(), 0).edit()
				.putBoolean(FeaturesActivity.PREF_SHOWN + MyApplication.getInstance().getVersionName(), true).commit();
	}

	/** The legal notice counts as agreed to, so Home doesn't open it. */
	public static void legalAgreed() {
		RuntimeEnvironment.getApplication().getSharedPreferences(LegalNoticeActivity.class.getName(), 0).edit()
				.putBoolean(LegalNoticeActivity.PREF_LEGAL_NOTICE_AGREED, true).commit();
	}

	/** Logs the seeded account in on the login screen. */
	public static void login() throws Exception {
		UserLoginActivity login = AppDriver.launch(UserLoginActivity.class, null);
		((EditText) login.findViewById(R.id.edit_phone_no)).setText("13800000000");
		((EditText) login.findViewById(R.id.edit_passwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// Lets the work the click queued run before the caller goes on.
		AppDriver.settle();
	}

	/**
	 * The started screen's class name, with the name of the page for a web page, which must be served.
	 */
	public static String target(Intent intent) throws Exception {
		// Fully qualified class name; only the part after the last dot is returned.
		String name = intent.getComponent().getClassName();
		String url = intent.getStringExtra("WebViewActivity.URL_EXTRA");
		if (url == null) {
			return name.substring(name.lastIndexOf('.') + 1);
		}
		// Fails unless the page answers 200, with the URL as the failure message, so the test
		// server must be up.
		assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		// For example, WebViewActivity with a URL ending "/shop_list.html" yields "WebViewActivity
		// shop_list.html".
		return name.substring(name.lastIndexOf('.') + 1) + " " + url.substring(url.lastIndexOf('/') + 1);
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String message() {
		AlertDialog d = dialog();
		// Null when no dialog has been shown; otherwise the message is turned into a String.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Clicks a button (e.g. AlertDialog.BUTTON_POSITIVE) of the latest dialog. */
	public static void press(int which) {
		// A dialog must already have been shown; settle lets the button's handler finish.
		dialog().getButton(which).performClick();
		AppDriver.settle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
