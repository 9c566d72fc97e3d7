/*
 * Helpers that drive app screens in Robolectric tests and read their state back. Taps, row clicks,
 * link taps and dialog confirms each end in AppDriver.settle, and those that may start a screen
 * then return AppDriver.follow's result, so a caller can chain screen after screen. The remaining
 * methods inspect views, web views and started intents. The HTTP helpers fetch JSON from the
 * platform's REST paths and the raw page behind a web view.
 */
package com.talrobex.aps.srv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.pull.lib.PullToRefreshWebView;
import com.talrobex.aps.user.activity.UserLoginActivity;
import com.talrobex.aps.utils.MD5Utils;

/** Taps for the srv, park and shop tests. */
public final class Ui {
	private Ui() {
	}

	/** Clicks the view and opens the screen that started, if any. */
	public static Activity tap(Activity a, int id) throws Exception {
		// If no view has this id, findViewById gives null and performClick throws a
		// NullPointerException.
		return tap(a, a.findViewById(id));
	}

	public static Activity tap(Activity a, View v) throws Exception {
		v.performClick();
		// Settling comes between the click and follow, so work the click posted has run before the
		// started screen is looked up.
		AppDriver.settle();
		return AppDriver.follow(a);
	}

	/** Taps the row at position of the list with the given id. */
	public static void row(Activity a, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// The clicked view is a new row from getView with a null convertView, not the row on
		// screen. The position is also passed as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppDriver.settle();
	}

	public static View text(Activity a, String text) {
		// Searches from the window's decor view, so dialogs in other windows are not searched.
		return text(a.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first search in child order that returns the first view whose whole text equals the
	 * given one. Buttons also match because they are TextViews. Visibility is not checked, so
	 * hidden views can match, and the result is null when nothing matches.
	 */
	private static View text(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = text(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The rows' texts of the given list, each row's texts joined with " ", rows with "|". */
	public static String rows(Activity a, int listId) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		StringBuilder s = new StringBuilder();
		// Each row is a new view from the adapter, so off-screen rows are included. For rows with
		// texts "A","B" and "C" the result is "A B |C |", and an empty list gives "".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), s);
			s.append('|');
		}
		return s.toString();
	}

	private static void collect(View v, StringBuilder s) {
		// Only the TextView's own visibility is checked. A visible TextView inside a GONE parent
		// is still collected.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			s.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), s);
			}
		}
	}

	/** Presses the positive button of the dialog shown last and returns its message. */
	public static String confirm() {
		// Throws a NullPointerException if no alert dialog has been shown yet.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read before the click because the click may dismiss the dialog.
		String msg = shadowOf(d).getMessage().toString();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		return msg;
	}

	/** The URL the screen's web view loaded last. */
	public static String loaded(Activity a) {
		// Returns null if the web view has not loaded anything.
		return shadowOf(((PullToRefreshWebView) a.findViewById(R.id.webview)).getRefreshableView()).getLastLoadedUrl();
	}

	public static void assertOpened(Activity from, Class<?> cls, String title, String url) {
		// Robolectric removes this intent from its queue, so a second check sees the next start.
		// If nothing was started, next is null and the following line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// A null title or url skips that check, so only the class is compared.
		if (title != null) {
			assertEquals(title, next.getStringExtra("WebViewActivity.TITLE_EXTRA"));
		}
		if (url != null) {
			assertEquals(url, next.getStringExtra("WebViewActivity.URL_EXTRA"));
		}
	}

	/** Logs in on the login screen opened with the given intent and returns the screen after it. */
	public static Activity login(Intent intent, String phone) throws Exception {
		Activity login = AppDriver.launch(UserLoginActivity.class, intent);
		((EditText) login.findViewById(R.id.edit_phone_no)).setText(phone);
		((EditText) login.findViewById(R.id.edit_passwd)).setText("123456");
		return tap(login, R.id.btn_login);
	}

	/** Registers a fresh account on the server stand-in and logs it in. */
	public static void loginNewUser() throws Exception {
		// Gives "136" plus eight zero-padded digits, eleven in all. For example, a nanoTime of
		// 123456789012 leaves 56789012, which gives "13656789012".
		String phone = "136" + String.format("%08d", System.nanoTime() % 100000000L);
		get("logintoregist?operate=regist&phoneNo=" + phone + "&password=" + MD5Utils.md5("123456"));
		login(null, phone);
	}

	/** A GET of the platform stand-in's REST path, as JSON. */
	public static JsonObject get(String rest) throws Exception {
		// The path is appended without encoding, so callers must pass an already encoded query.
		InputStream in = new URL("http://127.0.0.1:8686/hgh_platform/rest/" + rest).openStream();
		try {
			return JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
		} finally {
			in.close();
		}
	}

	/** Taps a link on the screen's page: its web view hands the link to the screen's client. */
	public static Activity link(Activity a, String url) throws Exception {
		WebView web = ((PullToRefreshWebView) a.findViewById(R.id.webview)).getRefreshableView();
		// The client's shouldOverrideUrlLoading is called as the web view would call it, and its
		// return value is ignored. The call throws if the screen set no client.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		AppDriver.settle();
		return AppDriver.follow(a);
	}

	/** The page the screen's web view loaded last, as the server sends it. */
	public static String page(Activity a) throws Exception {
		// The "\A" delimiter makes the whole stream one token. The URL is fetched again, so the
		// result is the server's current reply, not what the web view rendered, and an empty body
		// throws NoSuchElementException.
		Scanner in = new Scanner(new URL(loaded(a)).openStream(), "UTF-8").useDelimiter("\\A");
		try {
			return in.next();
		} finally {
			in.close();
		}
	}

	/** The links of that page, as the web view resolves them. */
	public static List<String> links(Activity a) throws Exception {
		// Only double-quoted href attributes are found. Each one is resolved against the loaded
		// URL, so "b.html" on ".../a/x.html" becomes ".../a/b.html".
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page(a));
		List<String> links = new ArrayList<String>();
		while (m.find()) {
			links.add(new URI(loaded(a)).resolve(m.group(1)).toString());
		}
		return links;
	}
}
