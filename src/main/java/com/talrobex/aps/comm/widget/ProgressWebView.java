/*
 * WebView that installs its own WebChromeClient to forward page-load progress to an optional
 * ProgressBar, which can be attached later with setProgressBar.
 */
package com.talrobex.aps.comm.widget;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebView that drives an attached progress bar while a page loads and hides it once loaded.
 */
public class ProgressWebView extends WebView {

	private ProgressBar mProgressBar;

	public ProgressWebView(Context context) {
		super(context);
		// Calling setWebChromeClient again would replace this client and stop the bar updates.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// With no bar attached, progress is ignored.
				if (mProgressBar != null) {
					// The bar is shown and updated for values below 100 and hidden at 100.
					if (newProgress >= 100) {
						mProgressBar.setVisibility(GONE);
					} else {
						mProgressBar.setVisibility(VISIBLE);
						mProgressBar.setProgress(newProgress);
					}
				}
			}
		});
	}

	public void setProgressBar(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}
}
