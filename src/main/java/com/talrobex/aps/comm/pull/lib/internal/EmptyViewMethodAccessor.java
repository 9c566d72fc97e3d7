package com.talrobex.aps.comm.pull.lib.internal;

import android.view.View;

/**
 * Gives two ways to set an adapter view's empty view.
 */
public interface EmptyViewMethodAccessor {
	/**
	 * Allows an empty View to be set on the adapter view.
	 * 
	 * @param emptyView The empty view to set to the adapter view
	 */
	public void setEmptyView(View emptyView);
	
	/**
	 * Second entry point for the same empty view; each implementation decides how it differs from
	 * setEmptyView.
	 */
	public void setEmptyViewInternal(View emptyView);

}
