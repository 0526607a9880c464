/*
 * Renders a search result row with a title and a publish time formatted by
 * DateUtils.getCustomDateType2 against the current clock. createItemView caches both text views in
 * a ViewHolder tag that fillItemView reads back.
 */
package com.lordenor.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordenor.R;
import com.lordenor.adapter.BaseEbnewsListAdapter;
import com.lordenor.util.DateUtils;

public class SearchItem implements IListItem {

	private static final long serialVersionUID = 1L;
	private SearchEntry mEntry = null;
	private Context mContext;

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	public SearchEntry getEntry() {
		return mEntry;
	}

	public void setEntry(SearchEntry mEntry) {
		this.mEntry = mEntry;
	}

	@Override
	public View createItemView(final LayoutInflater pLayoutInflater, final ViewGroup pViewGroup) {
		View view = pLayoutInflater.inflate(R.layout.search_item, pViewGroup,
				false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.searchItem_title = (TextView) view
				.findViewById(R.id.subhome_item_title);
		viewHolder.searchItem_pubtime = (TextView) view
				.findViewById(R.id.subhome_item_pubtime);
		view.setTag(viewHolder);
		return view;
	}

	class ViewHolder {
		TextView searchItem_title;
		TextView searchItem_pubtime;
	}

	@Override
	public void fillItemView(Context context, View pItemView,
			BaseEbnewsListAdapter.ImageLoader pImageLoader) {
		// setEntry must run first, because mEntry is read without a null check; the context and
		// image loader arguments are not used.
		ViewHolder viewHolder = (ViewHolder) pItemView.getTag();
		viewHolder.searchItem_title.setText(mEntry.getTitle());
		String pubtime = DateUtils.getCustomDateType2(mEntry.getPubtime(),System.currentTimeMillis());
		viewHolder.searchItem_pubtime.setText(pubtime);	
	}

}
