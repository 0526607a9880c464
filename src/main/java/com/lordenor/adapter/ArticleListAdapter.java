/*
 * Adds a "more" footer row, through MoreListAdapterWrapper, to a BaseEbnewsListAdapter of
 * articles. The footer has loading, error and show-all views; the three on* callbacks toggle them.
 * loadData either shows "show all" or asks the owning ArticleListActivity to fetch over HTTP.
 * Fetched rows come back through loadItems, which appends them or, once after
 * setFlag(FLAG_LOAD_DATA_FOR_REPLACE), replaces the list. The wrapped adapter's context must be an
 * ArticleListActivity.
 */
package com.lordenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lordenor.ArticleListActivity;
import com.lordenor.R;
import com.lordenor.data.ArticleListBean;
import com.lordenor.data.ArticleListItem;
import com.lordenor.data.IListItem;
import com.lordenor.util.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

public class ArticleListAdapter extends MoreListAdapterWrapper {

	public static final long MORE_ITEM_ID = -1L;
	public static final int FLAG_LOAD_DATA_FOR_APPEND = 0;
	public static final int FLAG_LOAD_DATA_FOR_REPLACE = 1;
	/**
	 * Replace mode is one-shot: loadItems switches back to append after using it, so each refresh
	 * must set it again.
	 */
	private int mLoadFlag = FLAG_LOAD_DATA_FOR_APPEND;
	/**
	 * Held weakly so the adapter doesn't keep the activity alive; every use goes through get().
	 */
	private WeakReference<ArticleListActivity> mActivity;

	public ArticleListAdapter(BaseEbnewsListAdapter pWrapped, int pMoreResource) {
		super(pWrapped, pMoreResource, pWrapped.getContext());
		mActivity = new WeakReference<ArticleListActivity>(
				(ArticleListActivity) pWrapped.getContext());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void loadItems(List<IListItem> list) {
		BaseEbnewsListAdapter ebnewsAdapter = (BaseEbnewsListAdapter) getWrappedAdapter();
		// 若是加载更多数据则追加到原有数据的后面
		if (mLoadFlag == FLAG_LOAD_DATA_FOR_APPEND) {
			ebnewsAdapter.appendItems(list);
		} else if (mLoadFlag == FLAG_LOAD_DATA_FOR_REPLACE) {
			// replaceAllItems also empties the passed list after copying it.
			ebnewsAdapter.replaceAllItems(list);
			mLoadFlag = FLAG_LOAD_DATA_FOR_APPEND;
		}
	}

	@Override
	public long getItemId(int position) {
		// The footer sits just past the last data row: with 10 articles, position 10 is the footer
		// and gets MORE_ITEM_ID.
		if (position == getWrappedAdapter().getCount()) {
			return MORE_ITEM_ID;
		} else {
			ArticleListBean.ArticleEntry entry = (ArticleListBean.ArticleEntry) ((ArticleListItem) getItem(position))
					.getEntry();
			return entry.getId();
		}
	}
	@Override
	protected View createMoreView(ViewGroup pViewGroup) {
		// The base class may return null, and then no holder or retry listener is attached.
		View view = super.createMoreView(pViewGroup);
		Log.i("hehe","创建moreview++++++");
		if (view != null) {
			ViewHolder holder = new ViewHolder();
			holder.mLoadingView = view.findViewById(R.id.loading_more);
			holder.mErrorView = view.findViewById(R.id.error_footer);
			holder.mShowAllView = view.findViewById(R.id.show_all_footer);
			View footView = view.findViewById(R.id.retry_button);
			// Retry requests an append load and switches the footer to loading when the activity
			// reports a connection; otherwise it shows the no-network dialog.
			footView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mActivity.get().isNetConnected()) {
						setFlag(FLAG_LOAD_DATA_FOR_APPEND);
						showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_LOADING);
					} else {
						showDialog(R.drawable.ico_kl,mContext.getString(R.string.unavailable_network),1);
					}
				}
			});
			// The holder is stored on the view so the fill and on* callbacks can find the three
			// footer views without lookups.
			view.setTag(holder);
		}
		return view;
	}
	@Override
	protected void fillMoreView(View pMoreView) {
		// Only the loading and error views are touched here; the show-all view keeps whatever
		// visibility it had.
		ViewHolder holder = (ViewHolder) pMoreView.getTag();
		holder.mLoadingView.setVisibility(View.VISIBLE);
		holder.mErrorView.setVisibility(View.GONE);
	}

	public Context getContext() {
		return mContext;
	}

	public void setFlag(int pFlag) {
		mLoadFlag = pFlag;
	}

	@Override
	public void loadData() {
		Logger.d("ArticleListAdapter::loadData()");
		// Example: with aid -1 or 0 and getmTimes() returning 1, the footer shows "show all" and
		// no request is made; with any other aid, or getmTimes() 0, the activity fetches.
		if ((mActivity.get().getAid() == -1||mActivity.get().getAid()==0) && mActivity.get().getmTimes() != 0) {
			showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_SHOWALL);
		} else {
			mActivity.get().loadHttpData();
		}
	}

	@Override
	public void onFailToLoadData() {
		// Each of the three on* callbacks leaves exactly one footer view visible.
		ViewHolder holder = (ViewHolder) getMoreView().getTag();
		holder.mLoadingView.setVisibility(View.GONE);
		holder.mErrorView.setVisibility(View.VISIBLE);
		holder.mShowAllView.setVisibility(View.GONE);
	}
	@Override
	public void onLoadingToLoadData() {
		ViewHolder holder = (ViewHolder) getMoreView().getTag();
		holder.mLoadingView.setVisibility(View.VISIBLE);
		holder.mErrorView.setVisibility(View.GONE);
		holder.mShowAllView.setVisibility(View.GONE);
	}
	@Override
	public void onShowAllData() {
		ViewHolder holder = (ViewHolder) getMoreView().getTag();
		holder.mLoadingView.setVisibility(View.GONE);
		holder.mErrorView.setVisibility(View.GONE);
		holder.mShowAllView.setVisibility(View.VISIBLE);
	}

}
