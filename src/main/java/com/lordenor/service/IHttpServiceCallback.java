/*
 * Receives the result of a finished HTTP request as a plain Object.
 */
package com.lordenor.service;

public interface IHttpServiceCallback {
	public void onHttpReqCompleted(Object data);
}
