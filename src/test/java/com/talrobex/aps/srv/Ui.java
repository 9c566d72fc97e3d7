package com.talrobex.aps.srv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import com.talrobex.aps.AppDriver;

/** Taps for the srv, park and shop job tests. */
public final class Ui {
	private Ui() {
	}

	/** Clicks the view and opens the screen that started, if any. */
	public static Activity tap(Activity a, int id) throws Exception {
		return tap(a, a.findViewById(id));
	}

	public static Activity tap(Activity a, View v) throws Exception {
		v.performClick();
		AppDriver.settle();
		return AppDriver.follow(a);
	}

	/** Taps the row at position of the list with the given id. */
	public static void row(Activity a, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppDriver.settle();
	}

	public static View text(Activity a, String text) {
		return text(a.getWindow().getDecorView(), text);
	}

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
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), s);
			s.append('|');
		}
		return s.toString();
	}

	private static void collect(View v, StringBuilder s) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			s.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), s);
			}
		}
	}

	/** Shows the dialog's message, presses its positive button and returns the message. */
	public static String confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(d).getMessage().toString();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		return msg;
	}

	public static void assertOpened(Activity from, Class<?> cls, String title, String url) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		if (title != null) {
			assertEquals(title, next.getStringExtra("WebViewActivity.TITLE_EXTRA"));
		}
		if (url != null) {
			assertEquals(url, next.getStringExtra("WebViewActivity.URL_EXTRA"));
		}
	}
}
