/*
 * A single-use request task. onPreExecute runs on the UI thread, gathers the listener's URL
 * variables and shows the optional dialog. doInBackground builds the URL and makes a blocking call
 * on the shared client. onPostExecute hides the dialog and hands the parsed DTO to onTaskEnd.
 * mExecuting spans that run for isExecuting, and mCall lets cancel() on the UI thread abort the
 * call running on the background thread.
 */
package com.talrobex.aps.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GETs the DTO class's PATH from the platform server and parses the JSON reply onto the DTO.
 * {name} placeholders in PATH take the URL-encoded values that prepareUrlVariables puts;
 * deviceToken, userId and sessionId default to the stored session and phoneType to "android",
 * and any placeholder left without a value becomes empty. Any failure delivers null to
 * onTaskEnd, which never runs after cancel().
 */
public class ApiAsyncTask<T> extends AsyncTask<Class<T>, Void, T> {
	private static final String TAG = ApiAsyncTask.class.getName();
	/**
	 * Matches a {name} placeholder; group 1 is the name looked up in mUrlVariables.
	 */
	private static final Pattern URL_VARIABLE = Pattern.compile("\\{(\\w+)\\}");
	/**
	 * One client serves all tasks, so the 15 s connect and 20 s read timeouts apply to every
	 * request.
	 */
	private static final OkHttpClient sClient = new OkHttpClient();
	static {
		sClient.setConnectTimeout(15, TimeUnit.SECONDS);
		sClient.setReadTimeout(20, TimeUnit.SECONDS);
	}

	private Context mContext;
	private OnTaskEventListener<T> mListener;
	private String mProgressMsg;
	private ProgressDialog mProgressDialog;
	private Map<String, String> mUrlVariables = new HashMap<String, String>();
	/**
	 * Written on the background thread and read by cancel() on the UI thread; volatile makes the
	 * new call visible there.
	 */
	private volatile Call mCall;
	private boolean mExecuting;

	public ApiAsyncTask(Context ctx, OnTaskEventListener<T> l, String progressMsg) {
		mContext = ctx;
		mListener = l;
		mProgressMsg = progressMsg;
	}

	public void cancel() {
		mExecuting = false;
		// cancel(true) stops onPostExecute from running, so onTaskEnd is skipped. Aborting the
		// call makes the blocking execute throw, and doInBackground turns that into null.
		cancel(true);
		Call call = mCall;
		if (call != null) {
			call.cancel();
		}
		dismissProgressDialog();
	}

	public boolean isExecuting() {
		return mExecuting;
	}

	@Override
	protected void onPreExecute() {
		mExecuting = true;
		// The listener's values go in first, so putIfAbsent in buildUrl keeps them over the stored
		// session values.
		mListener.prepareUrlVariables(mUrlVariables);
		if (mProgressMsg != null) {
			// Indeterminate and not cancelable by the user; only onPostExecute or cancel()
			// dismisses it.
			mProgressDialog = ProgressDialog.show(mContext, null, mProgressMsg, true, false);
		}
		mListener.onTaskBegin();
	}

	@Override
	protected T doInBackground(Class<T>... params) {
		Class<T> responseType = params[0];
		String url = null;
		try {
			// PATH is read as a static field of the reply class; a class without a public PATH
			// throws here and yields null.
			url = buildUrl((String) responseType.getField("PATH").get(null));
			mCall = sClient.newCall(new Request.Builder().url(url).build());
			Response response = mCall.execute();
			// The body is read before the status check, so the response is consumed on both paths.
			String body = response.body().string();
			if (!response.isSuccessful()) {
				Log.w(TAG, "HTTP " + response.code() + " " + url);
				return null;
			}
			return new Gson().fromJson(body, responseType);
		} catch (Exception e) {
			Log.w(TAG, "request failed: " + url, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(T result) {
		mExecuting = false;
		dismissProgressDialog();
		mListener.onTaskEnd(result);
	}

	private String buildUrl(String path) throws Exception {
		// A PATH that already starts with http, such as the Wi-Fi portal's after WifiMainActivity
		// rewrites it, is used as it stands; any other is appended to the api_base_url resource.
		String url = path.startsWith("http") ? path : mContext.getString(R.string.api_base_url) + path;
		MyPreferences prefs = MyApplication.getInstance().getMyPrefs();
		putIfAbsent("deviceToken", prefs.getDeviceToken());
		putIfAbsent("userId", prefs.getUserId());
		putIfAbsent("sessionId", prefs.getSessionId());
		putIfAbsent("phoneType", "android");

		Matcher m = URL_VARIABLE.matcher(url);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = mUrlVariables.get(m.group(1));
			// A missing or null value leaves the placeholder empty: phoneNo={phoneNo} with no
			// phoneNo becomes phoneNo=. Values are URL-encoded, so a b&c becomes a+b%26c.
			// quoteReplacement stops a $ or backslash from being read as a group reference.
			m.appendReplacement(sb, value == null ? ""
					: Matcher.quoteReplacement(URLEncoder.encode(value, "UTF-8")));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private void putIfAbsent(String name, String value) {
		if (!mUrlVariables.containsKey(name)) {
			mUrlVariables.put(name, value);
		}
	}

	private void dismissProgressDialog() {
		// Clearing the field makes a repeated call do nothing.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public interface OnTaskEventListener<T> {
		/**
		 * Runs on the UI thread inside execute(), before the request.
		 */
		void prepareUrlVariables(Map<String, String> urlVariables);

		void onTaskBegin();

		/**
		 * Runs on the UI thread; result is null when the request or parsing failed.
		 */
		void onTaskEnd(T result);
	}
}
