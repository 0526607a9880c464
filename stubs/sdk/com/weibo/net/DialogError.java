/*
 * Stand-in for the microblog sign-in SDK's DialogError (no registry serves it): a page load that
 * failed on the authorisation page. It signs nobody in by itself.
 */
package com.weibo.net;

public class DialogError extends Exception {

	private static final long serialVersionUID = 1L;

	private final int mErrorCode;
	private final String mFailingUrl;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		mErrorCode = errorCode;
		mFailingUrl = failingUrl;
	}

	@Override
	public String toString() {
		return super.toString() + " (" + mErrorCode + ", " + mFailingUrl + ")";
	}
}
