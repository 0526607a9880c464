/*
 * Stand-in for the second microblog sign-in SDK's OAuthV2Client (no registry serves it): builds the
 * implicit-grant authorisation URL and reads the token out of the redirect. It signs nobody in by
 * itself.
 */
package com.tencent.weibo.oauthv2;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class OAuthV2Client {

	public static final String URL_AUTHORIZE = "http://auth.example/oauth2/implicit";

	public static String generateImplicitGrantUrl(OAuthV2 oAuth) {
		return URL_AUTHORIZE + "?client_id="
				+ URLEncoder.encode(oAuth.clientId, StandardCharsets.UTF_8)
				+ "&response_type=token&redirect_uri="
				+ URLEncoder.encode(oAuth.redirectUri, StandardCharsets.UTF_8);
	}

	/**
	 * Reads access_token and openid from responseData
	 * ("access_token=t&expires_in=3600&openid=o", the redirect URL's text from "access_token=" on)
	 * into oAuth. False when the token or the openid is missing.
	 */
	public static boolean parseAccessTokenAndOpenId(String responseData, OAuthV2 oAuth) {
		for (String pair : responseData.split("[&#]")) {
			int eq = pair.indexOf('=');
			if (eq == -1) {
				continue;
			}
			String name = pair.substring(0, eq);
			String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			if (name.equals("access_token")) {
				oAuth.accessToken = value;
			} else if (name.equals("openid")) {
				oAuth.openid = value;
			}
		}
		return oAuth.accessToken != null && oAuth.openid != null;
	}
}
