/*
 * Base for the HTTP transports. A subclass is built with a request method code (1 for GET, 2 for
 * POST), returns a response body as a string, and can abort its own work through disconnect.
 */
package com.lordenor.http;

import java.io.IOException;
import java.util.HashMap;

public abstract class AbstractNetworkWrapper {
	
	public static final int HTTP_TYPE_GET = 1;
	public static final int HTTP_TYPE_POST = 2;
	public static final int REQUEST_TIMEOUT = 40000;
	protected int mHttpType = 0;
	
	public AbstractNetworkWrapper(int httpType) {
		this.mHttpType = httpType;
	}
	
	public abstract String requestData(String urlPath, HashMap<String, String> params, String encoding) throws IOException;
	public abstract void disconnect();
	
}
