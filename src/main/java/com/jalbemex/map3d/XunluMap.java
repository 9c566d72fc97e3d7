/*
 * Lazily created singleton that holds a static Android Context next to a version string.
 */
package com.jalbemex.map3d;

import android.content.Context;

public class XunluMap {
	
	private static XunluMap instance;

	private static Context context;
	
	private static String version = "3.2.6";

	public static XunluMap getInstance() {
		if (instance == null) {
			instance = new XunluMap();
		} 
		return instance;
	}

	/**
	 * Writes the static field, so every caller shares one context.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public static Context getContext() {
		return context;
	}

}
