/*
 * Covers sign-in through LoginActivity and the Weibo web page's result, then the favourites screen
 * and its sync and delete against the server. Each test starts the host and captures System.out,
 * where the server prints each request, so assertions can search the request text. Favourites are
 * seeded straight into the CollectArticles or CollectTopics tables, with an isSynchronous flag of
 * 0 or 1. The screen merges both tables and orders them by insertTime. A set userUid in Settings
 * counts as being signed in and lets the sync run. Because Robolectric binds the sync service
 * again on each reload, the sync tests finish the screen to stop it.
 */
package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.lordenor.provider.Ebnews;
import com.lordenor.settings.Settings;
import com.lordenor.util.Utils;
import com.weibo.net.Weibo;

/** Sign-in (LoginActivity, the Sina page's result) and the favourites, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();

	/** The stand-in prints each request it gets; the tests read there what the app sent. */
	private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
	/**
	 * Holds the real System.out so tearDown can put it back.
	 */
	private PrintStream out;

	@Before
	public void setUp() {
		AppTestSupport.startHost();
		out = System.out;
		// Autoflush is on so each printed request reaches the buffer at once and is visible to the
		// polling asserts.
		System.setOut(new PrintStream(sent, true));
	}

	@After
	public void tearDown() {
		System.setOut(out);
		// Replays what was captured onto the restored stream so the requests still show in the
		// test log.
		System.out.print(sent);
	}

	private String sent() {
		return sent.toString();
	}

	private static LoginActivity login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Runs the work setup() posted to the main looper, so the screen is fully built before any
		// tap.
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}

	private static void signIn(LoginActivity login, String name, String pwd) {
		((EditText) login.findViewById(R.id.login_username)).setText(name);
		((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
		// The tap on login_tv sends whatever the two fields hold, including an empty password.
		login.findViewById(R.id.login_tv).performClick();
	}

	/**
	 * The _id becomes the favourite's article or topic id. insertTime is a millisecond string that
	 * sets the list order, and synchronous 0 marks a row the server has not yet been sent.
	 */
	private void favourite(Uri table, int id, String title, String insertTime, int synchronous) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("title", title);
		values.put("description", title + "的摘要");
		values.put("icon", "http://www.news.example/images/favorite.png");
		values.put("channelId", 1);
		values.put("insertTime", insertTime);
		values.put("isSynchronous", synchronous);
		cr.insert(table, values);
	}

	private static CollectActivity collect() throws Exception {
		final CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		// The list becomes visible only once the screen has loaded its rows, so later reads see
		// data.
		assertTrue(AppTestSupport.idleUntil(() -> collect.getListView().getVisibility() == View.VISIBLE));
		return collect;
	}

	/** Row i of the favourites (headers left out), drawn as the list draws it. */
	private static View row(CollectActivity collect, int i) {
		ListView list = collect.getListView();
		// Skips the header views, such as the sign-in prompt, so i = 0 is the first favourite.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private int synchronous(Uri table, int id) {
		Cursor c = cr.query(table, new String[] { "isSynchronous" }, "_id=?",
				new String[] { String.valueOf(id) }, null);
		try {
			// Returns -1 when the row is gone, which is how the delete test tells a removed
			// favourite apart from one flagged 0 or 1.
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}

	@Test
	public void signInStoresTheUser() throws Exception {
		final LoginActivity login = login();
		signIn(login, "demo", "secret");
		// The screen finishes only after a successful reply has been stored, so finishing marks
		// that sign-in has completed.
		assertTrue(AppTestSupport.idleUntil(login::isFinishing));
		assertEquals("1001", Settings.getString(cr, "userUid"));
		assertEquals("演示用户", Settings.getString(cr, "userName"));
		assertEquals("http://www.news.example/images/avatar.png", Settings.getString(cr, "userIcon"));
		// HttpService sends the password Base64-encoded (its key strings are blank).
		assertTrue(sent(), sent().contains("login.php") && sent().contains("password=c2VjcmV0"));
	}

	@Test
	public void refusedSignInStoresNothingAndShowsTheMessage() throws Exception {
		LoginActivity login = login();
		signIn(login, "nobody", "wrong");
		// A refused sign-in shows the server's message as a toast. The toast appears
		// asynchronously, so it is polled for.
		assertTrue(AppTestSupport.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(Settings.getString(cr, "userUid"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyPasswordIsRefusedOnTheScreen() throws Exception {
		LoginActivity login = login();
		signIn(login, "demo", "");
		// The sleep gives any background request time to start before the looper is idled, so an
		// absent login.php line really means nothing was sent.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.login_edit_pwd), ShadowToast.getTextOfLatestToast());
		assertFalse(sent(), sent().contains("login.php"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void sinaResultLeadsToThirdLogin() throws Exception {
		final LoginActivity login = login();
		login.findViewById(R.id.sina_rel).performClick();
		// Captures the intent the tap launched for a result, which is later handed to the web
		// screen and back.
		ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
		assertEquals("sina", forResult.intent.getStringExtra("type"));

		// The stand-in's page signs nobody in: the test plays the provider and hands the page's
		// client the redirect URL with a token.
		EbnewsWebActivity web = Robolectric.buildActivity(EbnewsWebActivity.class, forResult.intent)
				.setup().get();
		WebView webView = (WebView) web.findViewById(R.id.webview);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				Weibo.getInstance().getRedirectUrl() + "#access_token=tok42&uid=2001&expires_in=3600");
		// The token redirect makes the web screen set its result and finish.
		assertTrue(web.isFinishing());

		// Feeds the web screen's result code and intent to LoginActivity's onActivityResult, which
		// then calls thirdlogin.php with the openid and token from the fragment.
		shadowOf(login).receiveResult(forResult.intent, shadowOf(web).getResultCode(),
				shadowOf(web).getResultIntent());
		assertTrue(AppTestSupport.idleUntil(login::isFinishing));
		assertEquals("2001", Settings.getString(cr, "userUid"));
		assertEquals("微博用户", Settings.getString(cr, "userName"));
		String sent = sent();
		assertTrue(sent, sent.contains("thirdlogin.php") && sent.contains("type=sina")
				&& sent.contains("openid=2001") && sent.contains("access_token=tok42"));
	}

	@Test
	public void aSinaErrorRedirectLeavesThePageOpen() throws Exception {
		LoginActivity login = login();
		login.findViewById(R.id.sina_rel).performClick();
		Intent sina = shadowOf(login).getNextStartedActivityForResult().intent;
		EbnewsWebActivity web = Robolectric.buildActivity(EbnewsWebActivity.class, sina).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.webview);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		String redirect = Weibo.getInstance().getRedirectUrl();
		assertTrue(client.shouldOverrideUrlLoading(webView, redirect + "?error_code=21330"));
		assertTrue(client.shouldOverrideUrlLoading(webView, redirect + "?error=invalid_request"));
		// Both error redirects are reported as handled (true), yet neither one closes the page.
		assertFalse(web.isFinishing());
	}

	@Test
	public void favouritesListedFromTheProvider() throws Exception {
		favourite(Ebnews.CollectArticles.CONTENT_URI, 11, "一篇文章", "1700000000000", 1);
		// The topic's insertTime 1700000009999 is later than the article's 1700000000000, so the
		// topic is row 0 and the article is row 1.
		favourite(Ebnews.CollectTopics.CONTENT_URI, 7, "一个话题", "1700000009999", 1);
		CollectActivity collect = collect();

		assertEquals("一个话题", text(row(collect, 0), R.id.collect_title));
		assertEquals("一个话题的摘要", text(row(collect, 0), R.id.collect_des));
		assertEquals("一篇文章", text(row(collect, 1), R.id.collect_title));
		assertEquals(View.VISIBLE, row(collect, 1).findViewById(R.id.collect_img_rel).getVisibility());
		assertEquals("管理", text(collect.getWindow().getDecorView(), R.id.header_tv_right));

		// Never synchronised: the sign-in prompt heads the list and opens the sign-in screen.
		ListView list = collect.getListView();
		// Every seeded row has isSynchronous 1, yet the prompt still shows, because no userUid is
		// set.
		assertEquals(1, list.getHeaderViewsCount());
		// Adapter position 0 is the header itself, so clicking its view opens LoginActivity.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(collect).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void syncSendsThePendingRowsAndStoresTheServers() throws Exception {
		// A set userUid is what lets the screen run the favourite sync.
		Settings.putString(cr, "userUid", "1001");
		favourite(Ebnews.CollectArticles.CONTENT_URI, 11, "本机收藏", "1700000000000", 0);
		final CollectActivity collect = collect();

		assertTrue(AppTestSupport.idleUntil(() -> "yes".equals(Settings.getString(cr, "IsSynchronousFavorite"))
				&& collect.getmAdapter().getCount() == 2));
		String sent = sent();
		assertTrue(sent, sent.contains("syncfavorite.php") && sent.contains("<id>11</id>"));
		assertEquals(1, synchronous(Ebnews.CollectArticles.CONTENT_URI, 11));
		assertEquals(1, synchronous(Ebnews.CollectArticles.CONTENT_URI, 9001));
		assertEquals("云端收藏：跨境电商新规解读", text(row(collect, 0), R.id.collect_title));
		// Robolectric calls onServiceConnected again on each reload's bindService (a device does
		// not), so the sync would go round again; a finishing screen drops the next reload.
		collect.finish();
	}

	@Test
	public void aSecondSyncSendsTheRowsOfItsOwnQueryOnce() throws Exception {
		Settings.putString(cr, "userUid", "1001");
		favourite(Ebnews.CollectArticles.CONTENT_URI, 11, "本机收藏", "1700000000000", 0);
		CollectActivity collect = collect();
		// Robolectric connects the service again on the reload's bindService, so a second sync runs.
		assertTrue(AppTestSupport.idleUntil(() -> sent().split("syncfavorite.php").length > 2));
		collect.finish();
		// Piece 2 is the text after the second syncfavorite.php, cut at the next "newsserver:" so
		// only that request is read.
		String second = sent().split("syncfavorite.php")[2].split("newsserver:")[0];
		// Row 11 went up with the first sync and is only listed among the synchronised ids now.
		assertFalse(second, second.contains("<id>11</id>"));
		// Splitting with limit -1 keeps trailing empty pieces, so n closing tags give n + 1
		// pieces. Exactly one tag is expected.
		assertEquals(second, 1, second.split("</ebnews>", -1).length - 1);
	}

	@Test
	public void deleteRemovesTheCheckedRows() throws Exception {
		Settings.putString(cr, "userUid", "1002");
		favourite(Ebnews.CollectArticles.CONTENT_URI, 11, "一篇文章", "1700000009999", 1);
		favourite(Ebnews.CollectTopics.CONTENT_URI, 7, "一个话题", "1700000000000", 1);
		CollectActivity collect = collect();
		// Waits for the sync request so that the delete below runs after it.
		assertTrue(AppTestSupport.idleUntil(() -> sent().contains("syncfavorite.php")));

		// The header's right button switches the list into manage mode, which shows the
		// checkboxes.
		collect.findViewById(R.id.header_tv_right).performClick();
		ListView list = collect.getListView();
		// getmAdapter positions have no header offset. Position 0 is article 11, whose insertTime
		// 1700000009999 is later than the topic's.
		collect.getmAdapter().getView(0, null, list).findViewById(R.id.collect_cb).performClick();
		TextView delete = (TextView) collect.findViewById(R.id.collect_delete);
		// The delete button's label shows the number of checked rows, 1 here.
		assertEquals("删 除 (1)", delete.getText().toString());
		delete.performClick();

		assertEquals("已成功删除1条", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, synchronous(Ebnews.CollectArticles.CONTENT_URI, 11));
		// Only the checked article is removed from the provider. The topic keeps its row with
		// isSynchronous 1.
		assertEquals(1, synchronous(Ebnews.CollectTopics.CONTENT_URI, 7));
		assertEquals(1, collect.getmAdapter().getCount());
		// The server is also told to delete: the request names the uid and the removed id, 11.
		assertTrue(AppTestSupport.idleUntil(() -> sent().contains("deletefavorite.php uid=1002 ids=11")));
	}

	@Test
	public void rowOpensAfterManageModeIsLeft() throws Exception {
		favourite(Ebnews.CollectArticles.CONTENT_URI, 11, "一篇文章", "1700000000000", 1);
		// The file name is the favourite's id. The detail intent carries this file's content as
		// article_content.
		try (FileOutputStream f = new FileOutputStream(new File(Utils.getCacheDir(app), "11.htm"))) {
			f.write("<p>正文</p>".getBytes("UTF-8"));
		}
		CollectActivity collect = collect();
		TextView manage = (TextView) collect.findViewById(R.id.header_tv_right);
		manage.performClick();
		// A second tap leaves manage mode, so the item click opens the article instead of toggling
		// its checkbox.
		manage.performClick();

		ListView list = collect.getListView();
		// List positions count the header views, so the first favourite sits at
		// getHeaderViewsCount().
		int position = list.getHeaderViewsCount();
		assertTrue(list.performItemClick(row(collect, 0), position, 0));
		Intent intent = shadowOf(collect).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("一篇文章", intent.getStringExtra("article_title"));
		assertEquals("<p>正文</p>", intent.getStringExtra("article_content"));
	}
}
