/*
 * Wraps a NetworkCore that every constructor creates first. It forwards the context, URL and
 * parameters to that core and reads the result and status back from it.
 */
package com.jalbemex.map3d.network;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class Network {
	private NetworkCore	core	= null;

	/**
	 * The context argument is not passed to the core by this constructor.
	 */
	public Network(Context context) {
		this.initCore();
	}

	public Network(Context context, String url) {
		this.initCore();
		this.core.setContext(context);
		this.core.setUrl(url);
	}

	public Network(Context context, String url, ArrayList<BasicNameValuePair> params) {
		this.initCore();
		this.core.setContext(context);
		this.core.setUrl(url);
		this.core.addParams(params);
	}

	public Network(String url) {
		this.initCore();
		this.core.setUrl(url);
	}

	/**
	 * Creating the core first lets the constructors call its setters right away.
	 */
	private void initCore() {
		this.core = new NetworkCore();
	}

	public String getResult() {
		return this.core.getResult();
	}

	public String getStatus() {
		return this.core.getStatus();
	}

	public void addParams(ArrayList<BasicNameValuePair> params) {
		this.core.addParams(params);
	}
}
