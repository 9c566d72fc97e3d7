/*
 * Shows the phone entries for one airport and lets the user dial one after confirming. The airport
 * comes from the intent extra, or from saved state when the activity is recreated, and is sent as
 * the "airport" URL variable. onTaskEnd passes a non-empty list to dealPhoneDetailView, which
 * turns each entry into a SimpleAdapter row. Tapping a row opens a dialog showing the number,
 * whose call button opens the dialer. getFromAssets separately reads an asset file into one
 * string.
 */
package com.talrobex.aps.srv.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiActivity;
import com.talrobex.aps.srv.dto.PhoneDto;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 服务页面详细页面
 * 
 */
public class PhoneListActivity extends ApiActivity<PhoneDto> {

	public final static String AIRPORT_EXTRA = "PhoneListActivity.AIRPORT_EXTRA";
	
	@InjectView(R.id.srv_phone_type_div)
	private View typeDiv;	
	private String curAirport;
	
	public PhoneListActivity() {
		super(PhoneDto.class);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.srv_phone);
		curAirport = getIntent().getStringExtra(AIRPORT_EXTRA);
		//如果Activity被清除,就从缓存中获取currAirport
		if(savedInstanceState != null){
			// When saved state exists it overrides the intent value; it pairs with
			// onSaveInstanceState writing the same "curAirport" key.
			curAirport = savedInstanceState.getString("curAirport");
		}
		mTextTitle.setText(R.string.srv_phone_common);
		// GONE rather than INVISIBLE, so the type section takes no space in the layout.
		typeDiv.setVisibility(View.GONE);
		executeWithProgressDialog(R.string.comm_msg_waiting);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("curAirport",curAirport);
		return;
	}
	/**
	 * Each PhoneInfo becomes a map with "name" taken from address and "phone" taken from tel, and
	 * the SimpleAdapter binds those keys in order to the two TextViews of srv_phone_listitem; each
	 * call replaces the list's adapter.
	 */
	public void dealPhoneDetailView(PhoneDto.PhoneInfo[] phones) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < phones.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", phones[i].address);
			map.put("phone", phones[i].tel);
			listItem.add(map);
		}
		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,
				listItem,// 数据来源
				R.layout.srv_phone_listitem,//ListItem的XML实现
				new String[] { "name", "phone" },
				new int[] { R.id.srv_phone_detail_name, R.id.srv_phone_detail_phone });
		ListView list = (ListView) findViewById(R.id.srv_phone_detail_list);
		list.setAdapter(listItemAdapter);

		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The number is read back from the tapped row's TextView rather than from the
				// phones array.
				final TextView phone = (TextView) view
						.findViewById(R.id.srv_phone_detail_phone);
				// The dialog is not cancelable by back or outside touch, so it closes only through
				// its two buttons.
				new AlertDialog.Builder(PhoneListActivity.this)
						.setMessage(phone.getText())
						.setCancelable(false)
						.setPositiveButton(getString(R.string.srv_phone_call),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										Intent intent = new Intent();
										// ACTION_DIAL only fills in the dialer, so the user still
										// has to press call there.
										intent.setAction(Intent.ACTION_DIAL);
										intent.setData(Uri.parse("tel:"
												+ phone.getText()));
										startActivity(intent);

									}
								})
						.setNegativeButton(
								getString(R.string.srv_phone_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								}).show();
			}

		});

	}

	/**
	 * Lines are joined with no separator, so line breaks are lost: a file with "ab" and "cd" on
	 * two lines gives "abcd". On any exception the stack trace is printed and whatever was read so
	 * far, possibly "", is returned; the reader is closed in finally.
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		BufferedReader bufReader = null;
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(fileName));
			bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				result += line;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufReader != null)
					bufReader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		urlVariables.put("airport", curAirport);
		
	}

	@Override
	public void onTaskBegin() {
		
	}

	@Override
	public void onTaskEnd(PhoneDto result) {
		// A null, error or empty result leaves the screen as it was, with no message and no list.
		if (result == null || !TextUtils.isEmpty(result.error)) {
		} else {
			if(result.list != null && result.list.length > 0){
				dealPhoneDetailView(result.list);
			}
		}
		
	}

}
