/*
 * Robolectric tests for SearchActivity. search() starts the host, builds the activity, types a
 * keyword and fires the keyboard's search action; each test then idles until the result list or
 * the no-data view reflects the answer. Rows are built straight from the list's adapter, so they
 * can be checked without the list laying them out.
 */
package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.lordenor.adapter.SearchAdapter;

/** Search as More › search opens it, asking the stand-in (command 11800). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private static SearchActivity search(String keyword) {
		AppTestSupport.startHost();
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText box = (EditText) a.findViewById(R.id.header_search_content);
		box.setText(keyword);
		// Requests start from the editor's search action, so the keyword has to be set before it
		// fires.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return a;
	}

	/** Row i (the last one is the footer), drawn as the list draws it. */
	private static View row(SearchActivity a, int i) {
		ListView list = a.getListView();
		// Asking the adapter with no recycled view gives a fresh row view, even for positions the
		// list has not drawn.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean rowTitled(SearchActivity a, int i, String title) {
		ListView list = a.getListView();
		// The count must exceed i + 1 because the last position is the footer. With one result the
		// count is 2, and only row 0 is a result.
		return list.getAdapter() != null && list.getAdapter().getCount() > i + 1
				&& title.equals(text(row(a, i), R.id.subhome_item_title));
	}

	@Test
	public void aKeywordWithASpaceListsItsResults() throws Exception {
		SearchActivity a = search("online shop");
		View close = a.findViewById(R.id.header_search_close);
		// The clear button shows while the box holds text. After it is tapped the box is empty and
		// the button is gone.
		assertEquals(View.VISIBLE, close.getVisibility());
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 0, "网店和微店怎么选：三类卖家的账本")));
		assertEquals("2026-12-12", text(row(a, 0), R.id.subhome_item_pubtime));

		close.performClick();
		assertEquals("", ((TextView) a.findViewById(R.id.header_search_content)).getText().toString());
		assertEquals(View.GONE, close.getVisibility());
	}

	@Test
	public void theFooterAppendsPageTwoThenShowsAll() throws Exception {
		SearchActivity a = search("shop");
		// The list draws its footer once the rows fit on the screen, and the footer asks for more.
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 2, "朋友圈文案怎么写才不招人烦")));
		SearchAdapter adapter = (SearchAdapter) a.getListView().getAdapter();
		assertTrue(AppTestSupport.idleUntil(() -> adapter.getMoreView().findViewById(R.id.show_all_footer).getVisibility() == View.VISIBLE));
		// Four positions: three results and the footer.
		assertEquals(4, adapter.getCount());
	}

	@Test
	public void noResultsShowTheNoDataView() throws Exception {
		SearchActivity a = search("tablet");
		assertTrue(AppTestSupport.idleUntil(() -> a.findViewById(R.id.search_nodata).getVisibility() == View.VISIBLE));
		// With no results the list is hidden, not just left empty.
		assertEquals(View.GONE, a.getListView().getVisibility());
	}

	@Test
	public void aResultTapOpensTheArticle() throws Exception {
		SearchActivity a = search("shop");
		assertTrue(AppTestSupport.idleUntil(() -> rowTitled(a, 1, "从零搭建供货链：找厂家的五个渠道")));
		// The view argument is null; the started intent still has to carry the second result's
		// data.
		a.getListView().performItemClick(null, 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The article id travels as a string, and the sort id is "0" here.
		assertEquals("10002", detail.getStringExtra("id"));
		assertEquals("头条", detail.getStringExtra("title"));
		assertEquals("0", detail.getStringExtra("sort_id"));
	}
}
