/*
 * Abstract fragment base that keeps one ApiAsyncTask. It cancels any running task before starting
 * a new one and when its view is destroyed, and receives the task's events itself as the listener.
 * The response class is passed to the constructor because T is erased at runtime.
 */
package com.talrobex.aps.comm.fragment;

import com.talrobex.aps.utils.ApiAsyncTask;

import roboguice.fragment.RoboFragment;

/**
 * Fragment base that runs at most one ApiAsyncTask at a time, like ApiActivity. It passes itself
 * as the listener for responses of type T.
 */
public abstract class ApiFragment<T> extends RoboFragment implements ApiAsyncTask.OnTaskEventListener<T> {

	private Class<T> mResponseType;
	private ApiAsyncTask<T> mTask;

	public ApiFragment(Class<T> responseType) {
		mResponseType = responseType;
	}

	/**
	 * Cancels the task with the view, so no reply reaches views that are gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cancelTask();
	}

	protected void execute() {
		// Cancelling first means a reply from an earlier request can never arrive after a newer
		// one starts.
		cancelTask();
		mTask = new ApiAsyncTask<T>(getActivity(), this, null);
		mTask.execute(mResponseType);
	}

	protected boolean isExecuting() {
		// Returns false when no task was ever started or the last one was cancelled.
		return mTask != null ? mTask.isExecuting() : false;
	}

	private void cancelTask() {
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	}
}
