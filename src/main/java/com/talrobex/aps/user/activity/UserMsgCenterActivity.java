/*
 * Shows the push messages stored in the local database, newest first, in a swipeable list, and
 * lets the user delete them. onCreate gets the DAO, sets up the list and registers a local
 * broadcast receiver. At startup and on every refresh broadcast, doLoadTask queries on a
 * background thread and refills the adapter on the UI thread, and cancelNotification clears the
 * push notification and the new-message flag. Deletes come back from the adapter through
 * onMsgDelete, which removes the row from the database and from the adapter. Only one load task
 * exists at a time, and onDestroy cancels it and unregisters the receiver.
 */
package com.talrobex.aps.user.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;
import com.talrobex.aps.main.entity.PushMessageEntity;
import com.talrobex.aps.main.service.PushSerivce;
import com.talrobex.aps.user.adapter.UserMsgCenterAdapter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import roboguice.inject.InjectView;

public class UserMsgCenterActivity extends BaseActivity implements
		UserMsgCenterAdapter.OnMsgDeleteListener {

	@InjectView(R.id.list)
	private SwipeListView mListView;

	@InjectView(R.id.user_msg_list_empty)
	private TextView mUserMsgListEmpty;

	private UserMsgCenterAdapter mAdapter;
	private MyPreferences mMyPrefs;
	private AsyncTask<Void, Void, List<PushMessageEntity>> mLoadTask;

	private Dao<PushMessageEntity, String> mDao;

	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mBroadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		try {
			// If getDao throws, mDao stays null, so every load returns null and the list keeps
			// showing the empty hint.
			mDao = MyApplication.getInstance().getMyDbHelper()
					.getDao(PushMessageEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		mTextTitle.setText(R.string.user_msg_center);
		setContentView(R.layout.user_msg_center);

		// The activity is passed twice, as the context and as the OnMsgDeleteListener that
		// receives delete requests from rows.
		mAdapter = new UserMsgCenterAdapter(this, this);
		mListView.setAdapter(mAdapter);

		final float density = getResources().getDisplayMetrics().density;
		mListView.setSwipeMode(3);
		mListView.setSwipeActionLeft(0);
		mListView.setSwipeActionRight(0);
		mListView.setOffsetLeft(185 * density);
		mListView.setOffsetRight(0 * density);
		mListView.setAnimationTime(150);
		mListView.setSwipeOpenOnLongPress(true);

		// 接收更新
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// A message that arrives while this screen is open reloads the list and clears its
		// notification at once.
		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				doLoadTask();
				cancelNotification();
			}
		};
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver,
				new IntentFilter(PushSerivce.ACTION_REFRESH));

		// 显示详细
		doLoadTask();

		// 减少未读提示
		cancelNotification();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A cancelled AsyncTask does not run onPostExecute, so a query still running cannot touch
		// the adapter or views after destruction.
		cancelLoadTask();

		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Clears the notification posted under PushSerivce.NOTIFICATION_ID and resets the stored
	 * new-message flag, because the messages are now on screen.
	 */
	private void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(PushSerivce.NOTIFICATION_ID);

		mMyPrefs.setNewMsg(false);

	}

	private void doLoadTask() {
		// Cancelling first keeps one task alive, so when two refresh broadcasts arrive close
		// together, only the newer result fills the adapter.
		cancelLoadTask();

		mLoadTask = new AsyncTask<Void, Void, List<PushMessageEntity>>() {

			@Override
			protected List<PushMessageEntity> doInBackground(Void... params) {

				try {
					if (mDao != null) {
						QueryBuilder<PushMessageEntity, String> queryBuilder = mDao
								.queryBuilder();
						// false sorts descending, so the newest message comes first; the string
						// must match the entity's column name.
						queryBuilder.orderBy("messageCreateDateTime", false);
						PreparedQuery<PushMessageEntity> preparedQuery = queryBuilder
								.prepare();

						return mDao.query(preparedQuery);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}

				// Null means the DAO is missing or the query failed, and onPostExecute then leaves
				// the adapter untouched.
				return null;
			}

			@Override
			protected void onPreExecute() {
				showProgressBar(true);
			}

			@Override
			protected void onPostExecute(List<PushMessageEntity> result) {
				showProgressBar(false);

				if (result != null) {
					// Clearing before adding makes the list mirror the query result instead of
					// piling up duplicates on each refresh.
					mAdapter.clear();

					for (PushMessageEntity dto : result) {
						mAdapter.add(dto);
					}
					mAdapter.notifyDataSetChanged();
				}

				// This runs even for a null result, so a failed first load still shows the empty
				// hint.
				showEmptyHint(mAdapter.getCount() == 0);
			}

		};
		mLoadTask.execute();
	}

	private void cancelLoadTask() {
		if (mLoadTask != null) {
			mLoadTask.cancel(true);
			mLoadTask = null;
		}
	}

	@Override
	public void onMsgDelete(PushMessageEntity dto) {
		try {
			mListView.closeOpenedItems();

			// The database delete runs before the adapter removal, so if it throws, the message
			// stays in the list as it does in storage.
			mDao.delete(dto);
			mAdapter.remove(dto);
			mAdapter.notifyDataSetChanged();

			showEmptyHint(mAdapter.getCount() == 0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exactly one of the list and the empty text is visible; INVISIBLE keeps the hidden view's
	 * layout space.
	 */
	private void showEmptyHint(boolean empty) {
		if (empty) {
			mListView.setVisibility(View.INVISIBLE);
			mUserMsgListEmpty.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mUserMsgListEmpty.setVisibility(View.INVISIBLE);
		}
	}

}
