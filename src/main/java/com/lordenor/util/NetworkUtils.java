/*
 * Reports whether the device has an active network and whether that network is available, using
 * the system connectivity service.
 */
package com.lordenor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络情况
 */
public class NetworkUtils {

	/**
	 * 网络是否可用
	 * @param context
	 * @return true可用，false不可用
	 */
	public static boolean isAvailiableNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Having no active network yields false.
		return info != null && info.isAvailable();

	}
}
