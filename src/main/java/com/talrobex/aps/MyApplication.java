/*
 * Application subclass that publishes itself as a static singleton in onCreate and builds the
 * preferences and database helper there, so getInstance and those getters return null before
 * onCreate runs. It also initialises the global image loader and resolves the update archive path.
 * It downloads splash and home images on background threads into internal storage and records
 * their paths in MyPreferences. BackStackManager keeps a list of the open activities.
 */
package com.talrobex.aps;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

/**
 * Holds the shared preferences, the database helper and the back stack of the app's screens.
 */
public class MyApplication extends Application {
	private static final String TAG = MyApplication.class.getName();

	/**
	 * Set in onCreate and read by saveImage's worker thread.
	 */
	private static MyApplication sInstance;

	private MyPreferences mMyPrefs;
	private MyDbHelper mMyDbHelper;
	/**
	 * Built with the object itself, unlike the preferences and helper, so it exists before
	 * onCreate.
	 */
	private BackStackManager mBackStackManager = new BackStackManager();

	public static MyApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the helpers are built, so getInstance is already valid while they are
		// constructed.
		sInstance = this;
		mMyPrefs = new MyPreferences(this);
		mMyDbHelper = new MyDbHelper(this);

		// Callers never pass display options, so these defaults cache every image.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		// ImageLoader must be initialised before any displayImage call, such as
		// ImagePagerActivity's. Doing it here runs it once per process.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
	}

	public MyPreferences getMyPrefs() {
		return mMyPrefs;
	}

	public MyDbHelper getMyDbHelper() {
		return mMyDbHelper;
	}

	public BackStackManager getBackStackManager() {
		return mBackStackManager;
	}

	/**
	 * The manifest's versionName, e.g. "V1.0.0"; null if it cannot be read.
	 */
	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Fixed place of the downloaded update archive.
	 */
	public File getDownloadFile() {
		// The name never changes, so each new download lands on the same file.
		return new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getPackageName() + ".apk");
	}

	public static void saveSplashImage(String url, String fileName) {
		saveImage(url, fileName, true);
	}

	public static void saveHomeImage(String url, String fileName) {
		saveImage(url, fileName, false);
	}

	/**
	 * Downloads on a background thread into the app's files. The path is stored only once the
	 * file is completely written, so a failed download leaves the stored path as it was.
	 */
	private static void saveImage(final String url, final String fileName, final boolean splash) {
		new Thread() {
			@Override
			public void run() {
				// The instance is fetched on the worker thread, so onCreate must already have set
				// it.
				MyApplication app = getInstance();
				File file = new File(app.getFilesDir(), fileName);
				// Writing to a .tmp sibling and renaming it means a partial download never appears
				// under the real name.
				File tmp = new File(app.getFilesDir(), fileName + ".tmp");
				try {
					Response response = new OkHttpClient().newCall(
							new Request.Builder().url(url).build()).execute();
					// A non-success status is turned into an IOException so that it takes the same
					// logging path as network errors.
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code() + " " + url);
					}
					BufferedSink sink = Okio.buffer(Okio.sink(tmp));
					try {
						sink.writeAll(response.body().source());
					} finally {
						// The finally block closes the file and the response body even when
						// copying throws.
						sink.close();
						response.body().close();
					}
					// renameTo reports failure only through its return value, hence the explicit
					// check.
					if (!tmp.renameTo(file)) {
						throw new IOException("cannot rename " + tmp);
					}
					// The flag chosen by the public wrapper decides which preference receives the
					// path.
					if (splash) {
						app.getMyPrefs().setSplashImagePath(file.getAbsolutePath());
					} else {
						app.getMyPrefs().setHomeImagePath(file.getAbsolutePath());
					}
				} catch (Exception e) {
					// Every failure is only logged. Callers cannot see the outcome, since they
					// return before the thread runs.
					Log.w(TAG, "image not saved: " + url, e);
				}
			}
		}.start();
	}

	/**
	 * The app's own screens in the order they were opened.
	 */
	public static class BackStackManager {
		/**
		 * Entries stay in the list until remove is called for them.
		 */
		private List<Activity> mActivities = new ArrayList<Activity>();

		public void add(Activity activity) {
			mActivities.add(activity);
		}

		public void remove(Activity activity) {
			mActivities.remove(activity);
		}

		/**
		 * Finishes every screen above the topmost one of class cls. Returns false, finishing
		 * nothing, when no such screen is on the stack.
		 */
		public boolean backTo(Class<?> cls) {
			// Searching from the end finds the topmost match. For example, with stack A, B, A, C
			// and cls A, the stack keeps A, B, A and only C is finished.
			for (int i = mActivities.size() - 1; i >= 0; i--) {
				// The class comparison is exact, so subclasses of cls do not match.
				if (mActivities.get(i).getClass() == cls) {
					while (mActivities.size() > i + 1) {
						// Each screen is taken off the list before finish is called, popping from
						// the top down.
						mActivities.remove(mActivities.size() - 1).finish();
					}
					return true;
				}
			}
			return false;
		}
	}
}
