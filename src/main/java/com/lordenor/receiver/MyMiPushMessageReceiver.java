/*
 * Handles push-service callbacks. A pass-through message that names a topic opens a screen, and
 * command results record the registration id, alias, topic and accepted time window in fields of
 * this receiver. A message on the "all" topic is parsed into a MiPushEntry and opens
 * ArticleDetailActivity with that entry's fields. Any other topic opens HeadlineListActivity with
 * no extras.
 */
package com.lordenor.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lordenor.ArticleDetailActivity;
import com.lordenor.HeadlineListActivity;
import com.lordenor.data.MiPushEntry;
import com.lordenor.util.JSONParser;
import com.lordenor.util.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MyMiPushMessageReceiver extends PushMessageReceiver {
	private String mRegId;
	private String mAlias;
	private String mTopic;
	private String mStartTime;
	private String mEndTime;
	private long mResultCode = -1;
	private String mMessage;
	private String mCommand;
	private String mReason;

	/**
	 * 接收服务器推送的透传消息
	 * 
	 * @param context
	 * @param message
	 *            透传消息
	 */
	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		// The raw content is kept and logged even when the message has neither a topic nor an
		// alias.
		mMessage = message.getContent();
		Logger.d("mipush debug message:" + mMessage);
		// The topic wins. A message that has both a topic and an alias records only the topic and
		// never stores the alias.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
			JSONParser p = new JSONParser();
			MiPushEntry entry = null;
			// A parse failure is logged and leaves entry null. That drops an "all" message below,
			// but it does not stop the other-topic branch, which never uses the entry.
			try {
				entry = (MiPushEntry) p.parseEntry(mMessage,
						MiPushEntry.class);
			} catch (Exception e) {
				Logger.d("mipush receive message", e);
			}
			Intent intent;
			if ("all".equals(mTopic)) {
				if (entry == null) {
					return;
				}
				intent = new Intent(context, ArticleDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id", entry.getArticleId());
				intent.putExtra("product", entry.getArticleDescription());
				intent.putExtra("icon", entry.getArticleIconURL());
				intent.putExtra("title", entry.getArticleType());
				intent.putExtra("article_title", entry.getArticleTitle());
				// The detail screen always gets sort id "0" and a flag marking that it was opened
				// from a push.
				intent.putExtra("sort_id", "0");
				intent.putExtra("from_notification", true);
				context.startActivity(intent);
			} else {
				intent = new Intent(context, HeadlineListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onCommandResult(Context context,
			MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Missing or short argument lists give null instead of throwing. For example, a one-item
		// list sets cmdArg1 and leaves cmdArg2 null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		// Each known command updates its field only when the result code is 0, so a failed command
		// keeps the previous value. Unset-alias and unsubscribe store their argument the same way
		// the set commands do, so the field holds the last name acted on.
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				// Accept-time carries two arguments, the start and the end, stored as the strings
				// received.
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}
	}
}
