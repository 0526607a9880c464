/*
 * Checked exception declared by HttpConnector.sendRequest, built with or without a detail message.
 */
package com.lordenor.http;

public class UndefinedCommandException extends Exception {

	private static final long serialVersionUID = -5142686435698867998L;
	
	public UndefinedCommandException() {
        super();
    }
    
    public UndefinedCommandException(String detailMessage) {
        super(detailMessage);
    }
    
}
