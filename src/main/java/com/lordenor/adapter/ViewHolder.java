package com.lordenor.adapter;

import android.view.View;

/**
 * The footer display UI information.
 */
class ViewHolder {	
	/** The loading view. */
	View mLoadingView;
	/** The error view. */
	View mErrorView;
	/**the show all view*/
	View mShowAllView;
}
