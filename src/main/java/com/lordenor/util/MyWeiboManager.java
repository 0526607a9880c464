package com.lordenor.util;

import android.content.Context;

// Skeleton so that EbnewsWebActivity compiles; issue 12 writes it.
public class MyWeiboManager {
	public static String getOauthURL(Context context) { return ""; }
}
