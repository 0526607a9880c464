/*
 * Stand-in for the microblog sign-in SDK's entry point (no registry serves it). It holds the
 * redirect URL that the app registers and builds the implicit-grant authorisation URL; it signs
 * nobody in by itself: a run plays the provider's part by handing the WebView the redirect URL with
 * a token.
 */
package com.weibo.net;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Weibo {

	public static final String URL_AUTHORIZE = "http://auth.example/oauth2/authorize";

	private static Weibo sInstance;

	private String mRedirectUrl;

	public static synchronized Weibo getInstance() {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		return sInstance;
	}

	public void setRedirectUrl(String redirectUrl) {
		mRedirectUrl = redirectUrl;
	}

	public String getRedirectUrl() {
		return mRedirectUrl;
	}

	/** The authorisation page for appKey; it answers by redirecting to the redirect URL. */
	public String getAuthorizeUrl(String appKey) {
		return URL_AUTHORIZE + "?client_id=" + URLEncoder.encode(appKey, StandardCharsets.UTF_8)
				+ "&response_type=token&display=mobile&redirect_uri="
				+ URLEncoder.encode(mRedirectUrl, StandardCharsets.UTF_8);
	}
}
