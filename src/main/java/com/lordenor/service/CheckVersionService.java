/*
 * Runs a version check on the IntentService worker thread and, when the server asks for an update,
 * broadcasts the details to EbnewsReceiver. onHandleIntent first confirms a connected network and
 * only then gets an HttpConnector. checkVersion then builds hashed request parameters and passes
 * them to loadHttpData. That method looks up the URL and parser class for the command id, sends
 * the request, rewrites the response and parses it. Caught failures come back as an ErrorInfo
 * instead of being thrown, and checkVersion acts only on a VersionBean.
 */
package com.lordenor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lordenor.data.UrlBean;
import com.lordenor.data.VersionBean;
import com.lordenor.http.AbstractNetworkWrapper;
import com.lordenor.http.ErrorInfo;
import com.lordenor.http.HttpConnector;
import com.lordenor.http.NetworkUnavailableException;
import com.lordenor.http.UndefinedCommandException;
import com.lordenor.parser.IParser;
import com.lordenor.parser.ParseException;
import com.lordenor.receiver.EbnewsBroadcast;
import com.lordenor.receiver.EbnewsReceiver;
import com.lordenor.util.Logger;
import com.lordenor.util.Md5;
import com.lordenor.util.UrlMathUtil;

import java.io.IOException;
import java.util.HashMap;

public class CheckVersionService extends IntentService {

	/**
	 * Application context taken in onCreate. IntentService calls onCreate before onHandleIntent,
	 * so this is set before any request uses it.
	 */
	private Context mContext;
	/**
	 * Error codes that loadHttpData puts into the ErrorInfo it returns in place of data.
	 */
	public static final int NO_ERROR = 0;
	public static final int ERROR_CODE_IO = 1;
	public static final int ERROR_CODE_NET = 2;
	public static final int ERROR_CODE_COMMAND = 3;
	public static final int ERROR_CODE_OTHER = 4;
	public static final int ERROR_CODE_PROTOCOL = 5;
	public static final int ERROR_CODE_SERVER = 6; // 服务器错误
	public static final int ERROR_CODE_XMLERROR = 7; // xml配置错误
	/**
	 * Query parameter names for the version-check request.
	 */
	public static final String VERSION = "version";
	public static final String OS = "os";
	public static final String TIME = "time";
	public static final String AUTH = "auth";

	/**
	 * The prefix and suffix of the string that is hashed into the auth parameter.
	 */
	public static final String KEY1 = "KEY1_PLACEHOLDER";
	public static final String KEY2 = "KEY2_PLACEHOLDER";

	/**
	 * IntentService needs a name for its worker thread.
	 */
	public CheckVersionService() {
		super("CheckVersionService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d("CheckVersionService::onCreate()");
		this.mContext = this.getApplicationContext();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.d("CheckVersionService::onHandleIntent()");
		// Without a connectivity service, or without an active network in the CONNECTED state,
		// httpConnector stays null and no request is sent.
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		HttpConnector httpConnector = null;
		if (cm != null) {
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				NetworkInfo.State state = netInfo.getState();
				if (state == NetworkInfo.State.CONNECTED) {
					httpConnector = HttpConnector.getHttpConnector();
				}
			}
		}

		if (httpConnector != null) {
			// The version and os code are fixed literals here, not read from the package, and the
			// time is the current clock in milliseconds.
			checkVersion(httpConnector, "v2.1.0", "0",
					System.currentTimeMillis());
		}
	}

	public void checkVersion(HttpConnector httpConnector, String version,
			String os, long time) {
		Object data = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(VERSION, version);
		params.put(OS, os);
		params.put(TIME, String.valueOf(time));
		// The auth string joins KEY1, version, os, time and KEY2 in that order and is hashed by
		// Md5.Md5Encode. For example, version "v2.1.0", os "0" and time 1000 hash KEY1 +
		// "v2.1.001000" + KEY2. The same time value goes into both the time parameter and the
		// hash.
		StringBuilder auth = new StringBuilder()
				.append(KEY1).append(version).append(os).append(time)
				.append(KEY2);
		params.put(AUTH, Md5.Md5Encode(auth.toString()));
		// The request is a GET over the Apache API type in UTF-8. The command id picks the URL
		// path and parser class through UrlMathUtil.
		data = loadHttpData(httpConnector, Command.COMMAND_ID_EBRUN_CHECK_VERSION,
				HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, params, "UTF-8");
		// An ErrorInfo, null or any other result fails this test, so a failed check ends with no
		// broadcast.
		if (data instanceof VersionBean) {
			VersionBean vb = (VersionBean) data;
			// Only update_mode "1" triggers the broadcast. Any other mode, or none, does nothing.
			if (vb != null && vb.update_mode != null
					&& vb.update_mode.equals("1")) {
				// The intent names EbnewsReceiver explicitly and also sets the update action,
				// which the receiver checks to choose its dialog branch.
				Intent broadcast = new Intent(CheckVersionService.this,EbnewsReceiver.class);
				broadcast.putExtra("url", vb.url);
				broadcast.putExtra("description", vb.description);
				broadcast.putExtra("version", vb.version);
				broadcast.setAction(EbnewsBroadcast.BROADCAST_UPDATE_APP);
				sendBroadcast(broadcast);
			}
		}
	}
	
	/**
	 * Returns the parser's result on success and an ErrorInfo for each caught failure. Exceptions
	 * not listed in the catches propagate to the caller.
	 */
	private Object loadHttpData(HttpConnector httpConnector, String commandId,
			int apiType, int requestMethod, HashMap<String, String> params,
			String charSet) {
		Object retData = null;
		UrlBean urlBean = null;
		try {
			// A lookup that throws is logged and treated like a missing entry, which yields
			// ERROR_CODE_XMLERROR below.
			urlBean = UrlMathUtil.getUrlBean(mContext, commandId);
		} catch (ClassNotFoundException e1) {
			Logger.d("", e1);
		} catch (IOException e1) {
			Logger.d("", e1);
		}

		if (urlBean == null) {
			String errorMessage = "XML解析错误,请检查!";
			ErrorInfo errorInfo = new ErrorInfo(ERROR_CODE_XMLERROR,
					errorMessage);
			retData = errorInfo;
		} else {
			try {
				String response = httpConnector.sendRequest(apiType,
						requestMethod, urlBean.urlPath, params, charSet);
				// &amp; is replaced first, so "&amp;lt;" becomes "&lt;" and then "<". Newlines
				// become tabs before parsing.
				response = response.replace("&amp;", "&");
				response = response.replace("&lt;", "<");
				response = response.replace("&gt;", ">");
				response = response.replace('\n', '\t');
				Logger.d("response=" + response);
				// The parser is created by reflection from the class name in the URL entry, so it
				// needs an accessible no-argument constructor. A bad name or constructor falls
				// into the ERROR_CODE_OTHER catches.
				IParser parser = (IParser) Class.forName(urlBean.parserClass)
						.newInstance();
				retData = parser.parse(response, mContext);
			} catch (NetworkUnavailableException e) {
				Logger.d("", e);
				String errorMessage = "网络异常，请检查";
				ErrorInfo errorInfo = new ErrorInfo(ERROR_CODE_NET,
						errorMessage);
				retData = errorInfo;
			} catch (UndefinedCommandException e) {
				Logger.d("", e);
				String errorMessage = "指令异常";
				ErrorInfo errorInfo = new ErrorInfo(ERROR_CODE_COMMAND,
						errorMessage);
				retData = errorInfo;
			} catch (IOException e) {
				Logger.d("", e);
				String errorMessage = "网络异常，请检查";
				ErrorInfo errorInfo = new ErrorInfo(ERROR_CODE_IO, errorMessage);
				retData = errorInfo;
			} catch (InstantiationException e) {
				Logger.d("", e);
				String errorMessage = "连网异常";
				ErrorInfo errorInfo = new ErrorInfo(ERROR_CODE_OTHER,
						errorMessage);
				retData = errorInfo;
			} catch (IllegalAccessException e) {
				Logger.d("", e);
				String errorMessage = "连网异常";
				ErrorInfo errorInfo = new ErrorInfo(ERROR_CODE_OTHER,
						errorMessage);
				retData = errorInfo;
			} catch (ClassNotFoundException e) {
				Logger.d("", e);
				String errorMessage = "连网异常";
				ErrorInfo errorInfo = new ErrorInfo(ERROR_CODE_OTHER,
						errorMessage);
				retData = errorInfo;
			} catch (ParseException e) {
				Logger.d("", e);
				String errorMessage = "连网异常";
				ErrorInfo errorInfo = new ErrorInfo(ERROR_CODE_OTHER,
						errorMessage);
				retData = errorInfo;
			}
		}
		return retData;
	}
}
