/*
 * Opens ArticleDetailActivity the way a headline row does and checks what the server's articles
 * 10001 to 10003 put on screen and into storage. It also covers related reading, the ad banner,
 * praise, adding to favourites and the image viewer. setUp starts the host and gives Robolectric
 * mounted external storage with free blocks, because images are cached and saved there. Most tests
 * poll the HTML last loaded into the WebView until an expected phrase appears. The offline test
 * relies on the cache the first online open wrote in the same test.
 */
package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.lordenor.provider.Ebnews;
import com.lordenor.settings.Settings;
import com.lordenor.util.FileUtils;
import com.lordenor.util.Utils;

/** The article detail screen and the image viewer, against the stand-in server's articles 10001-10003. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppTestSupport.startHost();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers block counts for the external storage path, so code that checks for free space
		// finds some.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	/** Starts the screen as a headline row's tap does. */
	private ArticleDetailActivity open(String id, String sortId) {
		Intent intent = new Intent(app, ArticleDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("product", "");
		intent.putExtra("title", "头条");
		intent.putExtra("sort_id", sortId);
		return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
	}

	private static String page(ArticleDetailActivity activity) {
		WebView webView = activity.findViewById(R.id.aticle_detail_webview);
		// Returns "" before anything has been loaded, so the contains() polls just stay false
		// instead of failing on null.
		return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? ""
				: shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	private static String text(ArticleDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the rows of uri matching a selection that takes exactly one argument.
	 */
	private int count(android.net.Uri uri, String selection, String arg) {
		Cursor c = app.getContentResolver().query(uri, null, selection, new String[] { arg }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void opensAnArticleFromTheStandIn() throws Exception {
		final ArticleDetailActivity activity = open("10001", "1");
		assertTrue(AppTestSupport.idleUntil(() -> page(activity).contains("平台卖家开始把重心从流量转向复购")));
		assertEquals("跨境电商进入精细化运营阶段", text(activity, R.id.article_title));
		assertEquals("电商观察", text(activity, R.id.article_from));
		assertEquals("2024-01-01 09:30:00", text(activity, R.id.article_pubtime));
		assertTrue(page(activity).contains("window.JsUseJava.setImgSrc("));
		// Opening the article marks it as read under its sort id and article id, caches its
		// content by id and stores one DetailArticles row.
		assertTrue(FileUtils.isReaded("1", "10001"));
		assertTrue(Utils.getContent(app, "10001").contains("平台卖家开始把重心从流量转向复购"));
		assertEquals(1, count(Ebnews.DetailArticles.CONTENT_URI, "_id=?", "10001"));
		// The footer's count comes from the detail (5), then from command 10300 (7).
		assertTrue(AppTestSupport.idleUntil(() -> "7".equals(text(activity, R.id.footer_comment_num))));
	}

	@Test
	public void theMorePartIsAppended() throws Exception {
		final ArticleDetailActivity activity = open("10001", "1");
		// The second part is appended to the page after the first. The cached content ends with it
		// as well.
		assertTrue(AppTestSupport.idleUntil(() -> page(activity).contains("复购率成为店铺考核的新指标")));
		assertTrue(page(activity).contains("平台卖家开始把重心从流量转向复购"));
		assertTrue(Utils.getContent(app, "10001").endsWith("<p>复购率成为店铺考核的新指标。</p>"));
	}

	@Test
	public void opensAgainWithNoNetwork() throws Exception {
		final ArticleDetailActivity online = open("10002", "1");
		assertTrue(AppTestSupport.idleUntil(() -> page(online).contains("履约成本决定了社区团购能走多远")));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		final ArticleDetailActivity offline = open("10002", "1");
		// The second open has no network, so its title, body and related reading must come from
		// what the first open stored.
		assertTrue(AppTestSupport.idleUntil(() -> page(offline).contains("履约成本决定了社区团购能走多远")));
		assertEquals("社区团购的履约成本", text(offline, R.id.article_title));
		assertEquals("跨境电商进入精细化运营阶段", text(offline, R.id.reading1_title));

		ArticleDetailActivity never = open("10003", "2");
		// Article 10003 was never opened in this test, so there is nothing cached and the offline
		// panel shows.
		assertEquals(View.VISIBLE, never.findViewById(R.id.offline_content).getVisibility());
	}

	@Test
	public void aRelatedArticleOpensOnTap() throws Exception {
		final ArticleDetailActivity activity = open("10001", "1");
		assertTrue(AppTestSupport.idleUntil(
				() -> activity.findViewById(R.id.related_reading2).getVisibility() == View.VISIBLE));
		assertEquals("社区团购的履约成本", text(activity, R.id.reading1_title));
		assertEquals("2024-01-01 08:00:00", text(activity, R.id.reading1_time));
		activity.findViewById(R.id.related_reading1).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10002", next.getStringExtra("id"));
		// The related article keeps the current article's sort id, "1".
		assertEquals("1", next.getStringExtra("sort_id"));
	}

	@Test
	public void theAdShowsAndOpensOnTap() throws Exception {
		final ArticleDetailActivity activity = open("10001", "1");
		assertTrue(AppTestSupport.idleUntil(() -> activity.findViewById(R.id.ad_ban).getVisibility() == View.VISIBLE));
		assertEquals("年货节商家报名开启", text(activity, R.id.ad_title));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_tui).getVisibility());
		activity.findViewById(R.id.ad_ban).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10003", next.getStringExtra("id"));
		// Article 10001's ad points at an article, so the tap opens another detail screen with the
		// "推广" title. Article 10002's ad carries a URL, so the same tap below opens
		// EbnewsWebActivity instead.
		assertEquals("推广", next.getStringExtra("title"));

		final ArticleDetailActivity urlAd = open("10002", "1");
		assertTrue(AppTestSupport.idleUntil(() -> urlAd.findViewById(R.id.ad_ban).getVisibility() == View.VISIBLE));
		urlAd.findViewById(R.id.ad_ban).performClick();
		next = shadowOf(urlAd).getNextStartedActivity();
		assertEquals(EbnewsWebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.news.example/promo.html", next.getStringExtra("url"));
	}

	@Test
	public void praiseIsRecordedAndNotSentTwice() throws Exception {
		final ArticleDetailActivity activity = open("10003", "2");
		assertTrue(AppTestSupport.idleUntil(() -> page(activity).contains("年货节商家报名已经开启")));
		activity.findViewById(R.id.footer_article_praise).performClick();
		assertTrue(AppTestSupport.idleUntil(
				() -> count(Ebnews.SayGoodListArticles.CONTENT_URI, "articleId=?", "10003") == 1));
		assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
		assertEquals(app.getString(R.string.success_saygood),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv)).getText().toString());

		ArticleDetailActivity again = open("10003", "2");
		ImageView praise = again.findViewById(R.id.footer_praise_img);
		// A second screen for the same article starts with the praised drawable already set.
		assertEquals(R.drawable.img_praise_s, shadowOf(praise.getDrawable()).getCreatedFromResId());
		again.findViewById(R.id.footer_article_praise).performClick();
		activity.findViewById(R.id.footer_article_praise).performClick();
		// Taps on both screens would add a row if they sent again. The sleep and idle give any
		// such work time to land before the count is checked.
		Thread.sleep(500);
		AppTestSupport.idleUntil(() -> true);
		assertEquals(1, count(Ebnews.SayGoodListArticles.CONTENT_URI, "articleId=?", "10003"));
	}

	@Test
	public void collectWritesTheFavouritesRow() throws Exception {
		Settings.putString(app.getContentResolver(), "userUid", "u1");
		final ArticleDetailActivity activity = open("10001", "1");
		assertTrue(AppTestSupport.idleUntil(() -> page(activity).contains("平台卖家")));
		// The share button opens a popup window whose collect entry adds the favourite.
		activity.findViewById(R.id.footer_article_share).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.collect).performClick();

		Cursor c = app.getContentResolver().query(Ebnews.Collect.CONTENT_URI, null, "_id=?",
				new String[] { "10001" }, null);
		assertTrue(c.moveToFirst());
		// A favourite of an article is stored with category 1, together with the article's title,
		// summary and channel id.
		assertEquals(1, c.getInt(c.getColumnIndex("category")));
		assertEquals("跨境电商进入精细化运营阶段", c.getString(c.getColumnIndex("title")));
		assertEquals("卖家把重心从流量转向复购", c.getString(c.getColumnIndex("description")));
		assertEquals(1, c.getInt(c.getColumnIndex("channelId")));
		c.close();
		// Since userUid is set, the favourite is synced, and its CollectArticles row ends with
		// isSynchronous 1.
		assertTrue(AppTestSupport.idleUntil(() -> count(Ebnews.CollectArticles.CONTENT_URI,
				"_id=? and isSynchronous=1", "10001") == 1));
	}

	@Test
	public void anImageTapOpensTheViewerWhichShowsAndSavesIt() throws Exception {
		final ArticleDetailActivity activity = open("10001", "1");
		assertTrue(AppTestSupport.idleUntil(() -> page(activity).contains("setImgSrc(")));
		WebView webView = activity.findViewById(R.id.aticle_detail_webview);
		// The test calls onPageFinished itself, since the shadow WebView never finishes a page on
		// its own. The image is then downloaded into the pics cache waited on below.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
		final File cached = new File(Environment.getExternalStorageDirectory(), "ebrun_lordenor/cache/pics/detail1.png");
		assertTrue(AppTestSupport.idleUntil(() -> cached.exists()));
		// Group 1 is the quoted image URL and group 2 is the single-digit index from the first
		// setImgSrc call in the page.
		Matcher m = Pattern.compile("setImgSrc\\('([^']*)',(\\d)\\)").matcher(page(activity));
		assertTrue(m.find());
		((ArticleDetailActivity.JsUseJava) shadowOf(webView).getJavascriptInterface("JsUseJava"))
				.setImgSrc(m.group(1), Integer.parseInt(m.group(2)));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), next.getComponent().getClassName());

		ImageShowActivity viewer = Robolectric.buildActivity(ImageShowActivity.class, next).setup().get();
		assertNotNull(((ImageView) viewer.findViewById(R.id.image_view)).getDrawable());
		viewer.findViewById(R.id.image_save).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "ebrun_lordenor/MyPicture/detail1.png");
		// Equal lengths show that the save copied the cached file into MyPicture.
		assertEquals(cached.length(), saved.length());
	}

	@Test
	public void savingAPictureThatIsNotCachedSaysNothingWasSaved() {
		Intent intent = new Intent(app, ImageShowActivity.class).putExtra("img_url",
				"http://www.news.example/images/uncached.png");
		ImageShowActivity viewer = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
		viewer.findViewById(R.id.image_save).performClick();
		// The picture is not in the cache, so the save shows no toast at all.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
