/*
 * Test helpers: register creates a fresh account through a direct GET on the server's register
 * URL, and login drives the login screen's phone and password fields and its button. Each entry
 * point calls AppDriver.startServer() itself, so callers need no setup order.
 */
package com.talrobex.aps.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.robolectric.shadows.ShadowToast;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.user.activity.UserLoginActivity;
import com.talrobex.aps.utils.MD5Utils;

/** Test accounts: registered on the platform stand-in, logged in through the login screen. */
public final class Users {
	private static long sLast;

	private Users() {
	}

	/** An 11-digit phone number no other test uses. */
	public static synchronized String freshPhone() {
		// Keeps values strictly rising within one JVM. If the clock's last eight digits give
		// 12345678 twice in one millisecond, the second call gets 12345679. The 139 prefix plus
		// eight zero-padded digits makes 11 digits.
		sLast = Math.max(sLast + 1, System.currentTimeMillis() % 100000000L);
		return String.format("139%08d", sLast);
	}

	/** Registers a new account (name 李四, question 宠物名字 / 旺财) with the server and returns its phone. */
	public static String register(String password) throws Exception {
		AppDriver.startServer();
		String phone = freshPhone();
		String body = get("/hgh_platform/rest/logintoregist?operate=regist&phoneNo=" + phone + "&password="
				+ MD5Utils.md5(password) + "&userName=" + enc("李四") + "&idCard=330102198001011234&safeQuestion="
				+ enc("宠物名字") + "&safeAnswer=" + enc("旺财"));
		// Success is judged only by sessionId appearing in the response; otherwise the body
		// becomes the exception message.
		if (!body.contains("sessionId")) {
			throw new IllegalStateException(body);
		}
		return phone;
	}

	/** Logs in on the login screen; returns it (finished on success). */
	public static UserLoginActivity login(String phone, String password) {
		AppDriver.startServer();
		UserLoginActivity login = AppDriver.launch(UserLoginActivity.class, new Intent());
		type(login, R.id.edit_phone_no, phone);
		type(login, R.id.edit_passwd, password);
		click(login, R.id.btn_login);
		return login;
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppDriver.settle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String get(String path) throws Exception {
		// The \A delimiter makes next() return the whole body as one token, and openStream throws
		// on an HTTP error status.
		try (InputStream in = new URL("http://127.0.0.1:8686" + path).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
