/*
 * Adapts the job listing to footer-driven paging through MoreListAdapterWrapper and the owning
 * RecruitmentListActivity. Each time the footer row is drawn outside the show-all state, loadData
 * may restore the activity's flag and then starts an HTTP fetch. A fetched page goes through
 * loadItems, which appends it or, once after a replace flag, swaps in the whole list. Footer panes
 * are found once, kept in a ViewHolder tagged on the view, and toggled by the on...Data callbacks.
 * Retry requires a network connection and resumes loading.
 */
package com.lordenor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.lordenor.R;
import com.lordenor.RecruitmentListActivity;
import com.lordenor.data.IListItem;
import com.lordenor.data.RecruitmentListBean;
import com.lordenor.data.RecruitmentListItem;
import com.lordenor.util.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 个例化Adapter.
 *
 */
public class RecruitmentListAdapter extends MoreListAdapterWrapper {

	/** 传递给loadData()方法的flag-用于追加数据 */
	public static final int FLAG_LOAD_DATA_FOR_APPEND = 0;

	/** 传递给loadData()方法的flag-用于更新数据 */
	public static final int FLAG_LOAD_DATA_FOR_REPLACE = 1;

	/** 加载更多List item的ID. (负数以避免与真实数据冲突) */
	public static final long MORE_ITEM_ID = -1;

	/** 更改list view的flag */
	private int mLoadFlag = FLAG_LOAD_DATA_FOR_APPEND;
	/**
	 * Weak reference to the owning activity, dereferenced with get() each time it is used.
	 */
	private WeakReference<RecruitmentListActivity> mActivity;

	/**
	 * 构造器.
	 * @param pWrapped ListAdapter
	 * @param pMoreResource 加载更多的布局ID
	 */
	public RecruitmentListAdapter(BaseEbnewsListAdapter pWrapped, int pMoreResource) {
		super(pWrapped, pMoreResource, pWrapped.getContext());
		// The wrapped adapter's context must be a RecruitmentListActivity, or this cast throws.
		mActivity = new WeakReference<RecruitmentListActivity>((RecruitmentListActivity) pWrapped.getContext());
	}

	@Override
	public void loadItems(List<IListItem> list) {
		// Safe cast because the constructor only accepts a BaseEbnewsListAdapter.
		BaseEbnewsListAdapter ebnewsAdapter = (BaseEbnewsListAdapter) getWrappedAdapter();

		if( mLoadFlag == FLAG_LOAD_DATA_FOR_APPEND ) {
			ebnewsAdapter.appendItems(list);
		}
		else if( mLoadFlag == FLAG_LOAD_DATA_FOR_REPLACE ){
			ebnewsAdapter.replaceAllItems(list);
			// Replace applies to one load only; the flag returns to append afterwards.
			mLoadFlag = FLAG_LOAD_DATA_FOR_APPEND;
		}
	}

	@Override
	public long getItemId(int position) {
		// With paging on and 20 wrapped items, position 20 is the footer row and returns
		// MORE_ITEM_ID instead of a job id.
		if (position == getWrappedAdapter().getCount()) { 
			// 支持moreview显示
			return MORE_ITEM_ID;
		}

		// 返回id
		RecruitmentListItem item = (RecruitmentListItem)getItem(position);
		// Every item must wrap a JobEntry; its id is the row id, and another entry type fails this
		// cast.
		RecruitmentListBean.JobEntry job = (RecruitmentListBean.JobEntry)item.getEntry();
		return job.getId(); 
	}

	@Override
	protected View createMoreView(ViewGroup pViewGroup) {
		View view = super.createMoreView(pViewGroup);

		if( view != null ) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mLoadingView = view.findViewById(R.id.loading_more);
			viewHolder.mLoadingView.setBackgroundColor(Color.parseColor("#f6f6f6"));
			viewHolder.mErrorView = view.findViewById(R.id.error_footer);
			viewHolder.mErrorView.setBackgroundColor(Color.parseColor("#f6f6f6"));
			viewHolder.mShowAllView = view.findViewById(R.id.show_all_footer);
			// All three panes get the same background colour.
			viewHolder.mShowAllView.setBackgroundColor(Color.parseColor("#f6f6f6"));

			// 为Retry button绑定事件
			view.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a connection, loading is not restarted and a one-second notice
					// appears.
					if (mActivity.get().isNetConnected()) {
						setFlag(FLAG_LOAD_DATA_FOR_APPEND);
						// A flag of "0" is swapped for the saved temp flag before loading resumes.
						if (mActivity.get().getFlag().equals("0")) {
							mActivity.get().setFlag(mActivity.get().getTempFlag());
						}
						// Sets the loading pane and notifies the list; the next footer draw calls
						// loadData.
						showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_LOADING);
					} else {
						showDialog(R.drawable.ico_kl, mContext.getString(R.string.unavailable_network), 1);
					}
				}
			});

			// The callbacks read the panes back from this tag.
			view.setTag(viewHolder);
		}

		return view;
	}

	@Override
	protected void fillMoreView(View pMoreView) {
		// Runs once after createMoreView, so a new footer opens in the loading state.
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

		// Before each fetch, when the activity's flag is "0" but its temp flag is not, the temp
		// flag is restored and setmTimes(1) is called; otherwise the fetch uses the current
		// values.
		if (!mActivity.get().getTempFlag().equals("0") && mActivity.get().getFlag().equals("0")) {
			mActivity.get().setmTimes(1);
			mActivity.get().setFlag(mActivity.get().getTempFlag());
		}
		mActivity.get().loadHttpData();
	}

	@Override
	public void onFailToLoadData() {
		// The footer must exist: getMoreView is null before getView first builds it and after
		// showFootMoreView(VIEW_FLAG_NONE).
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
		// Only the show-all pane stays visible, and the wrapper no longer calls loadData on footer
		// draws while in this state.
		ViewHolder viewHolder = (ViewHolder) getMoreView().getTag();
		viewHolder.mLoadingView.setVisibility(View.GONE);
		viewHolder.mErrorView.setVisibility(View.GONE);
		viewHolder.mShowAllView.setVisibility(View.VISIBLE);

	}

}
