/*
 * Adapts the event article list to footer-driven paging. It wraps a BaseEbnewsListAdapter in the
 * MoreListAdapterWrapper footer logic and ties it to the owning EventListActivity. When the list
 * renders the footer row, loadData asks the activity to fetch over HTTP. A fetched page goes
 * through loadItems, which appends it or, once after setFlag(FLAG_LOAD_DATA_FOR_REPLACE), replaces
 * everything. The footer's loading, error and show-all panes are looked up once in createMoreView,
 * kept in a ViewHolder stored as the view's tag, and switched by the three on...Data callbacks.
 */
package com.lordenor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.lordenor.EventListActivity;
import com.lordenor.R;
import com.lordenor.data.EventListBean;
import com.lordenor.data.EventListItem;
import com.lordenor.data.IListItem;
import com.lordenor.util.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 个例化Adapter.
 *
 */
public class EventListAdapter extends MoreListAdapterWrapper {

	/** 传递给loadData()方法的flag-用于追加数据 */
	public static final int FLAG_LOAD_DATA_FOR_APPEND = 0;

	/** 传递给loadData()方法的flag-用于更新数据 */
	public static final int FLAG_LOAD_DATA_FOR_REPLACE = 1;

	/** 加载更多List item的ID. (负数以避免与真实数据冲突) */
	public static final long MORE_ITEM_ID = -1;

	/** 更改list view的flag */
	private int mLoadFlag = FLAG_LOAD_DATA_FOR_APPEND;
	/**
	 * A weak reference does not keep the activity from being garbage collected; each use
	 * dereferences it with get().
	 */
	private WeakReference<EventListActivity> mActivity;

	/**
	 * 构造器.
	 * @param pWrapped ListAdapter
	 * @param pMoreResource 加载更多的布局ID
	 */
	public EventListAdapter(BaseEbnewsListAdapter pWrapped, int pMoreResource) {
		super(pWrapped, pMoreResource, pWrapped.getContext());
		// The wrapped adapter's context must be an EventListActivity, or this cast throws
		// ClassCastException.
		mActivity = new WeakReference<EventListActivity>((EventListActivity) pWrapped.getContext());
	}

	@Override
	public void loadItems(List<IListItem> list) {
		// The constructor only accepts a BaseEbnewsListAdapter, so this cast back from ListAdapter
		// holds.
		BaseEbnewsListAdapter ebnewsAdapter = (BaseEbnewsListAdapter) getWrappedAdapter();

		if( mLoadFlag == FLAG_LOAD_DATA_FOR_APPEND ) {
			ebnewsAdapter.appendItems(list);
		}
		else if( mLoadFlag == FLAG_LOAD_DATA_FOR_REPLACE ){
			ebnewsAdapter.replaceAllItems(list);
			// Replacing is one-shot: the flag falls back to append, so later pages are added after
			// the replaced items.
			mLoadFlag = FLAG_LOAD_DATA_FOR_APPEND;
		}
	}

	/**
	 * 清除所有列表项
	 */
	public void clearItems() {
		BaseEbnewsListAdapter ebnewsAdapter = (BaseEbnewsListAdapter) getWrappedAdapter();
		ebnewsAdapter.clearItems();
	}

	@Override
	public long getItemId(int position) {
		// While paging is on, the footer row follows the wrapped items. For example, 10 items plus
		// the footer give a count of 11, so position 10 is the footer.
		if (position == getWrappedAdapter().getCount()) { 
			// 支持moreview显示
			return MORE_ITEM_ID;
		}

		// 返回id
		EventListItem item = (EventListItem)getItem(position);
		// Each item must wrap an ArticleEntry, whose id becomes the row id; any other entry type
		// fails this cast.
		EventListBean.ArticleEntry article = (EventListBean.ArticleEntry)item.getEntry();
		return article.getId(); 
	}

	@Override
	protected View createMoreView(ViewGroup pViewGroup) {
		View view = super.createMoreView(pViewGroup);

		if( view != null ) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mLoadingView = view.findViewById(R.id.loading_more);
			// The same background colour is applied to each of the three footer panes.
			viewHolder.mLoadingView.setBackgroundColor(Color.parseColor("#f6f6f6"));
			viewHolder.mErrorView = view.findViewById(R.id.error_footer);
			viewHolder.mErrorView.setBackgroundColor(Color.parseColor("#f6f6f6"));
			viewHolder.mShowAllView = view.findViewById(R.id.show_all_footer);
			viewHolder.mShowAllView.setBackgroundColor(Color.parseColor("#f6f6f6"));

			// 为Retry button绑定事件
			view.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Retry only proceeds when the activity reports a network connection;
					// otherwise a notice is shown for one second.
					if (mActivity.get().isNetConnected()) {
						setFlag(FLAG_LOAD_DATA_FOR_APPEND);
						// A flag of "0" is swapped for the activity's saved temp flag before
						// loading resumes.
						if (mActivity.get().getFlag().equals("0")) {
							mActivity.get().setFlag(mActivity.get().getTempFlag());
						}
						// This sets the loading pane and notifies the list; when the footer row is
						// drawn again, the wrapper's getView calls loadData.
						showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_LOADING);
					} else {
						showDialog(R.drawable.ico_kl, mContext.getString(R.string.unavailable_network), 1);
					}
				}
			});

			// fillMoreView and the on...Data callbacks read the panes back from this tag.
			view.setTag(viewHolder);
		}

		return view;
	}

	@Override
	protected void fillMoreView(View pMoreView) {
		// Called once, right after createMoreView, so a new footer starts in the loading state.
		ViewHolder viewHolder = (ViewHolder) pMoreView.getTag();
		viewHolder.mLoadingView.setVisibility(View.VISIBLE);
		viewHolder.mErrorView.setVisibility(View.GONE);
	}

	public Context getContext() {
		return mContext;
	}

	public void setFlag(int flag) {
		mLoadFlag = flag;
	}

	@Override
	public void loadData() {
		Logger.d("ArticleListAdapter::loadData()");

		// The fetch itself belongs to the activity; the wrapper calls this each time the footer
		// row is drawn outside the show-all state.
		mActivity.get().loadHttpData();
	}

	@Override
	public void onFailToLoadData() {
		// The footer must already exist: getMoreView is null before getView first builds it and
		// after showFootMoreView(VIEW_FLAG_NONE) drops it.
		ViewHolder viewHolder = (ViewHolder) getMoreView().getTag();
		viewHolder.mLoadingView.setVisibility(View.GONE);
		viewHolder.mErrorView.setVisibility(View.VISIBLE);
		viewHolder.mShowAllView.setVisibility(View.GONE);

	}

	@Override
	public void onLoadingToLoadData() {
		ViewHolder viewHolder = (ViewHolder) getMoreView().getTag();
		viewHolder.mLoadingView.setVisibility(View.VISIBLE);
		viewHolder.mErrorView.setVisibility(View.GONE);
		viewHolder.mShowAllView.setVisibility(View.GONE);

	}

	@Override
	public void onShowAllData() {
		ViewHolder viewHolder = (ViewHolder) getMoreView().getTag();
		viewHolder.mLoadingView.setVisibility(View.GONE);
		viewHolder.mErrorView.setVisibility(View.GONE);
		viewHolder.mShowAllView.setVisibility(View.VISIBLE);

	}

}
