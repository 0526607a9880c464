/*
 * Process-wide entry point that chooses a transport for each request and remembers it so the
 * request can be cancelled. sendRequest builds a new wrapper on every call, stores it in the
 * shared field and runs the request synchronously. disconnect aborts whichever wrapper the most
 * recent call stored, so when calls overlap, only the last one can be cancelled.
 */
package com.lordenor.http;

import java.io.IOException;
import java.util.HashMap;

public class HttpConnector {

    private AbstractNetworkWrapper mNetworkWrapper = null;
    
    /**
     * API type 3 selects JavaNetworkWrapper; 4 and every other value select ApacheNetworkWrapper.
     */
    public static final int API_TYPE_JAVA = 3;
    public static final int API_TYPE_APACHE = 4;
    
    public static HttpConnector getHttpConnector() {
        return SingletonHolder.instance;
    }
    
    /**
     * The holder class delays construction until getHttpConnector first runs, and class
     * initialization ensures the instance is created only once.
     */
    private static class SingletonHolder {
        private static HttpConnector instance = new HttpConnector();
    }
    
    private HttpConnector() {
        
    }
    
    public String sendRequest(int apiType, int httpType, String urlPath, HashMap<String, String> reqParams, String encoding) throws NetworkUnavailableException,
            UndefinedCommandException, IOException {
        
        switch (apiType) {
        case API_TYPE_JAVA:
            mNetworkWrapper = new JavaNetworkWrapper(httpType);
            break;
        case API_TYPE_APACHE:
            mNetworkWrapper = new ApacheNetworkWrapper(httpType);
            break;
        default:
            mNetworkWrapper = new ApacheNetworkWrapper(httpType);
            break;
        }
        
        return mNetworkWrapper.requestData(urlPath, reqParams, encoding);
    }
    
    public void disconnect() {
        if (mNetworkWrapper != null) {
            mNetworkWrapper.disconnect();
        }
    }
}
