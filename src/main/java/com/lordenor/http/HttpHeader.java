/*
 * Supplies the shared map of request headers. It creates the map on first use and adds the fixed
 * os, osversion and appversion entries once. The same live map is returned every time, so any
 * entry a caller puts into it is sent with every later request.
 */
package com.lordenor.http;

import com.lordenor.util.GetPhoneState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpHeader {

    private static Map<String, String> httpHeaders = null;
    private static boolean fixedHeadersAdded;
    
    public static Map<String, String> getHeaders() {
        if (httpHeaders == null) {
            httpHeaders = new ConcurrentHashMap<String, String>();
        }
        if (!fixedHeadersAdded) {
        	fixedHeadersAdded = true;
            httpHeaders.put("os", "android");
            httpHeaders.put("osversion", GetPhoneState.getSysRelease());
            httpHeaders.put("appversion", "2.0");
        }
        return httpHeaders;
    }
    
}
