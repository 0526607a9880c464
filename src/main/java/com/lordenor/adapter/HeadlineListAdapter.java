/*
 * Adapts the headline list, which mixes article and topic entries, to footer-driven paging through
 * MoreListAdapterWrapper and the owning HeadlineListActivity. Drawing the footer row makes
 * loadData ask the activity for an HTTP fetch. A fetched page goes through loadItems, which
 * appends it or, once after a replace flag, swaps in the whole list. A ViewHolder tagged on the
 * footer holds the loading, error and show-all panes that the callbacks toggle. The retry button
 * restores the activity's fkid when it is "0" and switches the footer back to loading.
 */
package com.lordenor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lordenor.HeadlineListActivity;
import com.lordenor.R;
import com.lordenor.data.Entry;
import com.lordenor.data.HeadlineListBean;
import com.lordenor.data.HeadlineListItem;
import com.lordenor.data.IListItem;
import com.lordenor.util.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 个例化Adapter.
 *
 */
public class HeadlineListAdapter extends MoreListAdapterWrapper {

	/** 传递给loadData()方法的flag-用于追加数据 */
	public static final int FLAG_LOAD_DATA_FOR_APPEND = 0;

	/** 传递给loadData()方法的flag-用于更新数据 */
	public static final int FLAG_LOAD_DATA_FOR_REPLACE = 1;

	/** 加载更多List item的ID. (负数以避免与真实数据冲突) */
	public static final long MORE_ITEM_ID = -1;

	/** 更改list view的flag */
	private int mLoadFlag = FLAG_LOAD_DATA_FOR_APPEND;
	/**
	 * Dereferenced with get() at every use; the reference does not keep the activity alive.
	 */
	private WeakReference<HeadlineListActivity> mActivity;

	/**
	 * 构造器.
	 * @param pWrapped ListAdapter
	 * @param pMoreResource 加载更多的布局ID
	 */
	public HeadlineListAdapter(BaseEbnewsListAdapter pWrapped, int pMoreResource) {
		super(pWrapped, pMoreResource, pWrapped.getContext());
		// The wrapped adapter's context must be a HeadlineListActivity, or this cast throws.
		mActivity = new WeakReference<HeadlineListActivity>((HeadlineListActivity) pWrapped.getContext());
	}

	@Override
	public void loadItems(List<IListItem> list) {
		BaseEbnewsListAdapter ebnewsAdapter = (BaseEbnewsListAdapter) getWrappedAdapter();

		// APPEND is the default and the state after any replace, so most loads add to the end.
		if( mLoadFlag == FLAG_LOAD_DATA_FOR_APPEND ) {
			ebnewsAdapter.appendItems(list);
		}
		else if( mLoadFlag == FLAG_LOAD_DATA_FOR_REPLACE ){
			ebnewsAdapter.replaceAllItems(list);
			// Reset right after replacing, so only the next page after
			// setFlag(FLAG_LOAD_DATA_FOR_REPLACE) replaces.
			mLoadFlag = FLAG_LOAD_DATA_FOR_APPEND;
		}
	}

	@Override
	public long getItemId(int position) {
		// With paging on and 5 wrapped items, the list has 6 rows, and position 5 is the footer,
		// which gets MORE_ITEM_ID.
		if (position == getWrappedAdapter().getCount()) { 
			// 支持moreview显示
			return MORE_ITEM_ID;
		}

		// 返回id
		HeadlineListItem item = (HeadlineListItem)getItem(position);

		Entry entry = item.getEntry();
		// Row ids come from whichever entry type the item holds: articles and topics use their own
		// ids.
		if (entry instanceof HeadlineListBean.ArticleEntry) {
			HeadlineListBean.ArticleEntry article = (HeadlineListBean.ArticleEntry)entry;
			return article.getId(); 
		} else if (entry instanceof HeadlineListBean.TopicEntry) {
			HeadlineListBean.TopicEntry topic = (HeadlineListBean.TopicEntry)entry;
			return topic.getId(); 
		} else {
			// Any other entry type gets id 0, so such rows share one id.
			return 0;
		}	
	}

	@Override
	protected View createMoreView(ViewGroup pViewGroup) {
		View view = super.createMoreView(pViewGroup);

		if( view != null ) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mLoadingView = view.findViewById(R.id.loading_more);
			viewHolder.mErrorView = view.findViewById(R.id.error_footer);
			viewHolder.mShowAllView = view.findViewById(R.id.show_all_footer);

			// 为Retry button绑定事件
			view.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a connection the footer stays as it is and a one-second notice
					// appears instead.
					if (mActivity.get().isNetConnected()) {
						setFlag(FLAG_LOAD_DATA_FOR_APPEND);
						// An fkid of "0" is replaced by the activity's saved temp fkid before
						// loading resumes.
						if (mActivity.get().getFkid().equals("0")) {
							mActivity.get().setFkid(mActivity.get().getTempFkid());
						}
						// Footer goes to loading and the list is notified; the next draw of the
						// footer row calls loadData.
						showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_LOADING);
					} else {
						showDialog(R.drawable.ico_kl, mContext.getString(R.string.unavailable_network), 1);
					}
				}
			});

			// The callbacks find the panes through this tag instead of searching the view again.
			view.setTag(viewHolder);
		}

		return view;
	}

	@Override
	protected void fillMoreView(View pMoreView) {
		// Only the loading and error panes are set here; the show-all pane keeps its layout
		// visibility until a callback sets it.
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
		Logger.d("HeadlineListAdapter::loadData()");

		// Reached from the wrapper's getView whenever the footer row is drawn outside the show-all
		// state.
		mActivity.get().loadHttpData();
	}

	@Override
	public void onFailToLoadData() {
		// getMoreView is null until getView builds the footer and again after VIEW_FLAG_NONE, so
		// this needs the footer to exist.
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
