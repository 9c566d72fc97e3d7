/*
 * Calls the Network exactly once, in doInBackground. Both listeners are stored as given and called
 * without null checks, so each must be non-null.
 */
package com.jalbemex.map3d.network;

import android.os.AsyncTask;

/**
 * 后台执行一次网络请求：开始前在UI线程通知prepare，完成后在UI线程把结果交给complete(失败时为null)
 */
public class NetworkTask extends AsyncTask<Void, Void, String> {

	public interface OnNetworkTaskPrepareListener {
		void onNetworkTaskPrepare();
	}

	public interface OnNetworkTaskCompleteListener {
		void onNetworkTaskComplete(String result);
	}

	private final Network network;
	private final OnNetworkTaskPrepareListener prepareListener;
	private final OnNetworkTaskCompleteListener completeListener;

	public NetworkTask(Network network, OnNetworkTaskPrepareListener prepareListener,
			OnNetworkTaskCompleteListener completeListener) {
		this.network = network;
		this.prepareListener = prepareListener;
		this.completeListener = completeListener;
	}

	@Override
	protected void onPreExecute() {
		prepareListener.onNetworkTaskPrepare();
	}

	@Override
	protected String doInBackground(Void... params) {
		// A blocking call, run here so that it stays off the UI thread.
		return network.getResult();
	}

	@Override
	protected void onPostExecute(String result) {
		completeListener.onNetworkTaskComplete(result);
	}
}
