/*
 * Shows one event entry as a list row with an image, title, description, city and time.
 * createItemView inflates the layout and caches the child views in a ViewHolder tag, and
 * fillItemView reads that tag back to bind the fields. The entry must be an
 * EventListBean.ArticleEntry, because fillItemView casts it without any type check. Unlike the
 * article rows, there is no image preference and no comment count: the image is always bound and
 * the read state dims the title, city and time.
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
import com.lordenor.util.FileUtils;

public class EventListItem implements IListItem {
	
	private static final long serialVersionUID = 1L;
	private Context mContext;
	private Entry entry = null;
	
	public Context getContext() {
		return mContext;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	public Entry getEntry() {
		return entry;
	}

	public void setEntry(Entry entry) {
		this.entry = entry;
	}
	
	@Override
	public View createItemView(LayoutInflater pLayoutInflater, ViewGroup pViewGroup) {

		// attachToRoot is false, so the parent is used only for the layout parameters.
		View view = pLayoutInflater.inflate(R.layout.eventlist_item, pViewGroup, false);
		
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.eventlist_item_rel = (RelativeLayout) view.findViewById(R.id.eventlist_item_rel);
		viewHolder.eventlist_item_img = (ImageView) view.findViewById(R.id.eventlist_item_img);
		viewHolder.eventlist_item_title = (TextView) view.findViewById(R.id.eventlist_item_title);
		viewHolder.eventlist_item_des = (TextView) view.findViewById(R.id.eventlist_item_des);
		viewHolder.eventlist_item_area = (TextView) view.findViewById(R.id.eventlist_item_area);
		viewHolder.eventlist_item_time = (TextView) view.findViewById(R.id.eventlist_item_time);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void fillItemView(Context context, View pItemView, BaseEbnewsListAdapter.ImageLoader pImageLoader) {
		
		// The tag must be the ViewHolder from createItemView, or this cast fails.
		ViewHolder viewHolder = (ViewHolder) pItemView.getTag();
		// Any other entry type throws here, and a null entry fails at the first getter below.
		EventListBean.ArticleEntry articleEntry = (EventListBean.ArticleEntry) entry;
			
		// The icon URL is stored on the image view, and the same URL is passed to the loader.
		viewHolder.eventlist_item_img.setTag(articleEntry.getIcon());
		if (pImageLoader != null){
			pImageLoader.loadImage(articleEntry.getIcon(), viewHolder.eventlist_item_img, R.drawable.news_ebrun,
					R.drawable.news_ebrun);
		}else{
			viewHolder.eventlist_item_img.setImageResource(R.drawable.news_ebrun);
		}
		// Read state is keyed by the entry's channel id and id as strings. A read row greys the
		// title, city and time, while the description keeps its colour.
		boolean isRead = FileUtils.isReaded(String.valueOf(articleEntry.getChannelId()),String.valueOf(articleEntry.getId()));
		if(isRead){
			viewHolder.eventlist_item_title.setTextColor(Color.parseColor("#808080"));
			viewHolder.eventlist_item_area.setTextColor(Color.parseColor("#808080"));
			viewHolder.eventlist_item_time.setTextColor(Color.parseColor("#808080"));
		}else{
			viewHolder.eventlist_item_title.setTextColor(Color.parseColor("#1a1a1a"));
			viewHolder.eventlist_item_area.setTextColor(Color.parseColor("#1a1a1a"));
			viewHolder.eventlist_item_time.setTextColor(Color.parseColor("#1a1a1a"));
		}
		viewHolder.eventlist_item_title.setText(articleEntry.getTitle());
		viewHolder.eventlist_item_des.setText(articleEntry.getDescription());
		viewHolder.eventlist_item_area.setText(articleEntry.getCity());
		viewHolder.eventlist_item_time.setText(articleEntry.getTime());
	}

	
	/**
	 * Caches the row's child views so that rebinding skips findViewById.
	 */
	class ViewHolder{
		
		RelativeLayout eventlist_item_rel;
		ImageView eventlist_item_img;
		TextView eventlist_item_title;
		TextView eventlist_item_des;
		TextView eventlist_item_area;
		TextView eventlist_item_time;
	}
}
