/*
 * Base screen that wraps each subclass layout inside a shared frame with a title bar, guide image,
 * progress bar and tracker icon. onCreate inflates that frame and wires the title buttons. The
 * setContentView overrides then place the subclass view into the inner content frame and install
 * the whole frame as the real content view. Each instance registers with the application's back
 * stack manager on create and is removed when finishing or destroyed. Helpers for toasts, alerts,
 * hiding the keyboard and the progress bar build on the same views.
 */
package com.talrobex.aps.comm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.talrobex.aps.MyApplication;
import com.talrobex.aps.R;
import com.talrobex.aps.main.activity.HomeActivity;

import roboguice.activity.RoboFragmentActivity;

public class BaseActivity extends RoboFragmentActivity {

	@Inject
	protected LayoutInflater mLayoutInflater;

	protected TextView mBtnTopLeft;
	protected TextView mBtnTopRight;
	protected TextView mTextTitle;
	protected FrameLayout mFrameLeft;
	protected FrameLayout mFrameCenter;
	protected FrameLayout mFrameRight;
	private ImageView mGuideImage;
	private ProgressBar mProgressBar;
	private ViewGroup mBaseContentView;
	private FrameLayout mContentFrame;
	private ImageView mTrackerImage;
	protected View mRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes ahead of
		// super.onCreate and any setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		MyApplication.getInstance().getBackStackManager().add(this);

		// The frame is inflated with no parent because it later becomes the root content view.
		// Subclasses must call setContentView only after this onCreate has run, since the
		// overrides use mContentFrame.
		mBaseContentView = (ViewGroup) mLayoutInflater.inflate(R.layout.comm_base_activity, null);
		mTitle = (FrameLayout) mBaseContentView.findViewById(R.id.title);
		mBtnTopLeft = (TextView) mBaseContentView.findViewById(R.id.btn_top_left);
		mBtnTopRight = (TextView) mBaseContentView.findViewById(R.id.btn_top_right);
		mTextTitle = (TextView) mBaseContentView.findViewById(R.id.text_title);
		mFrameLeft = (FrameLayout) mBaseContentView.findViewById(R.id.frm_top_left);
		mFrameCenter = (FrameLayout) mBaseContentView.findViewById(R.id.frm_top_center);
		mFrameRight = (FrameLayout) mBaseContentView.findViewById(R.id.frm_top_right);
		mGuideImage = (ImageView) mBaseContentView.findViewById(R.id.guideImage);
		mProgressBar = (ProgressBar) mBaseContentView.findViewById(R.id.progressbar);
		mContentFrame = (FrameLayout) mBaseContentView.findViewById(R.id.content_frame);
		mTrackerImage = (ImageView) mBaseContentView.findViewById(R.id.tracker);
		mRight = mBaseContentView.findViewById(R.id.right);
		// The left title button works as back: it hides the keyboard and finishes. The right
		// button and the tracker icon both open HomeActivity instead.
		mBtnTopLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKeypad();
				finish();
			}
		});
		mBtnTopRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKeypad();
				startActivity(new Intent(getApplicationContext(), HomeActivity.class));
			}
		});
		mTrackerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKeypad();
				startActivity(new Intent(getApplicationContext(), HomeActivity.class));
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When the activity is finishing it leaves the manager here, before onDestroy; onDestroy
		// calls remove again for the same instance.
		if (isFinishing()) {
			MyApplication.getInstance().getBackStackManager().remove(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().getBackStackManager().remove(this);
	}

	@Override
	public void onBackPressed() {
		// While the guide image is visible, back only hides it; the next press does the normal
		// back.
		if (mGuideImage.getVisibility() == View.VISIBLE) {
			mGuideImage.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Passing mContentFrame as parent with attachToRoot false gives the view the frame's
		// layout params; the view is then added by hand.
		View view = this.getLayoutInflater().inflate(layoutResID, mContentFrame, false);
		mContentFrame.addView(view);
		super.setContentView(mBaseContentView);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		mContentFrame.addView(view);
		// The same params are set on the child view and passed for the wrapper as root.
		super.setContentView(mBaseContentView, params);
	}

	@Override
	public void setContentView(View view) {
		mContentFrame.addView(view);
		super.setContentView(mBaseContentView);
	}

	/**
	 * Shows the wrapper without adding a child, for callers that fill getContentFrame() directly.
	 */
	public void setContentView() {
		super.setContentView(mBaseContentView);
	}

	public void showMessage(int msgRes) {
		showMessage(getString(msgRes));
	}

	public void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showAlert(int msgRes) {
		showAlert(getString(msgRes));
	}

	public void showAlert(String msg) {
		// The button label is a fixed literal, not a string resource.
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定", null).show();
	}

	public void closeSoftKeypad() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the focused view, so with no focus there is nothing to hide
		// and the call returns.
		if (inputManager == null || getCurrentFocus() == null) {
			return;
		}
		inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void showProgressBar(boolean show) {
		if (show) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	public void setGuideImage(int imageRes) {
	}

	public boolean isGuideImageShow() {
		return mGuideImage.getVisibility() == View.VISIBLE;
	}

	public FrameLayout getContentFrame() {
		return mContentFrame;
	}

	public void showTracker(boolean visible) {
		mTrackerImage.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Declared last but assigned in onCreate along with the other title views.
	 */
	protected FrameLayout mTitle;
}
