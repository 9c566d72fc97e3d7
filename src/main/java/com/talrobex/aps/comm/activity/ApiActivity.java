/*
 * Base activity that runs a single ApiAsyncTask for response type T and acts as that task's event
 * listener. Each new request first cancels and drops the previous task, so at most one is held at
 * a time. onDestroy cancels any task still held. isExecuting reports false when no task has been
 * started.
 */
package com.talrobex.aps.comm.activity;

import com.talrobex.aps.utils.ApiAsyncTask;

public abstract class ApiActivity<T> extends BaseActivity implements ApiAsyncTask.OnTaskEventListener<T> {

	private Class<T> mResponseType;
	private ApiAsyncTask<T> mTask;

	public ApiActivity(Class<T> responseType) {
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

	/**
	 * Cancelling before creating the new task keeps only the latest request's task in mTask.
	 */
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
