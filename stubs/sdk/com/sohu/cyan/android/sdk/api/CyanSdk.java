/*
 * Stand-in for the comment service SDK's CyanSdk (no registry serves it): only getInstance and
 * logOut, which the settings screen calls on sign-out. It signs nobody in by itself, so there is no
 * session to end and logOut does nothing.
 */
package com.sohu.cyan.android.sdk.api;

import android.content.Context;

import com.sohu.cyan.android.sdk.exception.CyanException;

public class CyanSdk {

	private static CyanSdk sInstance;

	public static synchronized CyanSdk getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CyanSdk();
		}
		return sInstance;
	}

	public void logOut() throws CyanException {
	}
}
