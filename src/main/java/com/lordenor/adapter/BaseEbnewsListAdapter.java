/*
 * Lists IListItem rows, each creating and filling its own view, so one adapter can show different
 * row kinds. Image loading is delegated to the ImageLoader given at construction and passed to
 * every item when it is filled.
 */
package com.lordenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lordenor.data.IListItem;

public class BaseEbnewsListAdapter extends BaseListAdapter<IListItem> {

	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;

	public BaseEbnewsListAdapter(Context pContext, ImageLoader pImageLoader) {
		super(pContext);
		mLayoutInflater = LayoutInflater.from(pContext);
		mImageLoader = pImageLoader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IListItem item = getItem(position);
		if (item == null) {
			// A null entry is drawn as a hidden, zero-height view rather than skipped, so
			// positions still line up with the list.
			return getUnshowView(convertView);
		}
		if (convertView == null) {
			convertView = item.createItemView(mLayoutInflater, parent);
		}
		// A recycled view is reused as is and rebound here, so fillItemView must set every field
		// it shows.
		item.fillItemView(mContext, convertView, mImageLoader);
		return convertView;
	}

	/**
	 * Supplied by the caller. Each method takes drawable ids for the loading and error states; the
	 * zoom variant also receives a FrameLayout.
	 */
	public interface ImageLoader {

		public void loadImage(String imageUrl, ImageView imageView,
				int pLoadingDrawableId, int pErrorDrawableId);

		public void loadZoomImage(String imageUrl, ImageView imageView,
				int pLoadingDrawableId, int pErrorDrawableId,
				FrameLayout frameLayout);

		public void loadCircleImageView(String imageUrl, ImageView imageView,
				int pLoadingDrawableId, int pErrorDrawableId);
	}

	public Context getContext() {
		return mContext;
	}
}
