/*
 * Stand-in for the second microblog sign-in SDK's OAuthV2 (no registry serves it): the app's client
 * id and redirect URI going in, the access token and openid coming back. It signs nobody in
 * by itself: a run plays the provider's part by handing the WebView the redirect URL with a token.
 */
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {

	private static final long serialVersionUID = 1L;

	String clientId;
	String redirectUri;
	String accessToken;
	String openid;

	public OAuthV2(String clientId, String redirectUri) {
		this.clientId = clientId;
		this.redirectUri = redirectUri;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenid() {
		return openid;
	}
}
