/*
 * Stand-in for the microblog sign-in SDK's Utility (no registry serves it): only parseUrl, which
 * the login page uses on the redirect URL. It signs nobody in by itself.
 */
package com.weibo.net;

import android.os.Bundle;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class Utility {

	/**
	 * The parameters of the URL's query and fragment, decoded. For example,
	 * "http://cb.example/?a=1#access_token=t&expires_in=3600" gives a=1, access_token=t and
	 * expires_in=3600.
	 */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		int hash = url.indexOf('#');
		int query = url.indexOf('?');
		if (query != -1 && (hash == -1 || query < hash)) {
			decodeInto(values, url.substring(query + 1, hash == -1 ? url.length() : hash));
		}
		if (hash != -1) {
			decodeInto(values, url.substring(hash + 1));
		}
		return values;
	}

	private static void decodeInto(Bundle values, String params) {
		for (String pair : params.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq == -1 ? pair : pair.substring(0, eq);
			String value = eq == -1 ? "" : pair.substring(eq + 1);
			values.putString(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}
}
