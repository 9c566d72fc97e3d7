/*
 * Shows one airport activity in a WebView. The pager adapter passes the activity as JSON under
 * DTO_EXTRA. onCreateView parses it and builds an HTML page with the title, a source line, the
 * publish time, an optional image and the description. It loads the page against the API base URL.
 * Tapping the page asks the host NewsActiviesActivity to hide its left and right arrows.
 */
package com.talrobex.aps.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.talrobex.aps.R;
import com.talrobex.aps.news.activity.NewsActiviesActivity;
import com.talrobex.aps.news.dto.ActivitiesDto;

/**
 * Shows a single airport activity as an HTML page.
 */
public class ActivitiesFragment extends Fragment {
    /**
     * The fragment argument representing the page number for a fragment.
     */
    public static final String ARG_OBJECT = "object";
    /**
     * Holds the Gson JSON of one ActivitiesDto.Activity, so the arguments bundle carries it as a
     * plain string.
     */
    public static final String DTO_EXTRA = "ActivitiesFragment.DTO_EXTRA";
    public static final String AIRPORT_EXTRA = "ActivitiesFragment.AIRPORT_EXTRA";
    
    private WebView webview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        // The last two arguments ensure LayoutParams are inflated properly.
        View rootView = inflater.inflate(R.layout.news_activies_viewpager, container, false);
        
        // The cast is guarded by instanceof, so in any other host activity a tap does nothing.
        rootView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (getActivity() instanceof NewsActiviesActivity){
					((NewsActiviesActivity)getActivity()).showOrHideArrow(NewsActiviesActivity.HIDE_ARROW_LEFT_RIGHT);
				}								
			}
        	
        });
        
        webview = (WebView)rootView.findViewById(R.id.webview);
        
        Gson gson = new Gson();
        // getArguments() must contain DTO_EXTRA; the pager adapter always sets it.
        ActivitiesDto.Activity dto = gson.fromJson(getArguments().getString(DTO_EXTRA), ActivitiesDto.Activity.class);

        String htmlString = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                +"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\">"
                +"</head><body ontouchstart=\"\">";
        
        // String.valueOf turns a null title into the text "null" rather than throwing.
        htmlString += "<h2>"+TextUtils.htmlEncode(String.valueOf(dto.title))+"</h2>";
        htmlString += "<div style=\"border-bottom: 2px solid rgb(28, 73, 163); margin: 0.5em 0;\"></div>";
        htmlString += "<div style=\"float: left; color: gray; font-size: 0.7em;\">";
        htmlString += getString(R.string.news_source);
        htmlString += getString(R.string.app_name);
        htmlString += "</div>";
        htmlString += "<div style=\"float: right; color: gray; font-size: 0.7em;\">";
        // The label and the time are joined before encoding, so both are escaped together.
        htmlString += TextUtils.htmlEncode(getString(R.string.news_published)+dto.time);
        htmlString += "</div>";
        htmlString += "<div style=\"clear: both;\"></div>";
        
        // An empty icon still emits an img tag with an empty src; only a null icon, which comes
        // from an explicit JSON null, skips the image.
        if (dto.icon != null){
            htmlString += "<div style=\"margin: 0.8em 0;\"><img src=\""+TextUtils.htmlEncode(dto.icon)+"\" style=\"width: 100%;\"></div>";	
        }
                
        // The description is inserted without encoding, so any HTML markup it contains is
        // rendered.
        htmlString += "<div style=\"line-height: 1.5em;\">"+dto.desc+"</div>";
        
        htmlString += "</body></html>"; 
  
        String mimeType = "text/html";
        
        // The base URL lets relative image paths resolve against the API server; the encoding and
        // history URL are left null.
        webview.loadDataWithBaseURL(getString(R.string.api_base_url), htmlString, mimeType, null, null);        

        return rootView;
    }
}
