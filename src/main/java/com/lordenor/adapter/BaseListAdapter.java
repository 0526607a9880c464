/*
 * Generic list adapter over a single backing List. Each mutator changes the list and calls
 * notifyDataSetChanged, except setList. appendItems and replaceAllItems empty the caller's
 * collection after copying it, while replaceAllItems2 leaves it intact. Item ids are the
 * positions.
 */
package com.lordenor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext = null;
	private List<T> mList = null;

	public BaseListAdapter(Context pContext) {
		this.mContext = pContext;
		this.mList = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	public List<T> getList() {
		return mList;
	}

	/**
	 * Swaps in the caller's list without copying or notifying, so later changes to that list show
	 * through.
	 */
	public void setList(List<T> mList) {
		this.mList = mList;
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 创建不显示的空view
	 */
	protected View getUnshowView(View pView) {
		// Create a View that is not show with 0 height.
		if (pView == null) {
			// Only created when there is no recycled view; a recycled one is hidden and reused.
			pView = new View(mContext);
		}
		pView.setVisibility(View.GONE);
		return pView;
	}

	/**
	 * 追加若干条数据
	 */
	public void appendItems(Collection<T> pCollection) {
		if (pCollection != null) {
			mList.addAll(pCollection);
			// The caller's collection is emptied, so it can't be reused after this call.
			pCollection.clear();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 清空之前的新闻，重新加载新闻
	 */
	public void replaceAllItems(Collection<T> pCollection) {
		if (pCollection != null) {
			mList.clear();
			mList.addAll(pCollection);
			// Clearing happens after addAll has copied the elements, so the adapter keeps them.
			pCollection.clear();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 替换所有数据，但不清空传入的集合
	 */
	public void replaceAllItems2(Collection<T> pCollection) {
		if (pCollection != null) {
			mList.clear();
			mList.addAll(pCollection);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 移除指定位置的item
	 */
	public void removeItem(int position) {
		// Negative positions are ignored; a position at or past the size throws
		// IndexOutOfBoundsException.
		if (position >= 0) {
			mList.remove(position);
			this.notifyDataSetChanged();
		}
	}

	public void removeItem(T object) {
		if (object != null) {
			mList.remove(object);
			this.notifyDataSetChanged();
		}
	}

	public void addItem(T object) {
		if (object != null) {
			mList.add(object);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 移除若干条数据
	 */
	public void removeItems(Collection<T> pCollection) {
		if (pCollection != null) {
			if (pCollection.size() > 0) {
				for (T pt : pCollection) {
					// remove(Object) removes only the first equal element, so a value listed twice
					// in the adapter keeps its second copy.
					mList.remove(pt);
				}
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 清空数据源中的所有数据
	 */
	public void clearItems() {
		if (mList.size() > 0) {
			mList.clear();
		}
		this.notifyDataSetChanged();
	}
}
