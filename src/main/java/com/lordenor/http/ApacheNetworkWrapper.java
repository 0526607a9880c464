/*
 * Performs one blocking HTTP GET or POST with the Apache client and returns the response body as a
 * string. requestData picks the method from the type given at construction and passes it to
 * doHttpRequest. That method builds the request, copies in the shared headers from HttpHeader,
 * sets a 40-second connect and read timeout, and reads the body when the status is 200. The
 * request and client objects are kept in fields so that disconnect can abort them.
 */
package com.lordenor.http;

import com.lordenor.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ApacheNetworkWrapper extends AbstractNetworkWrapper {
	
	/**
	 * These fields hold the latest request of each kind and its client. Each doHttpRequest call
	 * replaces them, and disconnect acts on whatever they hold at that moment.
	 */
	private HttpGet mHttpGet = null;
	private HttpPost mHttpPost = null;
	private DefaultHttpClient mHttpClient = null;

	public ApacheNetworkWrapper(int httpType) {
		super(httpType);
	}

	@Override
	public void disconnect() {
		try {
			if (mHttpGet != null && !mHttpGet.isAborted()) {
				mHttpGet.abort();
			}
			if (mHttpPost != null && !mHttpPost.isAborted()) {
				mHttpPost.abort();
			}
			mHttpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Logger.d("Error -- > ApacheNetworkWrapper.disconnect : e = " + e.toString());
		}
	}
	
	/**
	 * This overload decodes the response as UTF-8.
	 */
	private String doHttpRequest(int httpType, String urlPath, HashMap<String, String> params) throws IOException {
		return doHttpRequest(httpType, urlPath, params, "UTF-8");
	}
	
	/**
	 * A failure inside execute, such as a connection error or timeout, is logged and returns an
	 * empty string. A reply with any status other than 200 throws IOException instead, so callers
	 * see two different kinds of failure. A type that is neither GET nor POST returns the empty
	 * result unchanged.
	 */
	private String doHttpRequest(int httpType, String urlPath, HashMap<String, String> params, String encoding) throws IOException {
		
		String result = "";

		if (httpType == HTTP_TYPE_GET) {
			
			// Builds key=value pairs joined by '&' and drops the trailing '&'. Keys are trimmed
			// and values are inserted as they are. For {a=1, b=2} and urlPath "/list" the result
			// is "/list?a=1&b=2", in HashMap iteration order, so the pair order is not fixed. An
			// empty map still appends a lone '?'.
			if (params != null) {
				StringBuffer requestParams = new StringBuffer();
				Iterator<String> it = params.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next().trim();
					requestParams.append(key + "=" + params.get(key) + "&");
				}
				if (requestParams.length() != 0) {
					requestParams.deleteCharAt(requestParams.length() - 1);
				}
				urlPath += ("?" + requestParams.toString().trim());
			}
			
			Logger.d("get url = " + urlPath);
			mHttpGet = new HttpGet(urlPath);
			setHttpHeaders(mHttpGet, HttpHeader.getHeaders());
			
			// REQUEST_TIMEOUT is in milliseconds, so both the connect timeout and the socket-read
			// timeout are 40 seconds.
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, REQUEST_TIMEOUT);
			
			// A new client is built for every request; disconnect reaches it later through
			// mHttpClient.
			mHttpClient = new DefaultHttpClient(httpParams);
			
			HttpResponse response;
			try {
				response = mHttpClient.execute(mHttpGet);
			} catch (Exception e) {
				Logger.d(e.toString());
				return "";
			}
			
			Logger.d("返回状态码：" + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得返回的结果
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				// Decodes with the caller's encoding. readLine strips line breaks, so a multi-line
				// body comes back joined into one line, unlike the POST path, which keeps them.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content, encoding));
				String line = "";
				StringBuffer sbf = new StringBuffer();
				while ((line = reader.readLine()) != null) {
					sbf.append(line);
				}
				reader.close();
				mHttpClient.getConnectionManager().shutdown();
				return sbf.toString();
			} else {
				Logger.d("返回状态码：" + response.getStatusLine().getStatusCode());
				throw new IOException();
			}
			
		} else if (httpType == HTTP_TYPE_POST) {
			
			Logger.d("post url = " + urlPath);
			mHttpPost = new HttpPost(urlPath);
			setHttpHeaders(mHttpPost, HttpHeader.getHeaders());
			
			// 填充参数
			if (params != null) {
				// Each entry becomes a form field. The body is always form-encoded as UTF-8
				// whatever encoding was passed; that argument only affects how the reply is
				// decoded. The p string is used only for the log line.
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Iterator<String> it = params.keySet().iterator();
				String p = "";
				while (it.hasNext()) {
					String key = it.next();
					nameValuePairs.add(new BasicNameValuePair(key, params.get(key)));
					p += (key + "=" + params.get(key) + "&");
				}
				Logger.d("params = " + p);
				// 编码参数
				// 设置post请求参数
				mHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			}
			
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, REQUEST_TIMEOUT);
			
			mHttpClient = new DefaultHttpClient(httpParams);
			// 得到请求执行的回应 response
			HttpResponse response;
			try {
				response = mHttpClient.execute(mHttpPost);
			} catch (Exception e) {
				Logger.d(e.toString());
				return "";
			}
			
			Logger.d("返回状态码：" + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得返回的结果
				HttpEntity entity = response.getEntity();
				// EntityUtils reads the whole body with the given charset and keeps its line
				// breaks.
				result = EntityUtils.toString(entity, encoding);
				mHttpClient.getConnectionManager().shutdown();
				
			} else {
				throw new IOException();
			}
		}
		
		return result;
	}
	
	// 设置网络请求头
	private void setHttpHeaders(AbstractHttpMessage httpMethod, Map<String, String> headers) {
		for (Map.Entry<String, String> entry : (headers.entrySet())) {
			httpMethod.setHeader(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public String requestData(String urlPath, HashMap<String, String> params, String encoding) throws IOException {
		
		String result = "";
		
		// A type of 1 or 2 is used as given. Any other value, including the base class default of
		// 0, is sent as POST.
		switch (mHttpType) {
		case HTTP_TYPE_GET:
		case HTTP_TYPE_POST:
			result = doHttpRequest(mHttpType, urlPath, params, encoding);
			break;
		default:
			result = doHttpRequest(HTTP_TYPE_POST, urlPath, params, encoding);
			break;
		}
		
		return result;
	}

}
