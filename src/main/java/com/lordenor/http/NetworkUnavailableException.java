/*
 * Checked exception declared by HttpConnector.sendRequest; it can carry an optional detail
 * message.
 */
package com.lordenor.http;

public class NetworkUnavailableException extends Exception {
	
	private static final long serialVersionUID = 885467034530465002L;

	public NetworkUnavailableException() {
        super();
    }
    
    public NetworkUnavailableException(String detailMessage) {
        super(detailMessage);
    }
    
}
