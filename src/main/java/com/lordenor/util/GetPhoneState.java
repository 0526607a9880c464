package com.lordenor.util;

import android.os.Build;

public class GetPhoneState {

	/**
	 * The OS release, e.g. "4.4.2". Never null: HttpHeader puts it in a ConcurrentHashMap.
	 */
	public static String getSysRelease() {
		return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
	}
}
