/*
 * Shows a paged, pull-to-refresh list of member coupons loaded through ApiActivity as
 * MemberCouponsDto replies. onCreate wires the list and fires the first request. Before each
 * request, onRefresh or onLoadMore sets startIndex and refreshOrMore. prepareUrlVariables then
 * sends startIndex, and onTaskEnd reads refreshOrMore to either replace or append the rows.
 * onTaskEnd also updates the paging state and stops the list indicators, whether the request
 * succeeded or not.
 */
package com.talrobex.aps.shop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiActivity;
import com.talrobex.aps.shop.adapter.ShopCouponAdapter;
import com.talrobex.aps.shop.dto.MemberCouponsDto;
import com.talrobex.aps.shop.dto.ShopIndexDto;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.Map;

import me.maxwin.view.XListView;

import roboguice.inject.InjectView;

public class MemberCouponsActivity extends ApiActivity<MemberCouponsDto> implements XListView.IXListViewListener{

	@InjectView(R.id.shop_member_coupon_list)
	private XListView mListView;
	
	/**
	 * Holds every coupon shown. It is cleared only when a refresh result arrives.
	 */
	ShopCouponAdapter sAdapter;
	
	// 区分是刷新还是添加
    private int refreshOrMore = 0;
    /** 查询开始位置，从1开始 */
	private int startIndex = 1;
	
	public MemberCouponsActivity() {
		super(MemberCouponsDto.class);
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {

        // The no-title feature must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_coupon_list);

        // 设置列表刷新/加载更多监听
        mListView.setXListViewListener(this);
        // Load-more starts enabled, and onTaskEnd switches it once the page count is known.
        mListView.setPullLoadEnable(true);
        
        mBtnTopRight.setVisibility(View.VISIBLE);
        
		mTextTitle.setText(R.string.shop_member_coupon);
        
        // Tell the PauseOnScrollListener to pause image loading when scrolling
        final ImageLoader imageLoader = ImageLoader.getInstance();
		sAdapter = new ShopCouponAdapter(this);
		sAdapter.setImageLoader(imageLoader);
		mListView.setAdapter(sAdapter);
		
		// Image loading keeps running during slow scrolls and pauses only during flings.
		final boolean pauseOnScroll = false; // or true
        final boolean pauseOnFling = true; // or false
        final PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling);
        mListView.setOnScrollListener(listener);
        
        // The first load runs with startIndex 1 and refreshOrMore 0, so its rows fill an empty
        // adapter.
        executeWithProgressDialog(R.string.comm_msg_waiting);
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	
	/**
	 * 设置查询会员优惠券的URL参数
	 */
	@Override 
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// Sent as a string. For example, after two load-mores from page 1 it is "3".
		urlVariables.put("startIndex", String.valueOf(startIndex));
	}
	
	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(MemberCouponsDto result) {
		
		// A reply counts as good only if it is non-null, has an empty error and has a non-null
		// list. Anything else takes the failure path.
		if (null != result && TextUtils.isEmpty(result.error) && null != result.discountList){
			
			// 刷新操作
        	if(refreshOrMore == 0){
        		// 删除操作
        		sAdapter.clear();
        	}
        	
        	for(ShopIndexDto.Coupon coupon : result.discountList) {
				sAdapter.add(coupon);
			}
        	
        	mListView.setPageCount(result.pageCount);
        	// The next page comes from the page number the server reports, not from the local
        	// startIndex.
        	mListView.setNextPage(result.startIndex + 1);
            
            // 当前查询的开始位置比总页大，禁用加载更多
            if(result.startIndex + 1 > result.pageCount){
            	// For example, a reply with startIndex 3 and pageCount 3 gives 4 > 3, which
            	// disables loading more. Page 2 of 3 keeps it enabled.
            	mListView.setPullLoadEnable(false);
            }else{
            	mListView.setPullLoadEnable(true);
            }
            
            sAdapter.notifyDataSetChanged();
        } else if (refreshOrMore == 1) {
        	// a failed load-more asks for the same page next time
        	startIndex--;
        }
		
		// Runs on both success and failure, so neither spinner is left running.
		onLoad();
	}
	
	/**
	 * Stop the refresh and load-more indicators
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1 and marks the result to replace the current rows.
		startIndex = 1;	
		refreshOrMore = 0;
		execute();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLoadMore() {
		// Skipping while a request runs keeps startIndex from advancing twice for one page.
		if (!isExecuting()) {
			startIndex++;
			refreshOrMore = 1;
			execute();

		}
	}


}
