/*
 * Same single-task request handling as ApiActivity, built on the bottom-tab base screen: each new
 * request cancels the previous task, onDestroy cancels any task still held, and isExecuting
 * reports false before the first request.
 */
package com.talrobex.aps.comm.activity;

import com.talrobex.aps.utils.ApiAsyncTask;

public abstract class ApiBottomTabActivity<T> extends BaseBottomTabActivity implements ApiAsyncTask.OnTaskEventListener<T> {

	private Class<T> mResponseType;
	private ApiAsyncTask<T> mTask;

	public ApiBottomTabActivity(Class<T> responseType) {
		mResponseType = responseType;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTask();
	}

	protected void execute() {
		executeWithProgressDialog(null);
	}

	protected void executeWithProgressDialog(int progressMsgRes) {
		executeWithProgressDialog(getString(progressMsgRes));
	}

	protected void executeWithProgressDialog(String progressMsg) {
		cancelTask();
		mTask = new ApiAsyncTask<T>(this, this, progressMsg);
		mTask.execute(mResponseType);
	}

	protected boolean isExecuting() {
		return mTask != null ? mTask.isExecuting() : false;
	}

	private void cancelTask() {
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	};
}
