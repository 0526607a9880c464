/*
 * Transport selected by API type 3. Its requestData always returns null and its disconnect does
 * nothing.
 */
package com.lordenor.http;

import java.io.IOException;
import java.util.HashMap;

public class JavaNetworkWrapper extends AbstractNetworkWrapper {

	public JavaNetworkWrapper(int httpType) {
		super(httpType);
	}

	@Override
	public String requestData(String urlPath, HashMap<String, String> params,
			String encoidng) throws IOException {
		return null;
	}

	@Override
	public void disconnect() {
		
	}

}
