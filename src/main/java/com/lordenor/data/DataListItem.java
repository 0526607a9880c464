/*
 * Shows one DataListBean.ArticleEntry as a list row, with an icon, title, publication time and
 * comment count. createItemView caches the child views in a ViewHolder tag, which fillItemView
 * reads back when binding. The image container is always shown, with no display preference
 * checked. The read state is keyed by the entry's own channel id, so the row needs no channel id
 * or context set from outside. Entries of any other type are skipped, and a recycled view keeps
 * whatever it last showed.
 */
package com.lordenor.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.R;
import com.lordenor.adapter.BaseEbnewsListAdapter;
import com.lordenor.util.DateUtils;
import com.lordenor.util.FileUtils;

public class DataListItem implements IListItem
{
	private static final long serialVersionUID = 1L;
	private Context mContext;
	private Entry mEntry = null;

	/**
	 * Caches the row's child views so that rebinding a recycled row avoids further findViewById
	 * calls.
	 */
	class ViewHolder
	{
		RelativeLayout channellist_img_rel;
		TextView title;
		ImageView icon;
		TextView pubtime;
		TextView commentCount;
	}

	public DataListItem()
	{
	}

	public Context getContext()
	{
		return mContext;
	}

	public void setContext(Context mContext)
	{
		this.mContext = mContext;
	}

	public Entry getEntry()
	{
		return mEntry;
	}

	public void setEntry(Entry mEntry)
	{
		this.mEntry = mEntry;
	}

	@Override
	public View createItemView(LayoutInflater pLayoutInflater, ViewGroup pViewGroup)
	{
		// attachToRoot is false: the parent only supplies the layout parameters, and the list
		// attaches the view itself.
		View view = pLayoutInflater.inflate(R.layout.datalist_item, pViewGroup, false);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.channellist_img_rel = (RelativeLayout) view.findViewById(R.id.channellist_item_rel);
		viewHolder.icon = (ImageView) viewHolder.channellist_img_rel.findViewById(R.id.channellist_item_img);
		viewHolder.title = (TextView) view.findViewById(R.id.channellist_item_title);
		viewHolder.pubtime = (TextView) view.findViewById(R.id.channellist_item_pubtime);
		viewHolder.commentCount = (TextView) view.findViewById(R.id.channellist_item_commentnum);
		view.setTag(viewHolder);
		return view;
	}
	
	@Override
	public void fillItemView(Context context, View pItemView, BaseEbnewsListAdapter.ImageLoader pImageLoader)
	{
		// The tag must be the ViewHolder set in createItemView, or this cast fails.
		ViewHolder viewHolder = (ViewHolder) pItemView.getTag();
		if (mEntry instanceof DataListBean.ArticleEntry)
		{
			DataListBean.ArticleEntry mArticleEntry = (DataListBean.ArticleEntry) mEntry;
			// Visibility is set on every bind, so the image container is visible even on a
			// recycled row.
			viewHolder.channellist_img_rel.setVisibility(View.VISIBLE);
			viewHolder.icon.setTag(mArticleEntry.getIcon());
			if (pImageLoader != null){
				pImageLoader.loadImage(mArticleEntry.getIcon(), viewHolder.icon, R.drawable.news_ebrun,
						R.drawable.news_ebrun);
			}else{
				// With no loader, only the placeholder drawable is shown.
				viewHolder.icon.setImageResource(R.drawable.news_ebrun);
			}
			// The entry's channel id and id are both turned into strings for the lookup, and a
			// read title is drawn in the lighter grey.
			boolean isRead = FileUtils.isReaded(String.valueOf(mArticleEntry.getChannelId()),String.valueOf(mArticleEntry.getId()));
			if(isRead){
				viewHolder.title.setTextColor(Color.parseColor("#808080"));
			}else{
				viewHolder.title.setTextColor(Color.parseColor("#1a1a1a"));
			}
			viewHolder.title.setText(mArticleEntry.getTitle());
			// The time is formatted against the current clock, so the same entry can read
			// differently on a later bind.
			String pubtime = DateUtils.getCustomDateType2(mArticleEntry.getPubtime(), System.currentTimeMillis());
			viewHolder.pubtime.setText(pubtime);

			// Only a count of exactly zero hides the label. A count of 12 shows 12 followed by the
			// suffix.
			if (mArticleEntry.getCommentCount() == 0)
			{
				viewHolder.commentCount.setVisibility(View.GONE);
			} else
			{
				viewHolder.commentCount.setVisibility(View.VISIBLE);
				viewHolder.commentCount.setText(mArticleEntry.getCommentCount() + "评");
			}
		}
	}

}
