/*
 * Builds the Weibo authorize URL: it sets the redirect on the shared Weibo instance, asks that
 * instance for the URL with the app key, and logs the result.
 */
package com.lordenor.util;

import android.content.Context;

import com.weibo.net.Weibo;

/**
 * 新浪微博授权：授权页的地址，授权后转到回调地址，地址中带有 token
 */
public class MyWeiboManager {

	private static final String APP_KEY = "";
	private static final String REDIRECT_URL = "http://www.news.example/oauth/callback";

	public static String getOauthURL(Context context) {
		Weibo weibo = Weibo.getInstance();
		weibo.setRedirectUrl(REDIRECT_URL);
		String url = weibo.getAuthorizeUrl(APP_KEY);
		Logger.d("sina oauth url=" + url);
		return url;
	}
}
