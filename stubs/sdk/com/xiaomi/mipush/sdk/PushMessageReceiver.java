/*
 * Stand-in for the push SDK's PushMessageReceiver (no registry serves it). It delivers nothing by
 * itself. A run hands a subclass a message or a command result either by calling the method, or by
 * a broadcast to it carrying the MiPushMessage / MiPushCommandMessage as the Serializable extra
 * "message".
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String EXTRA_MESSAGE = "message";

	@Override
	public void onReceive(Context context, Intent intent) {
		Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
		if (message instanceof MiPushMessage) {
			onReceiveMessage(context, (MiPushMessage) message);
		} else if (message instanceof MiPushCommandMessage) {
			onCommandResult(context, (MiPushCommandMessage) message);
		}
	}

	/** A pass-through message that the server pushed. */
	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	/** The result of a command (register, subscribe-topic, accept-time, ...). */
	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
