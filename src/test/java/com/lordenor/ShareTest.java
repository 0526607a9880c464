/*
 * Robolectric tests for binding and unbinding two share accounts, and for the offline download.
 * bind() drives one round trip: it taps the account row, builds the sign-in activity from the
 * intent started for a result, and feeds that page's WebViewClient a callback URL carrying a
 * token. It then hands the page's result back to the share screen, where the saved token is read
 * from Settings. The offline test runs OfflineService directly, waits for its Settings flag to
 * clear, checks the stored articles, then opens one with no network.
 */
package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lordenor.provider.Ebnews.DetailArticles;
import com.lordenor.service.OfflineService;
import com.lordenor.settings.Settings;
import com.lordenor.util.Utils;
import com.weibo.net.Weibo;

/** Share accounts (ShareSetActivity with EbnewsWebActivity's sign-in modes) and the offline download. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();

	/**
	 * Taps the account, opens the sign-in page it starts, lets the provider redirect with a token
	 * (the stand-ins sign nobody in), and hands the page's result back.
	 */
	private TextView bind(ShareSetActivity share, int tvId, boolean sina, String token) {
		// Fails unless the row starts unbound.
		TextView tv = share.findViewById(tvId);
		assertEquals("绑定", tv.getText().toString());
		tv.performClick();
		Intent next = shadowOf(share).getNextStartedActivityForResult().intent;
		EbnewsWebActivity web = Robolectric.buildActivity(EbnewsWebActivity.class, next).setup().get();
		WebView view = web.findViewById(R.id.webview);
		// The page must have loaded the sign-in address before any redirect is simulated.
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://auth.example/oauth2/"));
		// In sina mode the token is caught when navigation to the Weibo redirect URL is
		// overridden. The other mode reads it when a page starts loading, so each mode needs a
		// different client callback.
		if (sina) {
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, Weibo.getInstance().getRedirectUrl() + token);
		} else {
			shadowOf(view).getWebViewClient().onPageStarted(view, "http://www.news.example/oauth/callback" + token, null);
		}
		assertTrue(web.isFinishing());
		// Robolectric does not pass results between separately built activities, so the finished
		// page's code and intent are delivered by hand.
		shadowOf(share).receiveResult(next, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		return tv;
	}

	@Test
	public void sinaBindsThroughTheRedirectAndUnbinds() {
		ShareSetActivity share = Robolectric.buildActivity(ShareSetActivity.class).setup().get();
		TextView tv = bind(share, R.id.share_sina_tv, true, "#access_token=s1&expires_in=3600&uid=42");
		// The access token from the URL fragment is saved under its own key. Unbinding removes it,
		// so the key reads null again and the label returns to the unbound text.
		assertEquals("s1", Settings.getString(cr, "sina_access_token"));
		assertEquals("解除绑定", tv.getText().toString());

		tv.performClick();
		assertNull(Settings.getString(cr, "sina_access_token"));
		assertEquals("绑定", tv.getText().toString());
	}

	@Test
	public void tencentBindsThroughItsOAuthAndUnbinds() {
		ShareSetActivity share = Robolectric.buildActivity(ShareSetActivity.class).setup().get();
		TextView tv = bind(share, R.id.share_tencent_tv, false, "#access_token=t1&expires_in=3600&openid=o1");
		assertEquals("t1", Settings.getString(cr, "tencent_access_token"));
		assertEquals("解除绑定", tv.getText().toString());

		tv.performClick();
		assertNull(Settings.getString(cr, "tencent_access_token"));
		assertEquals("绑定", tv.getText().toString());
	}

	@Test
	public void offlineServiceStoresTheArticlesOfPageOne() throws Exception {
		AppTestSupport.startHost();
		OfflineService service = Robolectric.buildService(OfflineService.class).create().get();
		// onStartCommand is called directly. is_offline reads "yes" while the download runs and is
		// cleared when it ends, which the wait below detects.
		service.onStartCommand(new Intent(app, OfflineService.class), 0, 1);
		assertEquals("yes", Settings.getString(cr, "is_offline"));
		assertTrue(AppTestSupport.idleUntil(() -> Settings.getString(cr, "is_offline") == null));

		// The banner's article and the two list articles of page 1; the long one with its "more" part.
		for (String id : new String[] { "31001", "32001", "32002" }) {
			// Each id needs a stored row, and the id doubles as the failure message so a missing
			// one is named.
			Cursor c = cr.query(DetailArticles.CONTENT_URI, new String[] { "title" }, "_id=?", new String[] { id }, null);
			assertTrue(id, c.moveToFirst());
			c.close();
		}
		// For the long article, the stored content is its first part followed directly by its
		// "more" part.
		assertEquals("<p>新规对夸大宣传和虚假好评作出了限制。</p><p>违规内容会被限制转发。</p>", Utils.getContent(app, "32001"));
		// The service stops itself once the download is done.
		assertTrue(shadowOf(service).isStoppedBySelf());

		// With no network, the stored article opens as a headline row's tap opens it.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent intent = new Intent(app, ArticleDetailActivity.class).putExtra("id", "32001").putExtra("title", "头条")
				.putExtra("sort_id", "1033");
		ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		WebView page = detail.findViewById(R.id.aticle_detail_webview);
		// The body is shown through loadDataWithBaseURL, so data containing the second paragraph
		// proves the stored content, including the "more" part, was used.
		assertTrue(AppTestSupport.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null
				&& shadowOf(page).getLastLoadDataWithBaseURL().data.contains("违规内容会被限制转发")));
		assertEquals("朋友圈卖货新规解读：哪些内容不能再发", ((TextView) detail.findViewById(R.id.article_title)).getText().toString());
	}
}
