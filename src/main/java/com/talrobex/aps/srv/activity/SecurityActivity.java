/*
 * Loads a list of information-security items with no URL variables and shows them through an
 * InformationSecurityAdapter. The request starts from onCreate under a progress dialog, and
 * onTaskEnd refills the adapter. Each tap opens WebViewActivity with a fixed detail title and the
 * tapped item's content URL.
 */
package com.talrobex.aps.srv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiActivity;
import com.talrobex.aps.comm.activity.WebViewActivity;
import com.talrobex.aps.srv.adapter.InformationSecurityAdapter;
import com.talrobex.aps.srv.dto.InformationSecurityDto;

import java.util.Map;

/**
 * 信息保密
 * 
 */
public class SecurityActivity extends ApiActivity<InformationSecurityDto> implements  OnItemClickListener{

	ListView mListView;
	InformationSecurityAdapter sAdapter;
	
	public SecurityActivity() {
		super(InformationSecurityDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, since window features must be set
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srv_comm_list);
		mListView = (ListView) findViewById(R.id.srv_list);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mTextTitle.setText(R.string.srv_security);

		sAdapter = new InformationSecurityAdapter(this);
		mListView.setAdapter(sAdapter);
		mListView.setOnItemClickListener(this);
		executeWithProgressDialog(R.string.comm_msg_waiting);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		return;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The title sent is always the fixed detail string, not text from the item.
		InformationSecurityDto.InformationSecurity item = sAdapter.getItem(position);

			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("WebViewActivity.TITLE_EXTRA",
					getString(R.string.srv_security_detail));
			intent.putExtra("WebViewActivity.URL_EXTRA", item.contentURL);
			startActivity(intent);

	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
	}

	@Override
	public void onTaskBegin() {
		
	}

	@Override
	public void onTaskEnd(InformationSecurityDto result) {
		// Clearing first means a failed or empty response shows an empty list;
		// notifyDataSetChanged runs on every path.
		sAdapter.clear();
		if(result != null && TextUtils.isEmpty(result.error)){
			
			if(result.list != null && result.list.length > 0){
				
				for (InformationSecurityDto.InformationSecurity item : result.list) {
					sAdapter.add(item);				
				}
			}
		}
		sAdapter.notifyDataSetChanged();		
	}

}
