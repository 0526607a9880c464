/*
 * Stand-in for the microblog sign-in SDK's WeiboException (no registry serves it): an error that
 * the authorisation redirect reports, with its code. It signs nobody in by itself.
 */
package com.weibo.net;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int mStatusCode;

	public WeiboException(String message, int statusCode) {
		super(message);
		mStatusCode = statusCode;
	}

	@Override
	public String toString() {
		return super.toString() + " (" + mStatusCode + ")";
	}
}
