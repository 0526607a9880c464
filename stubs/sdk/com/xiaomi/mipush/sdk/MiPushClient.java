/*
 * Stand-in for the push SDK's MiPushClient (no registry serves it). It delivers nothing by itself:
 * no registration reaches a server and no command result or message comes back. It keeps only the
 * subscribed topics, which getAllTopic shows.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {

	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";

	private static final Set<String> sTopics = new LinkedHashSet<String>();

	public static void registerPush(Context context, String appId, String appKey) {
	}

	public static synchronized void subscribe(Context context, String topic, String category) {
		sTopics.add(topic);
	}

	public static void setAcceptTime(Context context, int startHour, int startMin, int endHour,
			int endMin, String category) {
	}

	/** Unregistering drops every subscription. */
	public static synchronized void unregisterPush(Context context) {
		sTopics.clear();
	}

	public static synchronized List<String> getAllTopic(Context context) {
		return new ArrayList<String>(sTopics);
	}
}
