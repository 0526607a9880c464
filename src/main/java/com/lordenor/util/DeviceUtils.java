/*
 * Returns the API level of the running platform as Build reports it.
 */
package com.lordenor.util;

import android.os.Build;

public class DeviceUtils {

	public static int getSDKVersionInt() {
		return Build.VERSION.SDK_INT;
	}
}
