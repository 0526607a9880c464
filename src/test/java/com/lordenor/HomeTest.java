/*
 * Robolectric tests for the home headline list (HeadlineListActivity), its banner gallery
 * (NewsGallery), its pull-to-refresh container and its paged footer. Each test starts the host
 * through AppTestSupport.startHost, builds the activity, then polls the main looper with
 * AppTestSupport.idleUntil until a row carries an expected title. The row, header and footer
 * helpers call the list adapter's getView directly, so assertions read freshly drawn views. Tests
 * control connectivity by setting or clearing the ShadowConnectivityManager's active network info,
 * and seed the article cache through the HeadlineArticles content provider before starting.
 * Gallery tests stop the timer first, then drive moveNext or synthetic touch events.
 */
package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.lordenor.adapter.HeadlineListAdapter;
import com.lordenor.data.HeadlineListBean;
import com.lordenor.data.HeadlineListItem;
import com.lordenor.provider.Ebnews.HeadlineArticles;
import com.lordenor.settings.Settings;
import com.lordenor.view.NewsGallery;
import com.lordenor.widget.PullToRefreshLinearLayout;

/** The home screen as the start opens it, reading the stand-in's recommend documents. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * FIRST is the title of row 0 once page one has loaded from the network; PAGE2 is the first
	 * row the next page appends.
	 */
	private static final String FIRST = "朋友圈卖货新规解读：哪些内容不能再发";
	private static final String PAGE2 = "复盘：一家社区团购店的第一年";

	/**
	 * JUnit builds a new instance for each test, so these fields come from that test's fresh
	 * Robolectric application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);

	/**
	 * The host must be started before the build, because setup() runs onCreate through resume and
	 * the activity begins loading right away.
	 */
	private HeadlineListActivity start() {
		AppTestSupport.startHost();
		return Robolectric.buildActivity(HeadlineListActivity.class).setup().get();
	}

	/** Row i under the banners, drawn as the list draws it. */
	private static View row(HeadlineListActivity a, int i) {
		ListView list = a.getListView();
		// The list wraps its adapter with the header views first, so row i sits at position i plus
		// the header count; with one header, row 0 is position 1. A null convertView forces a new
		// view.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int shown(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	private static boolean rowTitled(HeadlineListActivity a, int i, String title) {
		// The size and adapter checks let idleUntil poll this before any data arrives without
		// throwing; the title match alone shows which load filled the rows.
		return a.mItems.size() > i && a.getListView().getAdapter() != null
				&& title.equals(text(row(a, i), R.id.news_title));
	}

	/** The banners and shortcut buttons above the rows. */
	private static View header(HeadlineListActivity a) {
		// Position 0 of the wrapping adapter is the first header view, which holds the banners and
		// shortcut buttons.
		return a.getListView().getAdapter().getView(0, null, a.getListView());
	}

	/** Stops the banners' automatic advance and turns back to the first of the four. */
	private static NewsGallery firstBanner(HeadlineListActivity a) {
		NewsGallery gallery = (NewsGallery) header(a).findViewById(R.id.newsGallery);
		// Without this, a timer tick could advance the gallery between the label check and the
		// assertions.
		gallery.stopTimer();
		shadowOf(Looper.getMainLooper()).idle();
		// At most four moves are made, so four banners cycle back to the first. The label is
		// checked before each move, so "3 / 4" takes two moves and "1 / 4" takes none. The label
		// must update as soon as moveNext returns, because the loop does not idle between moves.
		for (int i = 0; i < 4 && !"1 / 4".equals(text(header(a), R.id.news_gallery_text2)); i++) {
			gallery.moveNext();
		}
		// lets a slide started by the moves (or by a timer tick before stopTimer) finish
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return gallery;
	}

	private static HeadlineListAdapter adapter(HeadlineListActivity a) {
		// The unwrapped count leaves out the header views but includes the footer row, which is
		// why the next-page test expects rows plus one.
		return (HeadlineListAdapter) ((HeaderViewListAdapter) a.getListView().getAdapter()).getWrappedAdapter();
	}

	/** Draws the footer row, as scrolling to the end of the list does. */
	private static View footer(HeadlineListActivity a) {
		ListView list = a.getListView();
		// The last position of the wrapping adapter is the footer row.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/**
	 * Writes one cached article straight into the provider, with fixed time, comment count 4,
	 * channel and fkid. In the shown tests, type "1" rows show as banners, and mark "1" rows show
	 * the recommend marker.
	 */
	private void cache(String type, int id, String title, String mark) {
		ContentValues v = new ContentValues();
		v.put("articleId", id);
		v.put("title", title);
		v.put("pubtime", "2024-12-10 08:00:00");
		v.put("commentCount", 4);
		v.put("channelId", "1033");
		v.put("fkid", "1002");
		v.put("mark", mark);
		v.put("type", type);
		app.getContentResolver().insert(HeadlineArticles.CONTENT_URI, v);
	}

	@Test
	public void pageOneShowsItsRowsAndBannersAndReplacesTheCache() throws Exception {
		// This old cached row must be gone after page one arrives, as checked further down.
		cache("0", 1, "旧的缓存头条", "0");
		HeadlineListActivity a = start();
		// Row 0 only takes this title once the network document has replaced the cache.
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, FIRST)));

		View article = row(a, 0);
		assertEquals("2024-12-15", text(article, R.id.news_time));
		assertEquals("12", text(article, R.id.news_commentcount));
		assertEquals(View.VISIBLE, shown(article, R.id.news_recommend_rel));
		View plain = row(a, 1);
		assertEquals(View.GONE, shown(plain, R.id.news_comment_rel));
		assertEquals(View.GONE, shown(plain, R.id.news_recommend_rel));
		View topic = row(a, 2);
		assertEquals("专题：年货节备货指南", text(topic, R.id.news_title));
		assertEquals(View.VISIBLE, shown(topic, R.id.news_img_triangleview));
		View ts = row(a, 3);
		assertEquals(View.VISIBLE, shown(ts, R.id.news_recommend_rel));
		assertEquals("5", text(ts, R.id.news_commentcount));

		firstBanner(a);
		assertEquals("1 / 4", text(header(a), R.id.news_gallery_text2));
		assertEquals("小店主的年终盘点：三个月做到日销百单", text(header(a), R.id.news_gallery_text));

		// Four list rows and the one focus article are stored; the old row is gone.
		Cursor c = app.getContentResolver().query(HeadlineArticles.CONTENT_URI, null, "title=?",
				new String[] { "旧的缓存头条" }, null);
		assertEquals(0, c.getCount());
		c.close();
		c = app.getContentResolver().query(HeadlineArticles.CONTENT_URI, null, null, null, null);
		assertEquals(5, c.getCount());
		c.close();
	}

	@Test
	public void withoutNetworkTheCachedRowsShow() throws Exception {
		cache("0", 41, "缓存里的头条", "1");
		cache("1", 42, "缓存里的焦点图", null);
		cache("3", 43, "缓存里的图说", null);
		// Clearing the active network before start makes the activity show the cached rows instead
		// of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		HeadlineListActivity a = start();
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, "缓存里的头条")));
		assertEquals(View.VISIBLE, shown(row(a, 0), R.id.news_recommend_rel));
		// Comment count 4 is the value cache() writes, so the count shown comes from the cache.
		assertEquals("4", text(row(a, 1), R.id.news_commentcount));
		// The type "1" row fills the banner.
		assertEquals("缓存里的焦点图", text(header(a), R.id.news_gallery_text));
		// With cached rows present, the offline panel stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.offline_content).getVisibility());
	}

	@Test
	public void theFooterLoadsTheNextPageByFkidUntilAllAreShown() throws Exception {
		HeadlineListActivity a = start();
		// Row 3 is the last of page one, so page one is fully in place.
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 3, "图说：一座县城的快递站")));
		// Drawing the footer asks for the next page.
		footer(a);
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 4, PAGE2)));
		View more = footer(a);
		// The second footer draw finds no further page, so the show-all footer appears.
		assertTrue(AppTestSupport.idleUntil(() -> more.findViewById(R.id.show_all_footer).getVisibility() == View.VISIBLE));
		// Four rows, two appended, then the footer.
		assertEquals(7, adapter(a).getCount());
	}

	@Test
	public void aFailedPageShowsRetryAndRetryLoadsIt() throws Exception {
		HeadlineListActivity a = start();
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 3, "图说：一座县城的快递站")));
		// Kept so the network can be restored before the retry.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no network, drawing the footer fails at once, so the error footer is asserted
		// without idling.
		shadowOf(cm).setActiveNetworkInfo(null);
		View more = footer(a);
		assertEquals(View.VISIBLE, more.findViewById(R.id.error_footer).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Retry asks again, and the following footer draw lets the page load.
		more.findViewById(R.id.retry_button).performClick();
		footer(a);
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 4, PAGE2)));
	}

	@Test
	public void aPageTheServerLacksShowsTheNoticeAndTheErrorFooter() throws Exception {
		HeadlineListActivity a = start();
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 3, "图说：一座县城的快递站")));
		// Points the next-page request at an fkid the server has no document for, so the request
		// fails.
		a.setFkid("1999");
		View more = footer(a);
		assertTrue(AppTestSupport.idleUntil(() -> more.findViewById(R.id.error_footer).getVisibility() == View.VISIBLE));
		// The failure shows both the error footer and a dialog with the unavailable-network text.
		assertEquals(a.getString(R.string.unavailable_network),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv)).getText().toString());
	}

	@Test
	public void withoutNetworkOrCacheTheOfflinePanelShowsAndItsTapReloads() throws Exception {
		// Kept so the network can be restored before tapping the panel.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		HeadlineListActivity a = start();
		View offline = a.findViewById(R.id.offline_content);
		// With neither a network nor cached rows, the offline panel appears.
		assertTrue(AppTestSupport.idleUntil(() -> offline.getVisibility() == View.VISIBLE));

		shadowOf(cm).setActiveNetworkInfo(online);
		// A tap on the panel reloads page one and hides the panel.
		offline.performClick();
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, FIRST)));
		assertEquals(View.GONE, offline.getVisibility());
	}

	@Test
	public void pullingTheListReloadsPageOneAndTheHeaderShowsTheLastRefreshTime() throws Exception {
		cache("0", 41, "缓存里的头条", "0");
		// 5 × 60000 ms is five minutes before now, so the pull header reads five minutes ago.
		Settings.putLong(app.getContentResolver(), "last_refresh_time", System.currentTimeMillis() - 5 * 60000);
		HeadlineListActivity a = start();
		View container = a.findViewById(R.id.listContainer);
		// The label is asserted right after start, before page one loads and sets a new refresh
		// time.
		assertEquals("最后更新：5分钟前", text(container, R.id.head_lastUpdatedTextView));
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, FIRST)));

		// A pull reloads page one, and the second request returns a different first row.
		AppTestSupport.pull(container);
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, "刚刚更新：平台下调新商家保证金")));
	}

	@Test
	public void aRowTapOpensTheArticleOrThePictureSet() throws Exception {
		HeadlineListActivity a = start();
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 3, "图说：一座县城的快递站")));
		ListView list = a.getListView();

		// Item click positions count the header, so position 1 is row 0 (an article) and position
		// 4 is row 3 (a picture set).
		list.performItemClick(null, 1, 0);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
		// The article id and channel are passed as strings, while PictureActivity receives an int
		// id.
		assertEquals("32001", article.getStringExtra("id"));
		assertEquals("1033", article.getStringExtra("sort_id"));
		assertEquals("头条", article.getStringExtra("title"));

		list.performItemClick(null, 4, 0);
		Intent pictures = shadowOf(a).getNextStartedActivity();
		assertEquals(PictureActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals(32004, pictures.getIntExtra("id", 0));
	}

	@Test
	public void aBannerTapOpensItsArticleOrItsPage() throws Exception {
		HeadlineListActivity a = start();
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, FIRST)));
		NewsGallery gallery = firstBanner(a);

		// The first banner opens its article.
		tap(gallery);
		Intent focus = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), focus.getComponent().getClassName());
		assertEquals("31001", focus.getStringExtra("id"));
		assertEquals("头条", focus.getStringExtra("title"));

		// Two moves from banner 1 reach banner 3, whose promotion label and web address are
		// checked.
		gallery.moveNext();
		gallery.moveNext();
		assertEquals("3 / 4", text(header(a), R.id.news_gallery_text2));
		assertEquals("推广", text(header(a), R.id.news_gallery_tuiguang));
		tap(gallery);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(EbnewsWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.newsportal.example/promo/winter.html", web.getStringExtra("url"));
		assertEquals("推广", web.getStringExtra("title"));
	}

	@Test
	public void theHeaderAndShortcutButtonsOpenTheirScreens() throws Exception {
		HeadlineListActivity a = start();
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, FIRST)));
		View header = header(a);

		// The elite shortcut opens the channel list with nid 1035.
		header.findViewById(R.id.header_recommend_elite).performClick();
		Intent elite = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleListActivity.class.getName(), elite.getComponent().getClassName());
		assertEquals(1035, elite.getIntExtra("nid", 0));
		header.findViewById(R.id.header_recommend_news).performClick();
		assertEquals("http://m.newsportal.example/mec/wspt/content.shtml",
				shadowOf(a).getNextStartedActivity().getStringExtra("url"));
		a.findViewById(R.id.header_right).performClick();
		assertEquals(MoreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Opening the more menu also finishes the home screen.
		assertTrue(a.isFinishing());
		a.findViewById(R.id.header_img_back).performClick();
		assertEquals(DiscoveryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// No start beyond the four clicks is left queued.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void storedSettingsShapeTheScreen() throws Exception {
		// All settings are written before start so onCreate reads them: night mode sets brightness
		// 0.1, and big font sets the shortcut label to 18.
		Settings.putString(app.getContentResolver(), "night_model", "yes");
		Settings.putString(app.getContentResolver(), "big_fontsize", "yes");
		// With the four-topic entry enabled and its image already in listPics, the topic footer
		// shows.
		app.getSharedPreferences("four_topic", 0).edit().putInt("four_topic_enable", 1)
				.putString("four_topic_imgUrl", "http://www.news.example/images/menu.png").commit();
		// The image file comes from the server data folder named by the newsserver.data system
		// property.
		Files.copy(new File(System.getProperty("newsserver.data"), "www.news.example/images/menu.png").toPath(),
				new File(app.getDir("listPics", 0), "menu.png").toPath());

		HeadlineListActivity a = start();
		assertEquals(0.1f, a.getWindow().getAttributes().screenBrightness, 0f);
		assertEquals(View.VISIBLE, a.findViewById(R.id.footer_topic).getVisibility());
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, FIRST)));
		assertEquals(18f, ((TextView) header(a).findViewById(R.id.header_recommend_elite_txt)).getTextSize(), 0f);
	}

	@Test
	public void aTopicRowReusedForAnArticleShowsTheArticleCommentCount() throws Exception {
		HeadlineListActivity a = start();
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 2, "专题：年货节备货指南")));
		ListView list = a.getListView();
		// Passing row 2's view as convertView makes the adapter redraw a topic row as row 0, an
		// article; the article's count must show and be 12.
		View reused = list.getAdapter().getView(list.getHeaderViewsCount(), row(a, 2), list);
		assertEquals(FIRST, text(reused, R.id.news_title));
		assertEquals(View.VISIBLE, shown(reused, R.id.news_commentcount));
		assertEquals("12", text(reused, R.id.news_commentcount));
	}

	@Test
	public void aSwipeBackFromTheFirstOfThreeBannersShowsTheLast() throws Exception {
		HeadlineListActivity a = start();
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, FIRST)));
		NewsGallery gallery = (NewsGallery) header(a).findViewById(R.id.newsGallery);
		gallery.stopTimer();
		// Three banners that carry only a title replace the four loaded ones through
		// initNewsGallery.
		ArrayList<HeadlineListItem> banners = new ArrayList<HeadlineListItem>();
		for (String title : new String[] { "第一张", "第二张", "第三张" }) {
			HeadlineListBean.FocusArticleEntry e = new HeadlineListBean().new FocusArticleEntry();
			e.setTitle(title);
			HeadlineListItem item = new HeadlineListItem();
			item.setEntry(e);
			banners.add(item);
		}
		a.initNewsGallery(banners);
		assertEquals("1 / 3", text(header(a), R.id.news_gallery_text2));

		long t = SystemClock.uptimeMillis();
		// A drag to the right, from x 10 to 200, moves back one banner; from the first of three it
		// wraps to the third.
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 10, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 10, 0));
		assertEquals("3 / 3", text(header(a), R.id.news_gallery_text2));
		assertEquals("第三张", text(header(a), R.id.news_gallery_text));
	}

	@Test
	public void aGalleryWithoutAChangeListenerSlidesToTheNextPage() throws Exception {
		// A gallery built outside the activity has no page-change listener.
		NewsGallery gallery = new NewsGallery(app, null);
		gallery.stopTimer();
		gallery.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, new String[] { "A", "B", "C" }));
		// Layout gives the gallery a width of 300 for its pages to slide across.
		gallery.layout(0, 0, 300, 100);
		gallery.moveNext();
		// One second of looper time lets the slide finish before page() reads the scroll offsets.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("B", ((TextView) page(gallery)).getText().toString());
	}

	@Test
	public void aBannerDragThatIsCancelledSpringsBackAndLetsGo() throws Exception {
		HeadlineListActivity a = start();
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, FIRST)));
		NewsGallery gallery = firstBanner(a);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The page shown before the drag; after the cancel the same view must be shown again.
		View shown = page(gallery);

		long t = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 10, 0));
		Thread.sleep(50);
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_MOVE, 110, 10, 0));
		// The cancel arrives after a 100-pixel drag, with no UP event.
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_CANCEL, 110, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// isTouch must be cleared by the cancel, or the gallery would stay held.
		assertFalse(gallery.isTouch);
		assertEquals(shown, page(gallery));
	}

	@Test
	public void aCancelledPullStillRefreshesButNoPullIsTakenWhileRefreshingOrTurnedOff() throws Exception {
		HeadlineListActivity a = start();
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, FIRST)));
		PullToRefreshLinearLayout container = (PullToRefreshLinearLayout) a.findViewById(R.id.listContainer);
		// A pull that ends in CANCEL still starts a refresh.
		AppTestSupport.pull(container, MotionEvent.ACTION_CANCEL);
		assertTrue(container.isRefreshing);
		// A second pull during the refresh leaves the header showing the progress bar and the
		// refreshing text.
		AppTestSupport.pull(container, MotionEvent.ACTION_MOVE);
		assertEquals(View.VISIBLE, shown(container, R.id.head_progressBar));
		assertEquals(a.getString(R.string.refreshing), text(container, R.id.head_tipsTextView));

		// Waits for the refresh to end, so the next pull is refused by the disabled setting and
		// not by a refresh in progress.
		assertTrue(AppTestSupport.idleUntil(() -> !container.isRefreshing));
		container.setRefreshEnabled(false);
		AppTestSupport.pull(container, MotionEvent.ACTION_UP);
		assertFalse(container.isRefreshing);
	}

	@Test
	public void theBannersSwipeAfterACacheThatHeldOnlyOne() throws Exception {
		// Only one cached banner is present at start; after the network load there are four, and a
		// swipe must reach the second.
		cache("0", 41, "缓存里的头条", "0");
		cache("1", 42, "缓存里的焦点图", null);
		HeadlineListActivity a = start();
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, FIRST)));
		NewsGallery gallery = firstBanner(a);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		// A drag to the left, from x 200 to 10, advances one banner.
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 10, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("2 / 4", text(header(a), R.id.news_gallery_text2));
	}

	/** The page that the gallery shows: the one not scrolled aside. */
	private static View page(NewsGallery gallery) {
		// Each gallery child is a page container scrolled aside by its scrollX; the one at 0 is on
		// screen. Returns that container's first child, or null if every page is scrolled.
		for (int i = 0; i < gallery.getChildCount(); i++) {
			ViewGroup p = (ViewGroup) gallery.getChildAt(i);
			if (p.getScrollX() == 0) {
				return p.getChildAt(0);
			}
		}
		return null;
	}

	@Test
	public void aPullWhileALaterPageLoadsShowsTheRefreshedPage() throws Exception {
		HeadlineListActivity a = start();
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 3, "图说：一座县城的快递站")));
		// The footer draw starts the page-two request just before the pull.
		footer(a);
		AppTestSupport.pull(a.findViewById(R.id.listContainer));
		// The page asked for before the pull is dropped, and the refresh's first page replaces the list.
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, "刚刚更新：平台下调新商家保证金")));
	}

	@Test
	public void aBannerWithAnHttpsAddressOpensItUnchanged() throws Exception {
		HeadlineListActivity a = start();
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, FIRST)));
		// The refreshed document's third banner carries an https address.
		AppTestSupport.pull(a.findViewById(R.id.listContainer));
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, "刚刚更新：平台下调新商家保证金")));
		NewsGallery gallery = firstBanner(a);
		gallery.moveNext();
		gallery.moveNext();
		// Two moves from the first banner reach the third.
		tap(gallery);
		assertEquals("https://www.newsportal.example/promo/winter.html",
				shadowOf(a).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void aTapOnTheBannerRowOpensNothing() throws Exception {
		HeadlineListActivity a = start();
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, FIRST)));
		// Position 0 is the banner header, and a click on it starts nothing.
		a.getListView().performItemClick(null, 0, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void leavingTheHomeOrAChannelListEndsItsBackgroundThread() throws Exception {
		AppTestSupport.startHost();
		// Threads with this name already alive are counted first, so only threads started by these
		// two activities matter.
		long before = AppTestSupport.liveThreads("openBiHandlerThread");
		Robolectric.buildActivity(HeadlineListActivity.class).setup().destroy();
		Robolectric.buildActivity(ArticleListActivity.class).setup().destroy();
		// Back to the earlier count means each destroy ended the thread its activity started.
		assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.liveThreads("openBiHandlerThread") == before));
	}

	private static void tap(View v) {
		// A DOWN and an UP at the same point, 50 ms apart with no MOVE, so the gallery takes it as
		// a tap and not a drag.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}
}
