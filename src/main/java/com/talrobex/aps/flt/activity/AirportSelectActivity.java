/*
 * Lets the user pick an airport from a local SQLite table, filtered by a typed keyword and by one
 * of two tabs, and reports the choice through a local broadcast. Each text change, editor action
 * or tab click runs doSearch, which builds a WHERE clause and starts a LoadDataTask after
 * cancelling the previous one, so at most one query is in flight. The task opens the database and
 * queries tbl_airport in the background, and on success hands the cursor to the adapter. onDestroy
 * cancels any running task and clears the adapter's cursor. A tapped row's code and name are
 * broadcast with the caller's EXTRA_TYPE, then the activity finishes.
 */
package com.talrobex.aps.flt.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;
import com.talrobex.aps.flt.adapter.AirportCursorAdapter;
import com.talrobex.aps.flt.data.AirportDbUtils;
import com.woozzu.android.widget.IndexableListView;

import roboguice.inject.InjectView;

public class AirportSelectActivity extends BaseActivity {
	/**
	 * Value supplied by the caller and echoed unchanged in the result broadcast, so a receiver can
	 * tell which request the selection answers.
	 */
	public static final String EXTRA_TYPE = "AirportSelectActivity.EXTRA_TYPE";

	public static final String ACTION_SELECTED_AIRPORT = AirportSelectActivity.class.getName()
			+ ".ACTION_SELECTED_AIRPORT";

	public static final String EXTRA_AIRPORT_CODE = "AirportSelectActivity.EXTRA_AIRPORT_CODE";

	public static final String EXTRA_AIRPORT_NAME = "AirportSelectActivity.EXTRA_AIRPORT_NAME";

	@InjectView(R.id.list)
	private IndexableListView mIndexableListView;

	@InjectView(R.id.edit_search_airport)
	private EditText mEditSearch;

	@InjectView(R.id.tab_btn1)
	private TextView mTopButton1;

	@InjectView(R.id.tab_btn2)
	private TextView mTopButton2;

	private TextView[] mTopButtons;

	private AirportCursorAdapter mAirportCursorAdapter;

	private LoadDataTask mLoadDataTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flt_airport_select);

		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(R.string.flt_airport_select);

		// Each tab's index is stored as its tag so one shared listener can tell the tabs apart;
		// setCurrentTab(0) must run before the first doSearch, which reads mTopButton1's selected
		// state.
		mTopButtons = new TextView[] { mTopButton1, mTopButton2 };
		for (int i = 0; i < mTopButtons.length; i++) {
			mTopButtons[i].setTag(i);
			mTopButtons[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int idx = (Integer) v.getTag();
					onTabClick(idx);
				}
			});
		}

		setCurrentTab(0);

		// The adapter starts without a cursor, so the list stays empty until the first
		// LoadDataTask returns.
		mAirportCursorAdapter = new AirportCursorAdapter(getApplicationContext(), null);
		mIndexableListView.setAdapter(mAirportCursorAdapter);
		mIndexableListView.setFastScrollEnabled(true);
		mIndexableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's cursor directly; with no cursor or a failed
				// moveToPosition the tap is ignored.
				Cursor cursor = mAirportCursorAdapter.getCursor();
				if (null != cursor && cursor.moveToPosition(position)) {
					int colCodeIdx = cursor.getColumnIndex("code");
					int colNameIdx = cursor.getColumnIndex("name");
					String code = cursor.getString(colCodeIdx);
					String name = cursor.getString(colNameIdx);
					onAirportSelected(code, name);
				}
			}
		});

		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, not only search, hides the keypad and reruns the search;
				// returning true consumes the event.
				closeSoftKeypad();
				doSearch();
				return true;
			}
		});

		mEditSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Searching on every edit means typing three letters starts three queries, each
				// cancelling the one before.
				doSearch();
			}
		});
		doSearch();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The task is cancelled before the cursor is cleared, so a late result cannot replace the
		// null cursor.
		cancelTask();
		mAirportCursorAdapter.changeCursor(null);
	}

	protected void onAirportSelected(String code, String name) {
		Intent intent = new Intent(ACTION_SELECTED_AIRPORT);
		intent.putExtra(AirportSelectActivity.EXTRA_TYPE,
				getIntent().getStringExtra(AirportSelectActivity.EXTRA_TYPE));
		intent.putExtra(AirportSelectActivity.EXTRA_AIRPORT_CODE, code);
		intent.putExtra(AirportSelectActivity.EXTRA_AIRPORT_NAME, name);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}

	private void onTabClick(int idx) {
		setCurrentTab(idx);
		doSearch();
	}

	private void setCurrentTab(int idx) {
		for (int i = 0; i < mTopButtons.length; i++) {
			mTopButtons[i].setSelected(idx == i);
		}
	}

	/**
	 * Builds a WHERE clause that starts with " 1=1 " so each filter can be appended with AND. For
	 * input "bei" the key becomes "%bei%" and is bound to all four LIKE placeholders, matching it
	 * anywhere in name, code, name_py or name_pinyin. The key is always passed four times;
	 * LoadDataTask uses them only when the clause contains a placeholder.
	 */
	private void doSearch() {
		String key = mEditSearch.getText().toString();
		String selection = " 1=1 ";
		if (!TextUtils.isEmpty(key)) {
			key = "%" + key + "%";
			selection += " AND (" + " name  like ? "
					+ " OR code  like ? "
					+ " OR name_py  like ? "
					+ " OR name_pinyin  like ? " + " ) ";
		}
		// first tab lists domestic airports, second tab the rest
		if (mTopButton1.isSelected()) {
			selection += " AND aord ='D' ";
		} else {
			selection += " AND aord <>'D' ";
		}
		cancelTask();
		mLoadDataTask = new LoadDataTask();
		mLoadDataTask.execute(selection, key, key, key, key);
	}

	/**
	 * cancel(true) may interrupt the background query; the progress bar is hidden here because a
	 * cancelled task gets onCancelled instead of onPostExecute.
	 */
	private void cancelTask() {
		if (null != mLoadDataTask) {
			mLoadDataTask.cancel(true);
			mLoadDataTask = null;
			showProgressBar(false);
		}
	}

	/**
	 * Runs one airport query: params[0] is the selection and params[1] to params[4] are the
	 * keyword arguments.
	 */
	private class LoadDataTask extends AsyncTask<String, Void, Cursor> {

		@Override
		protected void onPreExecute() {
			showProgressBar(true);
		}

		@Override
		protected Cursor doInBackground(String... params) {
			String selection = params[0];
			String[] selectionArgs = null;
			// A "?" in the selection is the only sign a keyword was typed; without one,
			// selectionArgs stays null so no arguments are bound.
			if (selection.indexOf("?") != -1) {
				selectionArgs = new String[4];
				selectionArgs[0] = params[1];
				selectionArgs[1] = params[2];
				selectionArgs[2] = params[3];
				selectionArgs[3] = params[4];
			}

			Cursor cursor = null;
			// If the database cannot be opened, no query runs and null is returned, which leaves
			// the current list in place.
			SQLiteDatabase db = AirportDbUtils
					.open(getApplicationContext());
			if (null != db) {
				// All columns are selected, including code and name read by the click handler, and
				// rows are sorted by name_py.
				cursor = db.query("tbl_airport", null, selection,
						selectionArgs, null, null,
						"name_py");
			}
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// A null cursor keeps the previous list on screen, but the progress bar is still
			// hidden.
			if (null != result) {
				mAirportCursorAdapter.changeCursor(result);
				mAirportCursorAdapter.notifyDataSetChanged();
			}
			showProgressBar(false);
		}

		@Override
		protected void onCancelled(Cursor result) {
			if (null != result) {
				result.close();
			}
		}
	}
}
