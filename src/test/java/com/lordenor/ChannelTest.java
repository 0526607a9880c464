/*
 * Opens ArticleListActivity for one channel id, as the home screen's shortcut does, and checks
 * what the server's pages put in the list and in the ChannelArticles cache. Each test can seed the
 * cache first through the provider. It starts the screen, then polls with AppTestSupport.idleUntil
 * until the expected row title is drawn. Paging depends on drawing the footer row: the adapter's
 * last position is the footer, and getting its view asks for the next page. The pull-to-refresh
 * test relies on that too, so a page requested before the pull can race the refresh.
 */
package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lordenor.provider.Ebnews.ChannelArticles;
import com.lordenor.widget.PullToRefreshLinearLayout;

/** A channel's list as the home screen's shortcut opens it, read from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	private static final String FIRST = "私域复购：一份给小店主的社群运营清单";
	private static final String PAGE2 = "朋友圈文案怎么写才不招人烦";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The host has to be running before the activity is built, because setup() already sends the
	 * first page request for the channel given in "nid".
	 */
	private ArticleListActivity open(int nid) {
		AppTestSupport.startHost();
		Intent intent = new Intent(app, ArticleListActivity.class).putExtra("nid", nid);
		return Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
	}

	/** Row i (the last one is the footer), drawn as the list draws it. */
	private static View row(ArticleListActivity a, int i) {
		// getView with a null convertView inflates a fresh row each time. Asking for the last
		// position this way draws the footer, and drawing the footer asks for the next page.
		ListView list = a.getListView();
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean rowTitled(ArticleListActivity a, int i, String title) {
		ListView list = a.getListView();
		// The count has to exceed i + 1 because the last adapter row is the footer. With two
		// articles the count is 3, so only rows 0 and 1 are articles. A null adapter means no page
		// has arrived yet.
		return list.getAdapter() != null && list.getAdapter().getCount() > i + 1
				&& title.equals(text(row(a, i), R.id.channellist_item_title));
	}

	/** The channel's cache holds count rows, the first titled first. */
	private void assertCached(int nid, int count, String first) {
		// Ordering by _id ascending makes the first row the one inserted first.
		Cursor c = app.getContentResolver().query(ChannelArticles.CONTENT_URI, new String[] { "title" },
				"channelId=?", new String[] { String.valueOf(nid) }, "_id asc");
		assertEquals(count, c.getCount());
		c.moveToFirst();
		assertEquals(first, c.getString(0));
		c.close();
	}

	private void cache(int nid, int id, String title) {
		ContentValues v = new ContentValues();
		v.put("articleId", id);
		v.put("title", title);
		v.put("pubtime", "2026-12-01 08:00:00");
		v.put("commentCount", 2);
		v.put("type", "0");
		v.put("channelId", nid);
		app.getContentResolver().insert(ChannelArticles.CONTENT_URI, v);
	}

	@Test
	public void pageOneShowsTheChannelsRowsAndReplacesItsCache() throws Exception {
		// A stale cached row, id 9. Page one replaces the channel's cache, so the check at the end
		// expects two rows with FIRST first and not this title.
		cache(1034, 9, "旧的缓存文章");
		ArticleListActivity a = open(1034);
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, FIRST)));
		assertEquals("干货", text(a.findViewById(R.id.channel_header), R.id.header_tv_title));
		View first = row(a, 0);
		assertEquals("2026-12-14", text(first, R.id.channellist_item_pubtime));
		assertEquals("8评", text(first, R.id.channellist_item_commentnum));
		// The second row leaves its comment-count view gone, while the first shows "8评".
		assertEquals(View.GONE, row(a, 1).findViewById(R.id.channellist_item_commentnum).getVisibility());

		assertCached(1034, 2, FIRST);
	}

	@Test
	public void withoutNetworkTheCachedRowsShowWithTheRetryFooter() throws Exception {
		cache(1035, 10003, "缓存里的精华文章");
		// A null active network makes the app see no connection, so the screen can only read its
		// cache.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ArticleListActivity a = open(1035);
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, "缓存里的精华文章")));
		assertEquals("精华", text(a.findViewById(R.id.channel_header), R.id.header_tv_title));
		// With cached rows to show, the offline panel stays hidden and the footer shows its error
		// view instead.
		assertEquals(View.GONE, a.findViewById(R.id.offline_content).getVisibility());
		assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.error_footer).getVisibility());
	}

	@Test
	public void theFooterLoadsPageTwoByTheReturnedFlagThenShowsAll() throws Exception {
		cache(1034, 9, "旧的缓存文章");
		ArticleListActivity a = open(1034);
		// The footer drawn while page 1 is still on its way must not end the paging.
		assertTrue(AppTestSupport.idleUntil(() -> a.getListView().getAdapter() != null));
		// Draws the footer once the adapter exists, possibly before page one has been applied.
		row(a, a.getListView().getAdapter().getCount() - 1);
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 1, "从零搭建供货链：找厂家的五个渠道")));
		// With two articles loaded, position 2 is the footer. Drawing it asks for page 2.
		row(a, 2);
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 2, PAGE2)));
		// After page 2 adds its row, position 3 is the footer. It switches to show-all once the
		// returned flag says there are no more pages.
		View footer = row(a, 3);
		assertTrue(AppTestSupport.idleUntil(() -> footer.findViewById(R.id.show_all_footer).getVisibility() == View.VISIBLE));
	}

	@Test
	public void aRowTapOpensTheArticle() throws Exception {
		ArticleListActivity a = open(1034);
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 1, "从零搭建供货链：找厂家的五个渠道")));
		// Position 1 is the second article, id 10002 in this channel. The started intent carries
		// its id, the channel as sort_id and its icon.
		a.getListView().performItemClick(null, 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10002", detail.getStringExtra("id"));
		assertEquals("1034", detail.getStringExtra("sort_id"));
		assertEquals("http://www.news-portal.example/images/channel/row.png", detail.getStringExtra("icon"));
	}

	@Test
	public void aPullWhileALaterPageLoadsShowsPageOneAndKeepsItCached() throws Exception {
		String first = "精华回顾：朋友圈文案怎么写才不招人烦";
		ArticleListActivity a = open(1035);
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, first)));
		// Draws the footer so a later page is in flight when the pull starts.
		row(a, a.getListView().getAdapter().getCount() - 1);
		PullToRefreshLinearLayout container = a.findViewById(R.id.listContainer);
		AppTestSupport.pull(container);
		// The page asked for before the pull neither replaces the list nor the cache.
		assertTrue(AppTestSupport.idleUntil(() -> !container.isRefreshing));
		assertTrue(rowTitled(a, 0, first));
		// The cache still holds page one's two rows, first title first.
		assertCached(1035, 2, first);
	}
}
