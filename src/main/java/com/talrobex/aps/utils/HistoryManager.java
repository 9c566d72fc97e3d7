/*
 * Keeps a most-recent-first list of unique, non-empty strings capped at a maximum size, and
 * persists it as a JSON array in SharedPreferences named after the given class. getHistories loads
 * the list once and caches it. addHistory and deleteHistory change that cached list and write it
 * back, so getHistories must be called first on each instance.
 */
package com.talrobex.aps.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HistoryManager {
	private static final String PREFS_HISTORIES = ".PREFS_HISTORIES";

	private int mMaxSize;

	private SharedPreferences mPrefs;
	private Gson mGson;

	private String mHistoriesPrefsName;

	List<String> mHistoriesList;

	public HistoryManager(Context context, Class<?> clazz, int max) {
		mPrefs = context.getSharedPreferences(clazz.getName(), Context.MODE_PRIVATE);
		mHistoriesPrefsName = clazz.getName() + PREFS_HISTORIES;
		mGson = new Gson();
		mMaxSize = max;
	}

	public List<String> getHistories() {
		if (mHistoriesList == null) {
			String json = mPrefs.getString(mHistoriesPrefsName, "[]");
			String[] histories = mGson.fromJson(json, String[].class);
			mHistoriesList = new ArrayList<String>();
			for (String s : histories) {
				mHistoriesList.add(s);
			}
		}
		return mHistoriesList;
	}

	public void addHistory(String newHistory) {
		if (TextUtils.isEmpty(newHistory)) {
			return;
		}

		if (mHistoriesList.contains(newHistory)) {
			mHistoriesList.remove(newHistory);
		}

		// Trims from the tail, the oldest end, until there is room for one more entry; e.g. with
		// max 3 and [c,b,a], adding d removes a and gives [d,c,b].
		while (mHistoriesList.size() >= mMaxSize) {
			mHistoriesList.remove(mHistoriesList.size() - 1);
		}

		mHistoriesList.add(0, newHistory);
		commit();
	}

	public void deleteHistory(String history) {
		if (TextUtils.isEmpty(history)) {
			return;
		}

		if (mHistoriesList.contains(history)) {
			mHistoriesList.remove(history);
			commit();
		}

	}

	private void commit() {
		String json = mGson.toJson(mHistoriesList.toArray());
		mPrefs.edit().putString(mHistoriesPrefsName, json).commit();
	}

}
