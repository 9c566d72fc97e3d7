/*
 * Shows company names and phone numbers for one airport in two tabs, "D" and "I", and lets the
 * user open the dialer on a chosen number. onCreate picks the airport, with saved state taking
 * precedence over the intent extra, and starts a request. Each tab click sets airlineType and
 * requests again. prepareUrlVariables supplies the airport and type, and onTaskEnd passes the
 * reply to dealPhoneDetailView, which rebuilds the list.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiActivity;
import com.talrobex.aps.srv.dto.AirlineDto;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

public class AirlinePhoneListActivity extends ApiActivity<AirlineDto>{

	public static final String AIRPORT_EXTRA = "PhoneListActivity.AIRPORT_EXTRA";
	@InjectView(R.id.srv_phone_type_div)
    private View typeDiv;
	@InjectView(R.id.tab_btn1)
    private View tabDomestic;
    @InjectView(R.id.tab_btn2)
    private View tabInternational;
    /**
     * Starts as "D" to match the first tab being selected in onCreate. It is not saved, so a
     * recreated screen is back on that tab.
     */
    private String airlineType = "D";
    private String curAirport;
	public AirlinePhoneListActivity() {
		super(AirlineDto.class);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srv_phone);
		curAirport = getIntent().getStringExtra(AirlinePhoneListActivity.AIRPORT_EXTRA);
		if (savedInstanceState != null) {
            curAirport = savedInstanceState.getString("curAirport");
        }
		mTextTitle.setText(R.string.srv_phone_airline);
		
		tabDomestic.setSelected(true);
        tabInternational.setSelected(false);
        // Each tab selects itself, deselects the other and updates airlineType before requesting,
        // because prepareUrlVariables reads airlineType at call time.
        tabDomestic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabDomestic.setSelected(true);
                tabInternational.setSelected(false);
                airlineType = "D";
                executeWithProgressDialog(R.string.comm_msg_waiting);
            }
        });
        tabInternational.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabDomestic.setSelected(false);
                tabInternational.setSelected(true);
                airlineType = "I";
                executeWithProgressDialog(R.string.comm_msg_waiting);
            }
        });
		executeWithProgressDialog(R.string.comm_msg_waiting);
	}
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("curAirport", curAirport);
    }
	
	/**
	 * Builds a new adapter on every call; an empty or failed reply gets an empty array, so the
	 * previous tab's rows don't stay on screen.
	 */
	public void dealPhoneDetailView(final AirlineDto.PhoneInfo[] phones) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for(int i = 0; i < phones.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", phones[i].companyName);
			map.put("phone", phones[i].tel);
			listItem.add(map);
		}
		// The key array and the id array pair by position: "name" fills the name view and "phone"
		// fills the phone view.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, 
				listItem, R.layout.srv_phone_listitem, 
				new String[] {"name", "phone"}, 
				new int[] {R.id.srv_phone_detail_name, R.id.srv_phone_detail_phone});
		ListView list = (ListView)findViewById(R.id.srv_phone_detail_list);
		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The number is read back from the clicked row's view, so the dialog shows exactly
				// the text the row displays.
				final TextView phone = (TextView) v.findViewById(R.id.srv_phone_detail_phone);
				// Not cancelable, so only the two buttons close it.
				new AlertDialog.Builder(AirlinePhoneListActivity.this)
				.setMessage(phone.getText())
				.setCancelable(false)
				.setPositiveButton(getString(R.string.srv_phone_call), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent intent=new Intent();
						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call; a row showing 123 gives the URI tel:123.
						intent.setAction(Intent.ACTION_DIAL);
			            intent.setData(Uri.parse("tel:" + phone.getText()));
			            startActivity(intent);
					}
				})
				.setNegativeButton(getString(R.string.srv_phone_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.show();
			}
		});
	}
	
	/**
	 * Reads a text asset and joins its lines with no separator, so a file with lines a and b
	 * returns ab. A read error is printed and the text read so far is returned, or an empty string
	 * if the asset could not be opened.
	 */
	public String getFromAssets(String fileName){ 
	    String result = ""; 
	    BufferedReader bufReader = null; 
	    try { 
	         InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName)); 
	         bufReader = new BufferedReader(inputReader); 
	         String line=""; 
	        
	         while((line = bufReader.readLine()) != null) 
	        	 result += line; 
	        } catch (Exception e) { 
	             e.printStackTrace(); 
	        } finally { 
	             // Closing the outer reader also closes the wrapped stream. The null check covers
	             // the case where open failed before the reader existed.
	             try { if (bufReader != null) bufReader.close(); } catch (Exception e) { e.printStackTrace(); } 
	        } 
	    return result; 
	}  

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// Both values are read at call time, so they reflect the current airport and the most
		// recently clicked tab.
		urlVariables.put("airport", curAirport);
		urlVariables.put("companyType", airlineType);
	}

	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(AirlineDto result) {
		// Rows are shown only when all four conditions hold: a result exists, its error text is
		// empty, and its list is non-null and non-empty.
		if (result != null && TextUtils.isEmpty(result.error) && result.list != null
                && result.list.length > 0) {
        	dealPhoneDetailView(result.list);
        } else {
        	dealPhoneDetailView(new AirlineDto.PhoneInfo[0]);
        }
	}

}
