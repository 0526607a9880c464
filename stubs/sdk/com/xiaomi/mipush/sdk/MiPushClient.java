/*
 * Stand-in for the push SDK's MiPushClient (no registry serves it). It delivers nothing by itself:
 * no registration reaches a server and no command result or message comes back.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";

	public static void registerPush(Context context, String appId, String appKey) {
	}

	public static void subscribe(Context context, String topic, String category) {
	}

	public static void setAcceptTime(Context context, int startHour, int startMin, int endHour,
			int endMin, String category) {
	}

	public static void unregisterPush(Context context) {
	}
}
