/*
 * Puts a "more" footer row with a #f6f6f6 background, through MoreListAdapterWrapper, after a
 * BaseEbnewsListAdapter of data articles. Loads go to the owning DataListActivity, which must be
 * the wrapped adapter's context. Before a load, the activity's string flag may be restored from
 * its temp flag. Results arrive through loadItems, appended or, once after
 * setFlag(FLAG_LOAD_DATA_FOR_REPLACE), replacing the list. The footer's loading, error and
 * show-all views are toggled by the on* callbacks.
 */
package com.lordenor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.lordenor.DataListActivity;
import com.lordenor.R;
import com.lordenor.data.DataListBean;
import com.lordenor.data.DataListItem;
import com.lordenor.data.IListItem;
import com.lordenor.util.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

public class DataListAdapter extends MoreListAdapterWrapper {

	public static final long MORE_ITEM_ID = -1L;
	public static final int FLAG_LOAD_DATA_FOR_APPEND = 0;
	public static final int FLAG_LOAD_DATA_FOR_REPLACE = 1;
	/**
	 * Replace mode applies to one load only; loadItems resets it to append.
	 */
	private int mLoadFlag = FLAG_LOAD_DATA_FOR_APPEND;
	private WeakReference<DataListActivity> mActivity;

	public DataListAdapter(BaseEbnewsListAdapter pWrapped, int pMoreResource) {
		super(pWrapped, pMoreResource, pWrapped.getContext());
		mActivity = new WeakReference<DataListActivity>(
				(DataListActivity) pWrapped.getContext());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void loadItems(List<IListItem> list) {
		BaseEbnewsListAdapter ebnewsAdapter = (BaseEbnewsListAdapter) getWrappedAdapter();
		// 若是加载更多数据则追加到原有数据的后面
		if (mLoadFlag == FLAG_LOAD_DATA_FOR_APPEND) {
			ebnewsAdapter.appendItems(list);
		} else if (mLoadFlag == FLAG_LOAD_DATA_FOR_REPLACE) {
			ebnewsAdapter.replaceAllItems(list);
			mLoadFlag = FLAG_LOAD_DATA_FOR_APPEND;
		}
	}

	@Override
	public long getItemId(int position) {
		// With 8 data rows, position 8 is the footer and gets MORE_ITEM_ID.
		if (position == getWrappedAdapter().getCount()) {
			return MORE_ITEM_ID;
		} else {
			DataListBean.ArticleEntry entry = (DataListBean.ArticleEntry) ((DataListItem) getItem(position)).getEntry();
			return entry.getId();
		}
	}

	@Override
	protected View createMoreView(ViewGroup pViewGroup) {
		// If the base class returns null, no holder or retry listener is attached.
		View view = super.createMoreView(pViewGroup);
		if (view != null) {
			ViewHolder holder = new ViewHolder();
			holder.mLoadingView = view.findViewById(R.id.loading_more);
			holder.mLoadingView.setBackgroundColor(Color.parseColor("#f6f6f6"));
			holder.mErrorView = view.findViewById(R.id.error_footer);
			holder.mErrorView.setBackgroundColor(Color.parseColor("#f6f6f6"));
			holder.mShowAllView = view.findViewById(R.id.show_all_footer);
			holder.mShowAllView.setBackgroundColor(Color.parseColor("#f6f6f6"));
			View footView = view.findViewById(R.id.retry_button);
			footView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mActivity.get().isNetConnected()) {
						setFlag(FLAG_LOAD_DATA_FOR_APPEND);
						// When the activity's flag is "0", retry first copies the temp flag into
						// it so the next request uses it; unlike loadData, it leaves mTimes alone.
						if (mActivity.get().getFlag().equals("0")) {
							mActivity.get().setFlag(
									mActivity.get().getTempFlag());
						}
						showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_LOADING);
					} else {
						showDialog(
								R.drawable.ico_kl,
								mContext.getString(R.string.unavailable_network),
								1);
					}
				}
			});
			// The holder is stored on the view so the fill and on* callbacks can find the footer
			// views.
			view.setTag(holder);
		}
		return view;
	}

	@Override
	protected void fillMoreView(View pMoreView) {
		// Only loading and error views are reset; show-all keeps its visibility.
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
		// Example: temp flag "3" and flag "0" leads to setmTimes(1) and flag "3" before fetching.
		// With temp flag "0", nothing changes. Either way a fetch follows, so this adapter never
		// shows "show all" itself.
		if (!mActivity.get().getTempFlag().equals("0") && mActivity.get().getFlag().equals("0")) {
			mActivity.get().setmTimes(1);
			mActivity.get().setFlag(mActivity.get().getTempFlag());
		}
		mActivity.get().loadHttpData();
	}

	@Override
	public void onFailToLoadData() {
		// Each on* callback leaves exactly one of the three footer views visible.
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
