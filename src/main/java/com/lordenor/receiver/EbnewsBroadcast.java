/*
 * Holds the action strings for the app's broadcasts. EbnewsReceiver matches the version-check and
 * update actions, and CheckVersionService sends the update action.
 */
package com.lordenor.receiver;

public class EbnewsBroadcast {
	
	public static final String BROADCAST_INTERRUPT_OFFLINE_SERVICE = "com.lordenor.broadcast.action.INTERRUPT_OFFLINE_SERVICE";
	
	public static final String BROADCAST_CHECK_VERSION = "com.lordenor.broadcast.action.CHECK_VERSION";
	
	public static final String BROADCAST_UPDATE_APP = "com.lordenor.broadcast.action.UPDATE_APP";
	
	public static final String BROADCAST_UPDATE_APPSACTIVITY_UI = "com.lordenor.broadcast.action.UPDATE_APPSACTIVITY_UI";
}
