/*
 * Wraps any ListAdapter and adds one footer row that drives paged loading. getCount includes the
 * footer only while mKeepOnAppending is true. getView builds the footer once with createMoreView
 * and fillMoreView and calls the subclass's loadData on every footer draw unless the footer is in
 * the show-all state. showFootMoreView moves the footer between states, sets whether the row is
 * counted, runs the matching subclass callback and notifies the list. Change events from the
 * wrapped adapter are forwarded, and showDialog shows a notice that a Timer task dismisses after a
 * given number of seconds.
 */
package com.lordenor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lordenor.R;
import com.lordenor.data.IListItem;
import com.lordenor.util.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wrap Android framework adapter to implement some kind of "pagination" to
 * ListViews.
 */
public abstract class MoreListAdapterWrapper extends BaseAdapter {

	/**
	 * 
	 * 加载更多的时候显示错误消息
	 */
	public static final int VIEW_FLAG_ERROR = 1;
	/**
	 * 在加载更多的时候显示加载中的图标
	 */
	public static final int VIEW_FLAG_LOADING = 2;
	/**
	 * 不显示加载更多
	 */
	public static final int VIEW_FLAG_NONE = 3;
	/**
	 * 第一次加载错误 提示信息为网络不可用
	 */
	public static final int VIEW_FLAG_FIRST_ERROR = 4;
	/**
	 * 第一次加载错误 提示信息为此栏目暂无数据
	 */
	public static final int VIEW_FLAG_FIRST_ERROR2 = 5;
	/**
	 * 显示为已经全部显示
	 */
	public static final int VIEW_FLAG_SHOWALL = 6;

	/** 加载更多的view */
	private View mMoreView = null;

	/** 方便多线程 */
	private AtomicBoolean mKeepOnAppending = new AtomicBoolean(true);

	/** 加载更多的XML布局文件 */
	private int mMoreResource = -1;

	/** 包装的adapter */
	private ListAdapter mWrapped = null;

	/***************************************************************************/
	// Footer variable
	/***************************************************************************/

	public int mFootMoreViewFlag = 0;
	/***************************************************************************/
	private boolean mIsClearList = false;
	/**
	 * Set only by the public constructor; used to inflate the footer and the notice, and
	 * createMoreView throws while it is null.
	 */
	protected Context mContext;

	/***************************************************************************/
	// Remind Dialog
	/***************************************************************************/
	private Dialog mDialog = null;
	/**
	 * Non-null only while a notice is pending; RemindTask cancels and clears it together with
	 * mDialog.
	 */
	private Timer mTimer = null;

	/**
	 * @param pWrapped ListAdapter
	 */
	private MoreListAdapterWrapper(ListAdapter pWrapped) {
		mWrapped = pWrapped;

		// Forwarding the wrapped adapter's events makes the list redraw whenever the wrapped items
		// change.
		pWrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public void setKeepOnAppending(boolean flag) {
		mKeepOnAppending.set(flag);
	}

	/**
	 * 
	 * 消息提醒
	 * 
	 * @param drawableId
	 * @param str
	 */
	public void showDialog(int drawableId, String str, int time) {
		// While a notice is still up, later calls are ignored, even ones with different text or
		// icon.
		if (mDialog == null) {

			View diaView = View.inflate(mContext, R.layout.dialog_item, null);
			mDialog = new Dialog(mContext, R.style.selectorDialog);
			ImageView dialog_img = (ImageView) diaView.findViewById(R.id.dialog_img);
			dialog_img.setImageResource(drawableId);
			TextView dialog_tv = (TextView) diaView.findViewById(R.id.dialog_tv);
			dialog_tv.setText(str);
			WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
			// Window alpha of 0.8 makes the notice slightly translucent.
			lp.alpha = 0.8f;
			mDialog.getWindow().setGravity(Gravity.CENTER);
			mDialog.getWindow().setAttributes(lp);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setContentView(diaView);
			mDialog.show();

			mTimer = new Timer();
			// time is in seconds, so a time of 1 schedules RemindTask after 1000 ms on the Timer's
			// own thread.
			mTimer.schedule(new RemindTask(), time * 1000);
		}
	}

	/**
	 * @param pWrapped ListAdapter
	 * @param pMoreResource 加载更多项目的Layout
	 */
	public MoreListAdapterWrapper(ListAdapter pWrapped, int pMoreResource, Context pContext) {
		// Chains to the private constructor so the observer is registered before the context and
		// footer layout are stored.
		this(pWrapped);

		mContext = pContext;
		mMoreResource = pMoreResource;
	}

	public Object getItem(int position) {
		return mWrapped.getItem(position);
	}

	/**
	 * @see ListAdapter#getCount()
	 */
	public int getCount() {
		/*
		 * 只有当结束标志没有设置时，才可以“+1”. 这样就保证了 moreview 在 listview 的最后。
		 */                               
		return mKeepOnAppending.get() ? mWrapped.getCount() + 1
				: mWrapped.getCount(); 
	}

	@Override
	public int getViewTypeCount() {
		// 特殊的more项目的view类型
		return mWrapped.getViewTypeCount() + 1;
	}

	/**
	 * IGNORE_ITEM_VIEW_TYPE keeps ListView from recycling the footer view as a data row or the
	 * other way round.
	 */
	@Override
	public int getItemViewType(int position) {
		// 如果是more项目，忽略其View类型
		return position == mWrapped.getCount() ? IGNORE_ITEM_VIEW_TYPE
				: mWrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// 保持和包裹的adapter一致
		return mWrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mWrapped.isEnabled(position);
	}

	@SuppressWarnings("rawtypes")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A pending clear() takes effect here, on the next row draw, through a cast to
		// BaseListAdapter.
		if (mIsClearList) {
			((BaseListAdapter) mWrapped).clearItems();
			mIsClearList = false;
		}
		// The footer is served only at the position just past the wrapped items, and only while
		// appending is on.
		if (position == mWrapped.getCount() && mKeepOnAppending.get()) {
			Logger.d("moreview position:" + position);
			// Built once and reused; VIEW_FLAG_NONE nulls it, so a later footer request builds and
			// fills a fresh one.
			if (mMoreView == null) {
				mMoreView = createMoreView(parent);
				fillMoreView(mMoreView);
			}

			// Each footer draw outside the show-all state calls loadData, which is how reaching
			// the end of the list asks for the next page.
			if (mFootMoreViewFlag != MoreListAdapterWrapper.VIEW_FLAG_SHOWALL) {
				loadData();

			}

			return mMoreView;
		} else {
			return mWrapped.getView(position, convertView, parent);
		}
	}

	public abstract void loadData();

	public abstract void onLoadingToLoadData();

	public abstract void onFailToLoadData();

	/**
	 * 已经全部显示
	 */
	public abstract void onShowAllData();

	/**
	 * The default footer is inflated from mMoreResource without attaching it to the parent, as
	 * adapter rows require.
	 */
	protected View createMoreView(ViewGroup pViewGroup) {
		if (mContext != null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			return inflater.inflate(mMoreResource, pViewGroup, false);
		}

		throw new RuntimeException("You must either override createMoreView() "
				+ "or supply a more View resource via the constructor");
	}

	protected void fillMoreView(View pMoreView) {
	}

	@Override
	public long getItemId(int position) {
		return mWrapped.getItemId(position);
	}

	protected ListAdapter getWrappedAdapter() {
		return mWrapped;
	}

	/**
	 * @return more view
	 */
	public View getMoreView() {
		return mMoreView;
	}


	public int getFootMoreViewFlag() {
		return mFootMoreViewFlag;
	}

	public void setFootMoreViewFlag(int flag) {
		mFootMoreViewFlag = flag;
	}
	/**
	 * 显示Footer的状态
	 */
	public void showFootMoreView(int viewFlag) {
		// Each case records the state and decides whether getCount includes the footer; error,
		// loading and show-all also run a subclass callback, which needs mMoreView.
		switch (viewFlag) {
		case MoreListAdapterWrapper.VIEW_FLAG_ERROR:
			mFootMoreViewFlag = MoreListAdapterWrapper.VIEW_FLAG_ERROR;
			mKeepOnAppending.set(true);
			onFailToLoadData();
			break;

		case MoreListAdapterWrapper.VIEW_FLAG_LOADING:
			mFootMoreViewFlag = MoreListAdapterWrapper.VIEW_FLAG_LOADING;
			mKeepOnAppending.set(true);
			onLoadingToLoadData();
			break;

		// NONE removes the footer row from the count and drops the cached view.
		case MoreListAdapterWrapper.VIEW_FLAG_NONE:
			mFootMoreViewFlag = MoreListAdapterWrapper.VIEW_FLAG_NONE;
			mKeepOnAppending.set(false);
			mMoreView = null;
			break;

		// FIRST_ERROR keeps the row but runs no callback, so the panes keep their last visibility.
		case MoreListAdapterWrapper.VIEW_FLAG_FIRST_ERROR:
			mFootMoreViewFlag = MoreListAdapterWrapper.VIEW_FLAG_FIRST_ERROR;
			mKeepOnAppending.set(true);
			break;
		// FIRST_ERROR2 removes the row from the count but keeps the cached view for reuse.
		case MoreListAdapterWrapper.VIEW_FLAG_FIRST_ERROR2:
			mFootMoreViewFlag = MoreListAdapterWrapper.VIEW_FLAG_FIRST_ERROR2;
			mKeepOnAppending.set(false);
			break;
		// SHOWALL keeps the row, and getView stops calling loadData while this state holds.
		case MoreListAdapterWrapper.VIEW_FLAG_SHOWALL:
			mFootMoreViewFlag = MoreListAdapterWrapper.VIEW_FLAG_SHOWALL;
			mKeepOnAppending.set(true);
			onShowAllData();

			break;
		default:
			break;
		}
		// Runs for every flag, including unknown ones that change nothing else.
		notifyDataSetChanged();
	}

	/**
	 * 清理列表项数据
	 */
	public void clear() {
		// Only marks the list; the wrapped items are cleared on the next getView call.
		mIsClearList = true;
	}

	public abstract void loadItems(List<IListItem> list);

	/**
	 * 消息提醒定时器线程
	 */
	class RemindTask extends TimerTask {
		@Override
		public void run() {
			// Nulling both fields lets showDialog show a new notice once this one is gone.
			if (mDialog != null) {
				mDialog.cancel();
				mDialog = null;
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
	}
}
