/*
 * Shows a taxi-service page in a JavaScript-enabled WebView. The page URL comes from the
 * application's preferences, and the String overload of executeWithProgressDialog is replaced so
 * that it loads that URL. The API callbacks are empty, so a TaxDto result does not change the
 * screen.
 */
package com.talrobex.aps.news.activity;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiActivity;
import com.talrobex.aps.news.dto.TaxDto;

import java.util.Map;

import roboguice.inject.InjectView;

public class TaxActivity extends ApiActivity<TaxDto> {
	public static final String AIRPORT_EXTRA = "TaxActivity.AIRPORT_EXTRA";
	
	public static final String TERMINAL_EXTRA = "TaxActivity.TERMINAL_EXTRA";
	
	public static final String TAXIINFO_EXTRA = "TaxActivity.TAXIINFO_EXTRA";

	@InjectView(R.id.webview)
    private WebView mWebView;
	
	private String curAirport;
	
	public TaxActivity() {
		super(TaxDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.srv_tax_services);
		curAirport = getIntent().getStringExtra(AIRPORT_EXTRA);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
        // The overlay style draws scroll bars over the content instead of taking layout width.
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        executeWithProgressDialog(R.string.comm_msg_waiting);
        mTextTitle.setText(R.string.srv_tax);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	// Loads the taxi page from the configured URL instead of calling the API.
	@Override
	protected void executeWithProgressDialog(String progressMsg) {
		// progressMsg is ignored, and this override shows no dialog.
		String url = MyApplication.getInstance().getMyPrefs().getTaxiUrl();
		mWebView.loadUrl(url);
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
	}

	@Override
	public void onTaskBegin() {
	}
	
	@Override
	public void onTaskEnd(TaxDto result) {
	}
}
