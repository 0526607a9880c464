package com.lordenor.http;

/**
 * A failed request's result: HttpService's error codes (1-7) or the code and message that the
 * server sends back (e.g. 100 no data, 103 success).
 */
public class ErrorInfo {

	private int mErrorCode;

	private String mErrorMsg;

	public ErrorInfo() {
	}

	public ErrorInfo(int code, String msg) {
		this.mErrorCode = code;
		this.mErrorMsg = msg;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(int errorCode) {
		this.mErrorCode = errorCode;
	}

	public void setErrorMsg(String errorMsg) {
		this.mErrorMsg = errorMsg;
	}
}
