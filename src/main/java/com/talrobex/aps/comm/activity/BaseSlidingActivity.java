/*
 * Gives every page built on it a left sliding menu and one shared layout: a title bar, a progress
 * bar, a guide image, a tracker image and a content frame. onCreate registers the activity with
 * the application's back stack manager, sets up the menu and inflates that layout without showing
 * it. Each setContentView overload puts the page's own view into the content frame and then shows
 * the whole layout. Subclasses must call super.onCreate before setContentView or before touching
 * the title fields, which stay null until then. The activity is removed from the back stack
 * manager in onPause when finishing, and again in onDestroy.
 */
package com.talrobex.aps.comm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.talrobex.aps.main.fragment.HomeMenuFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 带侧滑菜单的基础活动
 */
public class BaseSlidingActivity extends SlidingFragmentActivity
{

	/** 布局填充器 */
	@Inject
	protected LayoutInflater mLayoutInflater;

	/** 标题栏容器 */
	protected FrameLayout mTitle;
	/** 标题栏左侧操作按钮 */
	protected TextView mBtnTopLeft;
	/** 标题栏右侧操作按钮 */
	protected TextView mBtnTopRight;
	/** 标题栏标题 */
	protected TextView mTextTitle;
	/** 标题栏左过渡帧 */
	protected FrameLayout mFrameLeft;
	/** 标题栏中间过渡帧 */
	protected FrameLayout mFrameCenter;
	/** 标题栏右过渡帧 */
	protected FrameLayout mFrameRight;
	/** 引导图片 */
	private ImageView mGuideImage;
	/** 进度条 */
	private ProgressBar mProgressBar;
	/** 内容布局 */
	private FrameLayout mContentFrame;

	/**
	 * Tap target that opens HomeActivity, the same as the right title button; showTracker sets
	 * whether it is shown.
	 */
	private ImageView mTrackerImage;

	/** 基础内容视图 */
	private ViewGroup mBaseContentView;

	/** 左侧菜单对象 */
	Fragment mMenuFrag;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Requested before super.onCreate and before any content view, because window features
		// must be set before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// 添加到返回栈
		MyApplication.getInstance().getBackStackManager().add(this);

		// The open menu leaves a strip of the page showing, with the width taken from a dimen
		// resource, and the page fades by 0.35 as it slides. Full-screen touch mode lets a swipe
		// anywhere on the page open the menu.
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.main_home_slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		super.setBehindContentView(R.layout.main_home_menu_frame);
		// After recreation the fragment manager has already restored the menu fragment, so it is
		// looked up by container id instead of adding a second one.
		if (savedInstanceState != null)
		{
			mMenuFrag = this.getSupportFragmentManager().findFragmentById(
					R.id.menu_frame);
		}
		// On a first launch, or if no restored fragment was found, a new HomeMenuFragment is
		// committed into the menu frame.
		if (mMenuFrag == null)
		{
			mMenuFrag = new HomeMenuFragment();
			this.getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, mMenuFrag).commit();
		}
		// Inflated without a parent. It becomes the real content view only when one of the
		// setContentView overloads runs, and the page layout goes into mContentFrame inside it.
		mBaseContentView = (ViewGroup) mLayoutInflater.inflate(R.layout.comm_base_activity,
				null);
		// These lookups run on the detached layout, so the fields are usable before any
		// setContentView call.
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

		// 初始化左按钮事件
		mBtnTopLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Hides the keyboard before finishing, so it does not stay up over the previous
				// screen.
				closeSoftKeypad();
				finish();
			}
		});

		mBtnTopRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeSoftKeypad();
				startActivity(new Intent(getApplicationContext(), HomeActivity.class));
			}
		});

		mTrackerImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeSoftKeypad();
				startActivity(new Intent(getApplicationContext(), HomeActivity.class));
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Closes the menu with no animation each time the activity becomes visible, so a page
		// returned to never shows the menu open.
		getSlidingMenu().showContent(false);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Removal happens here only when the activity is finishing, and onDestroy removes it
		// again; a pause without finishing keeps it registered.
		if (this.isFinishing())
			MyApplication.getInstance().getBackStackManager().remove(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MyApplication.getInstance().getBackStackManager().remove(this);
	}

	@Override
	public void onBackPressed()
	{
		// The first back press only hides a visible guide image; a later press goes back as
		// normal.
		if (mGuideImage.getVisibility() == View.VISIBLE)
		{
			mGuideImage.setVisibility(View.GONE);
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void setContentView(int layoutResID)
	{
		// Inflated against the content frame with attachToRoot false, so the view gets that
		// frame's layout params before it is added. Each call adds one more child and removes
		// none.
		View view = getLayoutInflater()
				.inflate(layoutResID, this.mContentFrame, false);
		mContentFrame.addView(view);
		super.setContentView(mBaseContentView);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		// The same params are used for the page view inside the frame and for the base layout
		// passed to the window.
		view.setLayoutParams(params);
		mContentFrame.addView(view);
		super.setContentView(mBaseContentView, params);
	}

	@Override
	public void setContentView(View view)
	{
		mContentFrame.addView(view);
		super.setContentView(mBaseContentView);
	}

	/**
	 * Shows the base layout with whatever was added directly to getContentFrame().
	 */
	public void setContentView()
	{
		super.setContentView(mBaseContentView);
	}

	/**
	 * 在Toast中显示提示信息
	 * 
	 * @param msgRes
	 *            提示信息对应的string资源编号
	 */
	public void showMessage(int msgRes)
	{
		showMessage(getString(msgRes));
	}

	/**
	 * 在Toast中显示提示信息
	 * 
	 * @param msg
	 *            提示信息字符串
	 */
	public void showMessage(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 在警告对话框中显示提示信息
	 * 
	 * @param msgRes
	 *            提示信息对应的string资源编号
	 */
	public void showAlert(int msgRes)
	{
		showAlert(getString(msgRes));
	}

	/**
	 * 在警告对话框中显示提示信息
	 * 
	 * @param msg
	 *            提示信息字符串
	 */
	public void showAlert(String msg)
	{
		new AlertDialog.Builder(BaseSlidingActivity.this).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * 关闭软键盘
	 */
	public void closeSoftKeypad()
	{
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Acts only when some view has focus, because its window token is what tells the input
		// manager which keyboard to hide.
		if (inputManager != null && BaseSlidingActivity.this.getCurrentFocus() != null)
		{
			inputManager.hideSoftInputFromWindow(BaseSlidingActivity.this
					.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示 / 隐藏 进度条
	 * 
	 * @param show
	 *            显示或者隐藏的标志
	 */
	public void showProgressBar(boolean show)
	{
		if (show)
		{
			mProgressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE rather than INVISIBLE, so a hidden bar takes no space in the layout.
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置引导图片（当前不做任何处理）
	 */
	public void setGuideImage(int imageRes)
	{
	}

	/**
	 * 引导画面是否显示
	 */
	public boolean isGuideImageShow()
	{
		// True only while the guide image is VISIBLE; INVISIBLE and GONE both count as not shown.
		return this.mGuideImage.getVisibility() == View.VISIBLE;
	}

	public FrameLayout getContentFrame()
	{
		// Lets callers add views to the frame themselves and then call setContentView() with no
		// arguments to show the base layout.
		return mContentFrame;
	}

	public void showTracker(boolean visible)
	{
		mTrackerImage.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
