/*
 * Adapter for the CollectActivity list. loadItems replaces the rows and empties the caller's
 * collection, while loadItems2 keeps it. setCheck sets one checked state on every row. The context
 * must be a CollectActivity.
 */
package com.lordenor.adapter;

import android.content.Context;

import com.lordenor.CollectActivity;
import com.lordenor.data.CollectItem;
import com.lordenor.data.IListItem;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

public class CollectAdapter extends BaseEbnewsListAdapter {

	private Context mContext;
	private ImageLoader mImageLoader;
	private WeakReference<CollectActivity> mActivity;

	public CollectAdapter(Context pContext, ImageLoader pImageLoader) {
		super(pContext, pImageLoader);
		mContext = pContext;
		mImageLoader = pImageLoader;
		mActivity = new WeakReference<CollectActivity>((CollectActivity) pContext);
	}

	public void loadItems(Collection mCollection) {
		replaceAllItems(mCollection);
	}

	public void loadItems2(Collection mCollection) {
		replaceAllItems2(mCollection);
	}

	/**
	 * Every row must be a CollectItem; the same isCheck value is written to each entry and the
	 * list is redrawn once.
	 */
	public void setCheck(List<IListItem> iconItem, boolean isCheck) {
		for (int i = 0; i < getCount(); i++) {
			CollectItem item = (CollectItem) getItem(i);
			item.getCollectEntry().isCheck = isCheck;
		}
		this.notifyDataSetChanged();
	}
}
