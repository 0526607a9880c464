/*
 * Checks EbnewsWebActivity opened in its other mode, and how the push receiver routes messages.
 * The web tests build the activity through open(), then call the shadow's recorded WebViewClient
 * by hand and read the last URL the WebView loaded. The push tests send a broadcast carrying a
 * MiPushMessage to MyMiPushMessageReceiver and read the next activity the app started.
 */
package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.lordenor.receiver.MyMiPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/** The web page (EbnewsWebActivity's "other" mode) and the push messages. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Opened as the splash ad opens it. */
	private static EbnewsWebActivity open(String from) {
		// from is null in two tests and "ad" in the close test, where it turns the back button
		// into 关闭 and changes where closing goes.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EbnewsWebActivity.class);
		intent.putExtra("title", "网页");
		intent.putExtra("url", "http://www.news.example/promo.html");
		intent.putExtra("type", "other");
		intent.putExtra("from", from);
		return Robolectric.buildActivity(EbnewsWebActivity.class, intent).setup().get();
	}

	@Test
	public void loadsTheUrlAndRewritesDesktopArticleLinks() {
		EbnewsWebActivity web = open(null);
		WebView view = web.findViewById(R.id.webview);
		assertEquals("网页", ((TextView) web.findViewById(R.id.header_tv_title)).getText().toString());
		assertEquals("http://www.news.example/promo.html", shadowOf(view).getLastLoadedUrl());

		WebViewClient client = shadowOf(view).getWebViewClient();
		// A desktop article link, a date folder with id 10001 in .shtml, is loaded instead as the
		// mobile page m.newsportal.example/10001.html.
		client.shouldOverrideUrlLoading(view, "http://www.news.example/20240101/10001.shtml");
		assertEquals("http://m.newsportal.example/10001.html", shadowOf(view).getLastLoadedUrl());
		// The finished mobile article page hides the progress.
		client.onPageFinished(view, "http://m.newsportal.example/10001.html");
		assertEquals(View.GONE, web.findViewById(R.id.progressBar).getVisibility());
		// An image resource link is swallowed: nothing loads.
		assertTrue(client.shouldOverrideUrlLoading(view, "http://imgs.news.example/resources/a.png"));
		assertEquals("http://m.newsportal.example/10001.html", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void aLoadErrorHidesTheProgressAndToastsItsTip() {
		EbnewsWebActivity web = open(null);
		WebView view = web.findViewById(R.id.webview);
		// ERROR_TIMEOUT must map to the tip_timeout string in the toast, and it must also hide the
		// progress bar.
		shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_TIMEOUT, "", "");
		assertEquals(View.GONE, web.findViewById(R.id.progressBar).getVisibility());
		assertEquals(web.getString(R.string.tip_timeout), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closeFromAnAdOpensTheHomeScreen() {
		EbnewsWebActivity web = open("ad");
		TextView close = web.findViewById(R.id.header_tv_back);
		assertEquals("关闭", close.getText().toString());
		// Closing a page opened from the ad goes to HeadlineListActivity instead of back, and
		// finishes the page.
		close.performClick();
		assertEquals(HeadlineListActivity.class.getName(),
				shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertTrue(web.isFinishing());
	}

	/** Plays the push service's part: a broadcast to the declared receiver carrying the message. */
	private Intent push(String topic, String content) {
		MiPushMessage message = new MiPushMessage();
		message.setTopic(topic);
		message.setContent(content);
		// The explicit component lets Robolectric deliver the broadcast to the receiver class;
		// idleMainLooper runs onReceive before the started activity is read.
		app.sendBroadcast(new Intent(app, MyMiPushMessageReceiver.class)
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void aPushOnAllOpensItsArticle() {
		// The JSON fields map onto the detail extras: articleId to id, articleTitle to
		// article_title, articleDescription to product, articleIconURL to icon, articleType to
		// title, with from_notification set to true.
		Intent detail = push("all", "{\"articleId\":\"10001\",\"articleTitle\":\"跨境电商进入精细化运营阶段\","
				+ "\"articleDescription\":\"卖家把重心从流量转向复购\",\"articleIconURL\":\"http://www.news.example/images/detail1.png\","
				+ "\"articleType\":\"头条\"}");
		assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10001", detail.getStringExtra("id"));
		assertEquals("跨境电商进入精细化运营阶段", detail.getStringExtra("article_title"));
		assertEquals("卖家把重心从流量转向复购", detail.getStringExtra("product"));
		assertEquals("http://www.news.example/images/detail1.png", detail.getStringExtra("icon"));
		assertEquals("头条", detail.getStringExtra("title"));
		assertTrue(detail.getBooleanExtra("from_notification", false));
	}

	@Test
	public void aPushOnAnotherTopicOpensTheHomeScreen() {
		// A topic other than all, even with an empty JSON object, opens the home screen instead of
		// an article.
		Intent home = push("topic", "{}");
		assertEquals(HeadlineListActivity.class.getName(), home.getComponent().getClassName());
	}
}
