/*
 * Adapts a search result list so that a wrapped list adapter supplies the result rows while the
 * wrapper base class adds a footer row for loading more. Fetching is handed to the owning
 * SearchActivity, and items passed to loadItems are appended, or, once after
 * setFlag(FLAG_LOAD_DATA_FOR_REPLACE), replace the whole list. The footer's loading, error and
 * show-all views are cached in a ViewHolder tagged on the footer in createMoreView, and each
 * load-state callback makes exactly one of them visible. A retry button in the footer restarts
 * loading in append mode when the activity reports a network connection.
 */
package com.lordenor.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.lordenor.R;
import com.lordenor.SearchActivity;
import com.lordenor.data.IListItem;
import com.lordenor.data.SearchEntry;
import com.lordenor.data.SearchItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchAdapter extends MoreListAdapterWrapper {
	public static final long MORE_ITEM_ID = -1;//底部更多的Item ID。
	public static final int FLAG_LOAD_DATA_FOR_APPEND = 0;//异步加载数据的方式是append数据。
	public static final int FLAG_LOAD_DATA_FOR_REPLACE = 1;//异步加载数据的方式是replace原有的数据。
	
	/**
	 * Held weakly so the adapter does not keep the activity reachable; it is dereferenced on retry
	 * clicks and in loadData.
	 */
	private WeakReference<SearchActivity> mActivity;
	/**
	 * Starts as append; a replace request is used up by the next loadItems call.
	 */
	private int mLoadFlag = FLAG_LOAD_DATA_FOR_APPEND;
	/**
	 * 初始化
	 * @param wrapped 要包装的实例。
	 * @param moreResource 底部更多的布局资源ID。
	 */
	public SearchAdapter(BaseEbnewsListAdapter wrapped, int moreResource) {
		super(wrapped, moreResource,wrapped.getContext());
		// The wrapped adapter's context must be a SearchActivity, or this cast throws
		// ClassCastException.
		mActivity = new WeakReference<SearchActivity>((SearchActivity) wrapped.getContext());
	}

	@Override
	public void loadItems(List<IListItem> items) {
		BaseEbnewsListAdapter ebnewsAdapter = (BaseEbnewsListAdapter) getWrappedAdapter();
		// Any flag value other than the two constants leaves the list untouched.
		if(mLoadFlag == FLAG_LOAD_DATA_FOR_APPEND){
			ebnewsAdapter.appendItems(items);
		}else if(mLoadFlag == FLAG_LOAD_DATA_FOR_REPLACE){
			ebnewsAdapter.replaceAllItems(items);
			mLoadFlag = FLAG_LOAD_DATA_FOR_APPEND;//执行完replace后，重置flag标志不让下次再执行replace操作。
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The footer row sits just past the last wrapped row, so with 10 results position 10 is
		// the footer and gets MORE_ITEM_ID (-1) instead of an entry ID.
		if (position == getWrappedAdapter().getCount()) {
			return MORE_ITEM_ID;
		}
		// Every other position is expected to hold a SearchItem, and its entry's ID becomes the
		// row ID.
		final SearchItem item = (SearchItem) getItem(position);
		final SearchEntry entry = item.getEntry();
		return entry.getId();
	}
	
	@Override
	protected View createMoreView(ViewGroup parent) {
		// When the base class returns null, no holder or retry listener is set up.
		View v = super.createMoreView(parent);
		if( v != null ) {
			ViewHolder holder = new ViewHolder();
			holder.mLoadingView = v.findViewById(R.id.loading_more);
			holder.mErrorView = v.findViewById(R.id.error_footer);
			holder.mShowAllView = v.findViewById(R.id.show_all_footer);
			View view = v.findViewById(R.id.retry_button);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry forces append mode so a retried page adds to the existing results
					// rather than replacing them.
					if(mActivity.get().isNetConnected()){
						setFlag(FLAG_LOAD_DATA_FOR_APPEND);
						showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_LOADING);
					}else{
						// Without a connection a dialog reports the unavailable network and the
						// footer stays in its error state.
						showDialog(R.drawable.ico_kl, mContext.getString(R.string.unavailable_network), 1);
					}
				}
			});
			// fillMoreView and the three load-state callbacks read this tag back, so they depend
			// on the footer having been created here.
			v.setTag(holder);
		}
		return v;
	}

	@Override
	protected void fillMoreView(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// A reused footer is reset to loading; the show-all view's visibility is left as it was.
		holder.mLoadingView.setVisibility(View.VISIBLE);
		holder.mErrorView.setVisibility(View.GONE);
	}
	
	/**
	 * 设置加载数据的方式，以便决定执行时是append数据还是replace原有的数据。
	 * @see #FLAG_LOAD_DATA_FOR_APPEND
	 * @see #FLAG_LOAD_DATA_FOR_REPLACE
	 * @param flag 加载数据的方式。
	 */
	public void setFlag(int flag){
		mLoadFlag = flag;
	}
	
	@Override
	public void loadData() {
		mActivity.get().loadHttpData();
	}

	@Override
	public void onFailToLoadData() {
		// Loading failed: only the error view, which holds the retry button, is shown.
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
		// All results are loaded: the footer shows only the show-all view.
		ViewHolder holder = (ViewHolder) getMoreView().getTag();
		holder.mLoadingView.setVisibility(View.GONE);
		holder.mErrorView.setVisibility(View.GONE);
		holder.mShowAllView.setVisibility(View.VISIBLE);
	}
}
