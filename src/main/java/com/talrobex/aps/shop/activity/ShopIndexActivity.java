/*
 * Shows the shop list one page at a time, with pull-to-refresh and load-more on the XListView.
 * prepareUrlVariables sends mStartIndex to choose the page. onTaskEnd merges each reply into the
 * adapter and tells the list which page comes next. Tapping a row hands that shop, as JSON, to
 * ShopDetailActivity.
 */
package com.talrobex.aps.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiBottomTabActivity;
import com.talrobex.aps.shop.adapter.ShopIndexAdapter;
import com.talrobex.aps.shop.dto.ShopIndexDto;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.Map;

import me.maxwin.view.XListView;

import roboguice.inject.InjectView;

/**
 * 购物餐饮 tab: the airport's shops in pages; a row opens the shop's details.
 */
public class ShopIndexActivity extends ApiBottomTabActivity<ShopIndexDto> implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	@InjectView(R.id.list)
	private XListView mListView;

	private ShopIndexAdapter mAdapter;
	/** 查询开始位置，从1开始 */
	private int mStartIndex = 1;
	/** The last page shown, so a failed load-more asks for the same page again. */
	private int mLoadedIndex;

	public ShopIndexActivity() {
		super(ShopIndexDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextTitle.setText(R.string.main_home_menu_item_shop);
		setContentView(R.layout.shop_index);
		setSelectedBottomTabItem(DINING_SHOPPING);

		final ImageLoader imageLoader = ImageLoader.getInstance();
		mAdapter = new ShopIndexAdapter(this);
		mAdapter.setImageLoader(imageLoader);
		mListView.setAdapter(mAdapter);
		// Image loading pauses only while the list flings, not during a slow scroll.
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);

		// The first request runs while mStartIndex is still 1, so it loads the first page behind a
		// waiting dialog.
		executeWithProgressDialog(R.string.comm_msg_waiting);
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		urlVariables.put("airport", "HGH");
		// Sent as it stands on every request; onRefresh resets it to 1 and onLoadMore moves it
		// past the last page shown.
		urlVariables.put("startIndex", String.valueOf(mStartIndex));
	}

	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(ShopIndexDto result) {
		// A null or error reply leaves the list unchanged, but the spinners still stop below.
		if (result != null && TextUtils.isEmpty(result.error)) {
			// A first page replaces the list; later pages append.
			if (result.startIndex <= 1) {
				mAdapter.clear();
			}
			if (result.shopInfoList != null) {
				for (ShopIndexDto.Shop shop : result.shopInfoList) {
					mAdapter.add(shop);
				}
			}
			// Taken from the reply, not the request: a reply with startIndex 2 makes the next
			// load-more ask for page 3.
			mLoadedIndex = result.startIndex;
			mListView.setPageCount(result.pageCount);
			mListView.setNextPage(result.startIndex + 1);
			mAdapter.notifyDataSetChanged();
		}
		// Runs on every outcome, so neither the refresh nor the load-more indicator keeps spinning
		// after a failure.
		onLoad();
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		mStartIndex = 1;
		execute();
	}

	@Override
	public void onLoadMore() {
		// Skipped while a request is running, so a second load-more cannot ask for the same page
		// twice.
		if (!isExecuting()) {
			mStartIndex = mLoadedIndex + 1;
			execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the list header
		if (position > 0) {
			Intent intent = new Intent(this, ShopDetailActivity.class);
			// The adapter index is position - 1, so row 1 sends item 0; the shop travels as a JSON
			// string in SHOPDTO_EXTRA.
			intent.putExtra(ShopDetailActivity.SHOPDTO_EXTRA, new Gson().toJson(mAdapter.getItem(position - 1)));
			startActivity(intent);
		}
	}
}
