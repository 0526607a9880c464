/*
 * Writes messages to the Android log under one fixed tag. Error and warning calls always log.
 */
package com.lordenor.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "ebnews";
	/**
	 * While this is false, both d overloads drop their message, so debug output needs it set to
	 * true.
	 */
	private static final boolean DEBUG = false;

	private Logger() {
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}

	public static void e(String message, Exception e) {
		Log.e(TAG, message, e);
	}

	public static void w(String message) {
		Log.w(TAG, message);
	}

	public static void w(String message, Exception e) {
		Log.w(TAG, message, e);
	}

	public static void d(String message) {
		if (DEBUG) {
			Log.d(TAG, message);
		}
	}

	public static void d(String message, Exception e) {
		if (DEBUG) {
			Log.d(TAG, message, e);
		}

	}
}
