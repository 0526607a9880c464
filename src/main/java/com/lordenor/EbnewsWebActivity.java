/*
 * Shows a WebView in one of three modes chosen by the "type" extra: "other" loads a given URL as a
 * news page, "sina" loads a Sina Weibo OAuth page and "tecent" loads a Tencent Weibo
 * implicit-grant page. Each mode installs its own WebViewClient. The Sina client sends redirect
 * results through handleRedirectUrl into this activity's own WeiboDialogListener callbacks, which
 * save the token and return it to the caller. The Tencent client parses the token out of the page
 * URL into the OAuthV2 object and returns that object instead. All clients hide the shared
 * progress overlays when a page finishes.
 */
package com.lordenor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.umeng.analytics.MobclickAgent;
import com.weibo.net.DialogError;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.lordenor.settings.Settings;
import com.lordenor.util.Logger;
import com.lordenor.util.MyWeiboManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EbnewsWebActivity extends BaseActivity implements
		View.OnClickListener, WeiboDialogListener {

	private LinearLayout mWeb_header;
	private RelativeLayout mHeader_img_back;
	private TextView mHeader_back;

	private TextView mHeader_title;

	/**
	 * Always this activity (set in onCreate); the Sina client and handleRedirectUrl report through
	 * it rather than calling the callbacks directly.
	 */
	private WeiboDialogListener mListener;

	private WebView mWebView;
	private String mTitle;
	// (新浪微博)获取到的token
	private String mToken;
	private String mUidString;
	// (新浪微博)token超时时间
	private Long mExpires_in;

	private RelativeLayout mProgressBar_relLayout;
	private RelativeLayout mIntranetcontent_relLayout;
	private String mUrl, mType;
	private ProgressBar mProgressBar;
	private String mTecent_url = null;
	private String mSina_url = null;

	private OAuthV2 mOAuthV2 = null;

	/**
	 * Result code for a Tencent login; a Sina login finishes with RESULT_OK instead, so the caller
	 * can tell the two apart by code.
	 */
	public final static int RESULT_CODE = 2;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// Read before initialize, because initialize copies mTitle into the header.
		mTitle = getIntent().getStringExtra("title");
		mType = getIntent().getStringExtra("type");
		initialize();
		if (mType.equals("other")) {
			mUrl = getIntent().getStringExtra("url");

		} else if (mType.equals("sina")) {
			mSina_url = MyWeiboManager.getOauthURL(this);

		} else if (mType.equals("tecent")) {
			mOAuthV2 = (OAuthV2) this.getIntent().getExtras()
					.getSerializable("oauth");
			mTecent_url = OAuthV2Client.generateImplicitGrantUrl(mOAuthV2);

		}

		// Must be set before any page loads, since the Sina client may call mListener as soon as
		// loading starts.
		mListener = this;
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.requestFocusFromTouch();
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小

		if (mWebView != null) {

			if (mType.equals("sina")) {

				mWebView.setWebViewClient(new SinaWeiboWebViewClient());// 新浪
				mWebView.loadUrl(mSina_url);
			} else if (mType.equals("tecent")) {
				mWebView.requestFocus();
				mWebView.setWebViewClient(new TecentWeiboWebViewClient());// 腾讯
				mWebView.loadUrl(mTecent_url);
			} else if (mType.equals("other")) {
				mWebView.setWebViewClient(new MyWebViewclient());// 正常网页
				mWebView.loadUrl(mUrl);
			}
		}

	}

	// 监听back键并进行相应的处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history; only when there is none does it leave the
		// activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();

			// Returning true consumes the key so the activity is not also finished.
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// 如果是从广告栏点击进入的，返回键进入首页，否则直接结束
			if (getIntent().getStringExtra("from") != null
					&& !getIntent().getStringExtra("from").equals("")
					&& getIntent().getStringExtra("from").equals("ad")) {
				// Pages opened from the ad banner return to the headline list rather than just
				// closing.
				Intent i = new Intent(this, HeadlineListActivity.class);
				startActivity(i);
				finish();
			} else {
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 初始化页面元素
	private void initialize() {
		// Finds the header, WebView and overlay views that every later step uses, so it must run
		// before the WebView is configured.
		mWeb_header = (LinearLayout) findViewById(R.id.web_header);
		mHeader_img_back = (RelativeLayout) mWeb_header
				.findViewById(R.id.header_img_back);
		mHeader_img_back.setVisibility(View.GONE);

		mHeader_back = (TextView) mWeb_header.findViewById(R.id.header_tv_back);
		mHeader_back.setText("关闭");
		mHeader_back.setOnClickListener(this);

		mHeader_title = (TextView) mWeb_header
				.findViewById(R.id.header_tv_title);
		mHeader_title.setText(mTitle);
		mWebView = (WebView) findViewById(R.id.webview);

		mProgressBar_relLayout = (RelativeLayout) findViewById(R.id.progressBar);
		mIntranetcontent_relLayout = (RelativeLayout) findViewById(R.id.intranet_content);
		mProgressBar = (ProgressBar) mProgressBar_relLayout
				.findViewById(R.id.mProgressBar);

		mIntranetcontent_relLayout.setBackgroundColor(Color
				.parseColor("#00000000"));
		mProgressBar_relLayout.setBackgroundColor(Color
				.parseColor("#00000000"));

	}

	@Override
	protected void init() {
		// Sets the inherited mIsTop flag to false for this activity.
		mIsTop = false;
	}

	// 新浪
	private class SinaWeiboWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Only the OAuth redirect is handled here; any other link is handed to an external
			// app.
			if (url.startsWith(Weibo.getInstance().getRedirectUrl())) {
				handleRedirectUrl(view, url);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}

			// Returning true stops the WebView from loading either kind of URL itself.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Load failures go to onError, which only hides the overlays.
			mListener.onError(new DialogError(description, errorCode,
					failingUrl));
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			if (url.startsWith(Weibo.getInstance().getRedirectUrl())) {
				handleRedirectUrl(view, url);
				// Stops the WebView from fetching the redirect target once its query has been
				// parsed.
				view.stopLoading();
			} else
				super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mIntranetcontent_relLayout.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);

		}

		/**
		 * 处理证书错误
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling refuses the connection on any certificate error instead of proceeding.
			handler.cancel();
		}
	}

	/**
	 * Sorts the redirect's parameters. No "error" and no "error_code" means success, and
	 * "access_denied" means the user declined. Anything else becomes a WeiboException whose code
	 * is error_code parsed as a decimal int, or -1 when the redirect carries none.
	 */
	private void handleRedirectUrl(WebView view, String url) {
		// Turns the redirect's query parameters into a Bundle that is passed to onComplete
		// unchanged on success.
		Bundle values = Utility.parseUrl(url);

		String error = values.getString("error");
		String error_code = values.getString("error_code");

		if (error == null && error_code == null)
			mListener.onComplete(values);
		else if ("access_denied".equals(error))
			// 用户或授权服务器拒绝授予数据访问权限
			mListener.onCancel();
		else
			mListener.onWeiboException(new WeiboException(error,
					error_code == null ? -1 : Integer.parseInt(error_code)));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The text "close" button applies the same ad-origin rule as the back key.
		case R.id.header_tv_back:
			// 如果是从广告栏点击进入的，关闭后返回首页，否则直接结束
			if (getIntent().getStringExtra("from") != null
					&& !getIntent().getStringExtra("from").equals("")
					&& getIntent().getStringExtra("from").equals("ad")) {
				Intent i = new Intent(this, HeadlineListActivity.class);
				startActivity(i);
				finish();
			} else {
				finish();
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onComplete(Bundle values) {
		// Stores the token, uid and absolute expiry in fields as well as in Settings and the
		// result Intent.
		mToken = values.getString("access_token");
		mUidString = values.getString("uid");
		// expires_in is in seconds and is turned into an absolute time in milliseconds; for
		// example "3600" gives now + 3,600,000 ms.
		mExpires_in = System.currentTimeMillis()
				+ Long.parseLong(values.getString("expires_in")) * 1000;

		// 保存至偏好设置：token，expires_in
		Settings.putString(getContentResolver(), "sina_access_token", mToken);
		// Saves the absolute expiry time, not the relative expires_in value.
		Settings.putLong(getContentResolver(), "sina_expires_in", mExpires_in);

		Intent intent = new Intent();
		intent.putExtra("token", mToken);
		intent.putExtra("uid", mUidString);
		intent.putExtra("expires_in", mExpires_in);
		// The caller receives token, uid and expires_in, then the activity closes.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onError(DialogError e) {
		// onError and onCancel only hide the overlays; the page stays open and no result is set.
		mIntranetcontent_relLayout.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onCancel() {
		mIntranetcontent_relLayout.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onWeiboException(WeiboException e) {
		// Failures reported as WeiboException are logged only; the overlays are not hidden here.
		Logger.d("", e);
	}

	private class MyWebViewclient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every link on a news page is loaded in place or dropped; nothing is passed to an
			// external app.
			Logger.d("!!!!!!shouldOverrideUrlLoading url=" + url);
			// 图片资源不在此处理
			if (Pattern.compile("^http://imgs.news.example/resources/.*")
					.matcher(url).find()) {
				return true;
			}

			Pattern p = Pattern
					.compile("^http://www.news.example/[0-9]{8}/([0-9]+)\\.shtml$");
			Matcher m = p.matcher(url);
			if (m.find()) {
				url = "http://m.newsportal.example/" + m.group(1) + ".html";
				view.loadUrl(url);
			} else {
				// Any other URL is loaded in the same WebView unchanged.
				view.loadUrl(url);
			}

			// Returning true means only the explicit loadUrl above takes effect.
			return true;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mProgressBar_relLayout.setVisibility(View.GONE);
			mIntranetcontent_relLayout.setVisibility(View.GONE);
			// Only mobile article pages are counted as an "m_article_pv" analytics event, with the
			// URL as the event label.
			if (Pattern.compile("^http://m.newsportal.example/[0-9]+\\.html").matcher(
					url).find())
				MobclickAgent.onEvent(EbnewsWebActivity.this, "m_article_pv",
						url);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			mProgressBar_relLayout.setVisibility(View.GONE);
			mIntranetcontent_relLayout.setVisibility(View.GONE);
			// The toast text is picked by error code: timeout, too many requests, or a generic
			// connection failure.
			if(errorCode == WebViewClient.ERROR_TIMEOUT) {
				Toast.makeText(EbnewsWebActivity.this, R.string.tip_timeout,
						Toast.LENGTH_SHORT).show();
			}else if(errorCode == WebViewClient.ERROR_TOO_MANY_REQUESTS) {
				Toast.makeText(EbnewsWebActivity.this, R.string.tip_too_many_requests,
						Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(EbnewsWebActivity.this, R.string.tip_failed_to_connect,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private class TecentWeiboWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The implicit grant puts the token in the page URL, so the token is detected as soon
			// as such a page starts loading.
			if (url.indexOf("access_token=") != -1) {
				int start = url.indexOf("access_token=");
				// Takes everything from "access_token=" onward; for example
				// "...#access_token=abc&openid=x" yields "access_token=abc&openid=x".
				String responseData = url.substring(start);
				// Fills the token and open id into the same OAuthV2 object that is then returned
				// to the caller.
				OAuthV2Client.parseAccessTokenAndOpenId(responseData, mOAuthV2);

				Intent intent = new Intent();
				intent.putExtra("oauth", mOAuthV2);
				EbnewsWebActivity.this.setResult(RESULT_CODE, intent);
				view.destroyDrawingCache();
				// The WebView is destroyed before finish because the login is complete.
				view.destroy();

				finish();
			}

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			mProgressBar_relLayout.setVisibility(View.GONE);
			mIntranetcontent_relLayout.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			mProgressBar_relLayout.setVisibility(View.GONE);
			mIntranetcontent_relLayout.setVisibility(View.GONE);
			handler.cancel();
		}
	}

}
