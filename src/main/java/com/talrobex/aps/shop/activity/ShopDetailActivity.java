/*
 * Shows one shop passed in as a JSON string extra and parsed with Gson into ShopIndexDto.Shop.
 * onCreate fills the header views, the credit-card state and the phone row from that object. It
 * also lists the shop's own discountList, with no network request. A coupon panel slides in and
 * out with animations, and back closes it before leaving. onTelCall turns the phone text into one
 * or more numbers and opens the dialer through a dialog.
 */
package com.talrobex.aps.shop.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;
import com.talrobex.aps.shop.adapter.ShopCouponAdapter;
import com.talrobex.aps.shop.dto.ShopIndexDto;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import roboguice.inject.InjectView;

public class ShopDetailActivity extends BaseActivity {

    /**
     * Intent extra key. Callers must put a Gson JSON string of a ShopIndexDto.Shop under it.
     */
    public static final String SHOPDTO_EXTRA = "ShopDetailActivity.SHOPDTO_EXTRA";
	
	@InjectView(R.id.shop_list)
	private ListView mShopList;

	@InjectView(R.id.shop_panel)
	private LinearLayout mShopPanel;
	
	@InjectView(R.id.shop_btn_open)
	private TextView mShopBtnOpen;
	
	@InjectView(R.id.shop_btn_close)
	private TextView mShopBtnClose;

	@InjectView(R.id.empty)
	private TextView mEmpty;
	
	/**
	 * Set once in onCreate from the intent extra. Later views and the coupon list read from it.
	 */
	ShopIndexDto.Shop shop;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail);

		Gson gson = new Gson();
		String shopStr = getIntent().getStringExtra(SHOPDTO_EXTRA);
		shop = gson.fromJson(shopStr, ShopIndexDto.Shop.class);
		
		// Tell the PauseOnScrollListener to pause image loading when scrolling
        final ImageLoader imageLoader = ImageLoader.getInstance();
        
        final ImageView image = (ImageView) findViewById(R.id.shop_ico);
		TextView shopMain = (TextView) findViewById(R.id.shop_main);
		TextView shopLocation = (TextView) findViewById(R.id.shop_location);
		TextView shopHours = (TextView) findViewById(R.id.shop_hours);
		TextView shopCardText = (TextView) findViewById(R.id.shop_card_text);
		ImageView shopCardIco = (ImageView) findViewById(R.id.shop_card_ico);
		TextView shopTel = (TextView) findViewById(R.id.shop_tel);
		
		mTextTitle.setText(shop.shopName);
		imageLoader.displayImage(shop.picture, image);
		
		// Each line is a localized label with the raw field value appended.
		shopMain.setText(getString(R.string.shop_main) + shop.mainTrade);
		shopHours.setText(getString(R.string.shop_hours) + shop.saleTime);
		
		// 没有电话时禁用电话栏
		if (TextUtils.isEmpty(shop.tel)) {
			// With no number, the row is disabled and shopTel is not given any text.
			findViewById(R.id.shop_tel_div).setEnabled(false);
		} else {
			shopTel.setText(shop.tel);	
		}
		
		String positionStr = "";
		if("SHA".equals(shop.airport)){
			positionStr += getString(R.string.news_name_hq);
		}else {
			positionStr += getString(R.string.news_name_hq);
		}
		positionStr += shop.terminal + "-";
		
		// The location line shows the label followed by the address field.
		shopLocation.setText(getString(R.string.shop_location) + shop.address);
		// 是否收取信用卡
		if ("Y".equals(shop.creditCard)) {
			// Only the exact string "Y" counts as accepting cards. Any other value, null included,
			// gets the gray text and disabled icon.
			shopCardText.setTextColor(getResources().getColor(R.color.dark_blue));
			shopCardText.setText(R.string.shop_card);
			shopCardIco.setImageDrawable(getResources().getDrawable(R.drawable.shop_details_creditcard));
		} else {
			shopCardText.setTextColor(getResources().getColor(R.color.gray));
			shopCardText.setText(R.string.shop_card_no);
			shopCardIco.setImageDrawable(getResources().getDrawable(R.drawable.shop_details_creditcard_dis));
		}

		mShopBtnOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPanel();
			}
		});
		mShopBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanel();
			}
		});
		
		// The adapter is filled once from the parsed shop. Nothing reloads it later.
		ShopCouponAdapter sAdapter = new ShopCouponAdapter(this);
		sAdapter.setImageLoader(imageLoader);
		
		// The empty hint shows when the list is missing or has zero entries.
		if (null != shop && null != shop.discountList) {
			if (shop.discountList.length > 0) {
				showEmptyHint(false);
			} else {
				showEmptyHint(true);
			}
			
			for (ShopIndexDto.Coupon shopDiscount : shop.discountList) {
				sAdapter.add(shopDiscount);
			}
		} else {
			showEmptyHint(true);
		}
		
		mShopList.setAdapter(sAdapter);
		
		final boolean pauseOnScroll = false; // or true
        final boolean pauseOnFling = true; // or false
        final PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling);
        // Pauses image loading only while the list is flung, as in the member coupon list.
        mShopList.setOnScrollListener(listener);
        
        if (null != shop) {
        	// The new-coupon badge appears only for the literal string "true".
        	if ("true".equals(shop.hasNewDiscount)) {
				findViewById(R.id.shop_coupon_new).setVisibility(View.VISIBLE);
			}
        }
        
	}
	/**
	 * Handles a click on the phone row, which is why it takes a View. The displayed text is split
	 * on single spaces, empty pieces are dropped, and the rest are joined with commas. For
	 * example, "123  456" splits into "123", "" and "456", which gives "123,456". A comma already
	 * in the text also separates numbers.
	 */
	public void onTelCall(View view) {
		final TextView phone = (TextView)findViewById(R.id.shop_tel);
		if (!TextUtils.isEmpty(phone.getText())) {
			String[] phones = phone.getText().toString().split(" ");

			String newPhone = "";
			for (int i=0; i < phones.length; i++){
				if(phones[i].length() != 0){
					newPhone += phones[i];
					if (i != phones.length-1){
						newPhone += ",";
					}
				}
				
			}
			final String[] newPhones = newPhone.split(",");
			// Two or more pieces get a chooser list, where each item dials its own number.
			if(null != newPhones && newPhones.length > 1){
				new AlertDialog.Builder(ShopDetailActivity.this)
		    			.setItems(newPhones, new DialogInterface.OnClickListener() {
		 				public void onClick(DialogInterface dialog, int id) {
		 					Intent intent = new Intent();
		 					intent.setAction(Intent.ACTION_DIAL);
		 					// ACTION_DIAL opens the dialer with the number filled in and does not
		 					// place the call itself.
		 					intent.setData(Uri.parse("tel:" + newPhones[id]));
		 					startActivity(intent);
		 				}
		 			})
		 			.setCancelable(false)
					.setNegativeButton(getString(R.string.srv_phone_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).show();
				// Returning here keeps the single-number dialog below from also opening.
				return ;
			}
			// With one number, the confirm dialog shows the raw text and dials it unchanged,
			// spaces included.
			new AlertDialog.Builder(ShopDetailActivity.this)
	    			.setMessage(phone.getText())
	    			.setCancelable(false)
	    			.setPositiveButton(getString(R.string.srv_phone_call),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_DIAL);
									intent.setData(Uri.parse("tel:"
											+ phone.getText()));
									startActivity(intent);
								}
							})
           				 .setNegativeButton(getString(R.string.srv_phone_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).show();
		}
	}
	
	/**
	 * The panel is made visible before the animation starts so the slide-in can be seen.
	 */
	private void showPanel(){
		Animation animation = AnimationUtils.loadAnimation(ShopDetailActivity.this, R.anim.comm_panel_show);
		mShopPanel.setVisibility(View.VISIBLE);
		mShopPanel.startAnimation(animation);
	}
	
	private void hidePanel(){
		// The panel stays visible while the hide animation plays. It is set to GONE only in
		// onAnimationEnd, so it does not vanish before the animation.
		Animation animation = AnimationUtils.loadAnimation(ShopDetailActivity.this, R.anim.comm_panel_hide);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {		
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {		
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mShopPanel.setVisibility(View.GONE);
			}
		});
		mShopPanel.startAnimation(animation);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	@Override
	public void onBackPressed() {
		// Back first closes an open panel, and only leaves the screen when the panel is not
		// visible.
		if(mShopPanel.getVisibility() == View.VISIBLE){
			hidePanel();
		}else{
			super.onBackPressed();
		}
		
	}
	
	/**
	 * 显示空数据提示
	 * @param flag 是否显示
	 */
	private void showEmptyHint(boolean flag){
		// Uses GONE rather than INVISIBLE, so the hidden hint takes no layout space.
		if (flag) {
			mEmpty.setVisibility(View.VISIBLE);
		} else {
			mEmpty.setVisibility(View.GONE);
		}
	}
}
