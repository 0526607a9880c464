/*
 * Routes two app broadcasts. A version-check action starts CheckVersionService. The update action,
 * which that service sends, opens UpdateAppTipDialog with the update details.
 */
package com.lordenor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordenor.IndexActivity;
import com.lordenor.UpdateAppTipDialog;
import com.lordenor.service.CheckVersionService;
import com.lordenor.util.Logger;

public class EbnewsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("EbnewsReceiver::onReceive()");
		if (intent.getAction().equals(EbnewsBroadcast.BROADCAST_CHECK_VERSION)) {
			Logger.d("startService CheckVersionService");
			Intent cvsIntent = new Intent(context, CheckVersionService.class);
			context.startService(cvsIntent);
		}else if(intent.getAction().equals(EbnewsBroadcast.BROADCAST_UPDATE_APP)){
			// These extras are read and re-put under the same keys that
			// CheckVersionService.checkVersion writes, so the dialog sees the values the service
			// sent.
			String description = intent.getStringExtra("description");
			String url = intent.getStringExtra("url");
			String version = intent.getStringExtra("version");
			Intent uatIntent = new Intent();
			uatIntent.putExtra("description", description);
			uatIntent.putExtra("url", url);
			uatIntent.putExtra("version", version);
			uatIntent.setClass(context, UpdateAppTipDialog.class);
			// A receiver's context is not an activity, so Android requires FLAG_ACTIVITY_NEW_TASK
			// to start an activity from it.
			uatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			IndexActivity.ACESSABLE_TOP.set(false);
			context.startActivity(uatIntent);
		}
	}

}
