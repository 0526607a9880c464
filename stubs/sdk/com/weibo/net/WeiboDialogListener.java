/*
 * Stand-in for the microblog sign-in SDK's WeiboDialogListener (no registry serves it): the
 * outcomes of the authorisation page. It signs nobody in by itself.
 */
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {

	/** The redirect's parameters (access_token, uid, expires_in). */
	void onComplete(Bundle values);

	void onError(DialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
