/*
 * Handles each message on the given looper by sending an HTTP GET to the URL in the message
 * object, but only when the active network is connected. The response is not read, and the
 * connection is closed right after the request.
 */
package com.lordenor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lordenor.http.AbstractNetworkWrapper;
import com.lordenor.http.HttpConnector;

public class OpenBiUrlHandler extends Handler {
	HttpConnector mHttpConnector = null;

	ConnectivityManager connectivity = null;
	Context context;

	public OpenBiUrlHandler(Looper looper, Context context) {
		super(looper);
		this.context = context;

	}

	@Override
	public void handleMessage(Message msg) {

		connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		String bi_url = (String) msg.obj;
		mHttpConnector = null;
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {

				if (info.getState() == NetworkInfo.State.CONNECTED) {

					mHttpConnector = HttpConnector.getHttpConnector();
				}
			}
		}

		// No request is sent if no connector was obtained or the URL is null or empty.
		if (mHttpConnector == null || bi_url == null || bi_url.equals("")) {
			return;
		}
		StringBuilder sb = new StringBuilder(bi_url);
		if (bi_url.indexOf("://") == -1) {
			sb.insert(0, "http://");
		}
		try {
			mHttpConnector.sendRequest(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, sb.toString(), null, "UTF-8");
			mHttpConnector.disconnect();
		} catch (Exception e) {
			Logger.d("OpenBiUrlHandler出现错误", e);
		}
	}

}
