/*
 * Exercises DiscoveryActivity and the data, event and job list screens against the server.
 * Discovery is judged loaded once its scroll view is visible and the last job slot has text. The
 * same sections must then appear from cache when the network is off. The list screens page when
 * their footer row is drawn, and they record the server's returned flag. A flag of "-1" goes with
 * the show-all footer, and "0" means no page has come back yet. The filter and pull tests start a
 * footer page and then change the query, to check that the stale reply is dropped.
 */
package com.lordenor;

import static com.lordenor.AppTestSupport.idleUntil;
import static com.lordenor.AppTestSupport.startHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.lordenor.data.EventListBean;
import com.lordenor.data.EventListItem;
import com.lordenor.data.RecruitmentListBean;
import com.lordenor.data.RecruitmentListItem;
import com.lordenor.widget.PullToRefreshLinearLayout;

/** Discovery and the data, event and job lists, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

	/**
	 * The common prefix of the image URLs the server returns, which the discovery views keep as
	 * their tags.
	 */
	private static final String IMG = "http://www.newsfeed.example/mobiledata/img/";

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static DiscoveryActivity openDiscovery() throws Exception {
		final DiscoveryActivity a = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
		// The last job slot fills late, so waiting on its text as well makes sure every section
		// has been drawn.
		assertTrue(idleUntil(() -> a.findViewById(R.id.discovery_scrollView).getVisibility() == View.VISIBLE
				&& text(a, R.id.discovery_recruitment_data4_post).length() > 0));
		return a;
	}

	private static void assertSections(DiscoveryActivity a) {
		assertEquals("一季度网络零售交易额报告", text(a, R.id.discovery_data_child1_tv));
		assertEquals("直播带货成交额排行", text(a, R.id.discovery_data_child6_tv));
		assertEquals("上海移动营销大会", text(a, R.id.discovery_activity_child2_title));
		assertEquals(IMG + "event.png", a.findViewById(R.id.discovery_activity_child3_img).getTag());
		assertEquals(IMG + "logo.png", a.findViewById(R.id.discovery_recruitment_data1_rel_img).getTag());
		assertEquals("蓝", text(a, R.id.discovery_recruitment_data2_rel_tv));
		assertEquals("视觉设计师", text(a, R.id.discovery_recruitment_data2_post));
		assertEquals("蓝鲸科技", text(a, R.id.discovery_recruitment_data2_company));
		assertEquals("上海", text(a, R.id.discovery_recruitment_data2_area));
		assertEquals(View.VISIBLE, a.findViewById(R.id.discovery_recruitment_data_ll2).getVisibility());
	}

	/** Rows of a list screen, footer left out. */
	private static int rows(ListView list) {
		// The wrapper's count includes the footer row, so one is taken off.
		return ((com.lordenor.adapter.MoreListAdapterWrapper) list.getAdapter()).getCount() - 1;
	}

	/** Scrolls to the footer, as a user reading to the end does, until it says all is shown. */
	private static boolean pageToTheEnd(final BaseListActivity a) throws Exception {
		return idleUntil(() -> {
			ListView list = a.getListView();
			// Selecting the last row draws the footer, which asks for the next page. Repeating
			// this on each idle pass walks through every page.
			list.setSelection(list.getCount() - 1);
			View all = a.findViewById(R.id.show_all_footer);
			return all != null && all.getVisibility() == View.VISIBLE;
		});
	}

	@Test
	public void discoveryShowsTheStandInsSections() throws Exception {
		startHost();
		assertSections(openDiscovery());
	}

	@Test
	public void discoveryShowsItsCacheWithNoNetwork() throws Exception {
		startHost();
		openDiscovery();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		DiscoveryActivity offline = openDiscovery();
		assertSections(offline);
		assertEquals(View.GONE, offline.findViewById(R.id.offline_content).getVisibility());
	}

	@Test
	public void eachSectionsTapStartsItsScreen() throws Exception {
		startHost();
		DiscoveryActivity a = openDiscovery();
		// Each row holds a view id and the screen it must start. For EventListActivity the next
		// two values are area and topic; for ArticleDetailActivity they are id, title and sort_id;
		// every other screen must get no extras.
		Object[][] taps = {
				{ R.id.header_data, DataListActivity.class, null, null, null },
				{ R.id.discovery_data_child2, ArticleDetailActivity.class, "5102", "电商数据", "35" },
				{ R.id.header_activity, EventListActivity.class, "all", "0", null },
				{ R.id.discovery_activity_child1, ArticleDetailActivity.class, "6101", "电商活动", "41" },
				{ R.id.discovery_activity_area_sh, EventListActivity.class, "上海", "0", null },
				{ R.id.discovery_activity_theme_yx, EventListActivity.class, "all", "105", null },
				{ R.id.discovery_recruitment_see_more, RecruitmentListActivity.class, null, null, null },
				{ R.id.discovery_recruitment_data3, ArticleDetailActivity.class, "7103", "电商招聘", "0" },
				{ R.id.header_img_back, HeadlineListActivity.class, null, null, null } };
		for (Object[] tap : taps) {
			a.findViewById((Integer) tap[0]).performClick();
			Intent intent = shadowOf(a).getNextStartedActivity();
			assertEquals(((Class<?>) tap[1]).getName(), intent.getComponent().getClassName());
			if (tap[1] == EventListActivity.class) {
				assertEquals(tap[2], intent.getStringExtra("area"));
				assertEquals(tap[3], intent.getStringExtra("topic"));
			} else if (tap[1] == ArticleDetailActivity.class) {
				assertEquals(tap[2], intent.getStringExtra("id"));
				assertEquals(tap[3], intent.getStringExtra("title"));
				assertEquals(tap[4], intent.getStringExtra("sort_id"));
			} else {
				assertNull(intent.getExtras());
			}
		}
		// The last tap, on the back image, also finishes discovery.
		assertTrue(a.isFinishing());
	}

	@Test
	public void anAreaChosenInTheDropDownFiltersTheEvents() throws Exception {
		startHost();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventListActivity.class)
				.putExtra("area", "all").putExtra("topic", "0");
		final EventListActivity a = Robolectric.buildActivity(EventListActivity.class, intent).setup().get();
		assertTrue(pageToTheEnd(a));

		a.findViewById(R.id.event_sort_area).performClick();
		View dropDown = a.findViewById(R.id.event_sort_Lin);
		assertEquals(View.VISIBLE, dropDown.getVisibility());
		ListView areas = (ListView) a.findViewById(R.id.event_sort_list);
		// The area drop-down lists six entries, and position 2 is the one that picks 上海.
		assertEquals(6, areas.getAdapter().getCount());
		areas.performItemClick(null, 2, 2);

		assertEquals(View.GONE, dropDown.getVisibility());
		assertEquals("上海", text(a, R.id.event_sort_area_tv));
		// Filtering reloads from page one, so three 上海 rows with the flag at "-1" means the
		// filtered list is complete.
		assertTrue(idleUntil(() -> rows(a.getListView()) == 3 && "-1".equals(a.getFlag())));
		for (int i = 0; i < 3; i++) {
			assertEquals("上海", entry(a, i).getCity());
		}
	}

	/** Draws the footer row, which asks for the next page. */
	private static void footer(ListView list) {
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	@Test
	public void anAreaChosenWhileAPageLoadsShowsOnlyItsEvents() throws Exception {
		startHost();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventListActivity.class)
				.putExtra("area", "all").putExtra("topic", "0");
		final EventListActivity a = Robolectric.buildActivity(EventListActivity.class, intent).setup().get();
		// The flag leaves "0" once page one is back, so the footer drawn next asks for page 2.
		assertTrue(idleUntil(() -> !"0".equals(a.getFlag())));
		footer(a.getListView());
		a.findViewById(R.id.event_sort_area).performClick();
		((ListView) a.findViewById(R.id.event_sort_list)).performItemClick(null, 2, 2);

		// The unfiltered page 2 that was on its way is dropped, and 上海's events load instead.
		assertTrue(idleUntil(() -> "-1".equals(a.getFlag())));
		assertEquals(3, rows(a.getListView()));
		for (int i = 0; i < 3; i++) {
			assertEquals("上海", entry(a, i).getCity());
		}
	}

	private static EventListBean.ArticleEntry entry(EventListActivity a, int position) {
		// Reads the entry at an adapter position, with no header offset.
		return (EventListBean.ArticleEntry) ((EventListItem) a.getListView().getAdapter().getItem(position)).getEntry();
	}

	@Test
	public void theEventListPagesByTheReturnedFlag() throws Exception {
		startHost();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventListActivity.class)
				.putExtra("area", "all").putExtra("topic", "0");
		EventListActivity a = Robolectric.buildActivity(EventListActivity.class, intent).setup().get();
		assertTrue(pageToTheEnd(a));
		// The six rows gathered across the pages end with 上海移动营销沙龙, and the flag is left at "-1".
		assertEquals(6, rows(a.getListView()));
		assertEquals("上海移动营销沙龙", entry(a, 5).getTitle());
		assertEquals("-1", a.getFlag());
	}

	@Test
	public void pageOneOfARefreshedEventListStaysCachedForAVisitWithNoNetwork() throws Exception {
		startHost();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventListActivity.class)
				.putExtra("area", "all").putExtra("topic", "0");
		// Two online visits: the second one's refresh rewrites the cache, and its page one must
		// survive for the offline visit.
		for (int visit = 0; visit < 2; visit++) {
			final EventListActivity online = Robolectric.buildActivity(EventListActivity.class, intent).setup().get();
			assertTrue(idleUntil(() -> !"0".equals(online.getFlag())));
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		final EventListActivity offline = Robolectric.buildActivity(EventListActivity.class, intent).setup().get();
		// Offline, only page one's two cached rows come back, with 北京电商年会 first and the offline
		// panel hidden.
		assertTrue(idleUntil(() -> rows(offline.getListView()) == 2));
		assertEquals("北京电商年会", entry(offline, 0).getTitle());
		assertEquals(View.GONE, offline.findViewById(R.id.offline_content).getVisibility());
	}

	@Test
	public void theJobListPagesByTheReturnedFlag() throws Exception {
		startHost();
		RecruitmentListActivity a = Robolectric.buildActivity(RecruitmentListActivity.class).setup().get();
		assertTrue(pageToTheEnd(a));
		assertEquals(6, rows(a.getListView()));
		assertEquals("-1", a.getFlag());
		RecruitmentListItem last = (RecruitmentListItem) a.getListView().getAdapter().getItem(5);
		assertEquals("新媒体编辑", ((RecruitmentListBean.JobEntry) last.getEntry()).getName());
		a.getListView().setSelection(0);
		// Going back to the top and idling lays out the first rows, so getChildAt(0) and (1) are
		// the first two jobs.
		shadowOf(Looper.getMainLooper()).idle();
		View open = a.getListView().getChildAt(0), ended = a.getListView().getChildAt(1);
		assertEquals("申请", text(open.findViewById(R.id.recruitmentlist_item_state)));
		assertEquals("星河商贸", text(open.findViewById(R.id.recruitmentlist_item_company)));
		assertEquals("已结束", text(ended.findViewById(R.id.recruitmentlist_item_state)));
		// A job marked 已结束 hides its company line, while an open job shows 申请 and its company.
		assertEquals(View.GONE, ended.findViewById(R.id.recruitmentlist_item_company_lin).getVisibility());
	}

	@Test
	public void aPullWhileALaterJobPageLoadsKeepsPageOne() throws Exception {
		startHost();
		final RecruitmentListActivity a = Robolectric.buildActivity(RecruitmentListActivity.class).setup().get();
		assertTrue(idleUntil(() -> !"0".equals(a.getFlag())));
		footer(a.getListView());
		final PullToRefreshLinearLayout container = a.findViewById(R.id.listContainer);
		AppTestSupport.pull(container);
		// That page's reply comes back before the screen reads its cache for the refresh.
		Thread.sleep(500);

		// The page asked for before the pull does not replace the list as if it were page 1.
		assertTrue(idleUntil(() -> !container.isRefreshing));
		RecruitmentListItem first = (RecruitmentListItem) a.getListView().getAdapter().getItem(0);
		// The first item is still page one's first job, 电商运营专员.
		assertEquals("电商运营专员", ((RecruitmentListBean.JobEntry) first.getEntry()).getName());
	}

	@Test
	public void theDataListShowsItsFirstPageAndOpensARow() throws Exception {
		startHost();
		final DataListActivity a = Robolectric.buildActivity(DataListActivity.class).setup().get();
		// Waits until more than two rows have been laid out, so children 0 and 1 are real rows.
		assertTrue(idleUntil(() -> a.getListView().getChildCount() > 2));
		View row = a.getListView().getChildAt(0);
		assertEquals("五月网络零售数据", text(row.findViewById(R.id.channellist_item_title)));
		assertEquals("5评", text(row.findViewById(R.id.channellist_item_commentnum)));
		View second = a.getListView().getChildAt(1);
		assertEquals(View.GONE, second.findViewById(R.id.channellist_item_commentnum).getVisibility());

		// Position 0 opens article 5201 under the "电商数据" title with sort id 31.
		a.getListView().performItemClick(row, 0, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("5201", intent.getStringExtra("id"));
		assertEquals("电商数据", intent.getStringExtra("title"));
		assertEquals("31", intent.getStringExtra("sort_id"));
	}

	@Test
	public void postAJobShowsItsDialog() throws Exception {
		startHost();
		DiscoveryActivity discovery = openDiscovery();
		discovery.findViewById(R.id.discovery_recruitment_post_job).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(text(dialog.findViewById(R.id.recruitment_mail_tv)).length() > 0);

		RecruitmentListActivity jobs = Robolectric.buildActivity(RecruitmentListActivity.class).setup().get();
		jobs.findViewById(R.id.header_tv_right).performClick();
		Dialog second = ShadowDialog.getLatestDialog();
		// The job list's header button opens its own, different dialog, which has the
		// recruitment_qq_tv field.
		assertTrue(second != dialog && second.isShowing());
		assertTrue(second.findViewById(R.id.recruitment_qq_tv) != null);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
