/*
 * Shows one article as a row in a list. createItemView inflates the row layout and stores its
 * child views in a ViewHolder set as the view's tag, and fillItemView later reads that tag back to
 * bind the icon, title, publication time and comment count. fillItemView only binds when the entry
 * is an ArticleListBean.ArticleEntry, so a row holding any other entry type keeps whatever a
 * recycled view last showed. setContext must be called before fillItemView, because the image
 * preference is read from mContext rather than from the context argument, and setChannelId
 * supplies the channel half of the read-state lookup.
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

public class ArticleListItem implements IListItem
{
	private static final long serialVersionUID = 1L;
	private Context mContext;
	private Entry entry = null;
	private String mChannelId;

	/**
	 * Holds the row's child views so that binding a recycled row does not have to call
	 * findViewById again.
	 */
	class ViewHolder
	{
		RelativeLayout channellist_img_rel;
		TextView title;
		ImageView icon;
		TextView pubtime;
		TextView commentCount;
	}

	public ArticleListItem()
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
		return entry;
	}

	public String getChannelId() {
		return mChannelId;
	}

	public void setChannelId(String channelId) {
		this.mChannelId = channelId;
	}

	public void setEntry(Entry entry)
	{
		this.entry = entry;
	}

	@Override
	public View createItemView(LayoutInflater pLayoutInflater, ViewGroup pViewGroup)
	{
		// attachToRoot is false: the parent is passed only so that the layout parameters resolve,
		// and the list adds the view to itself.
		View view = pLayoutInflater.inflate(R.layout.articlelist_item, pViewGroup, false);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.channellist_img_rel = (RelativeLayout) view.findViewById(R.id.channellist_item_rel);
		// The icon is looked up inside the image container, not the whole row, so it must be a
		// child of that container in the layout.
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
		// The tag must be the ViewHolder set in createItemView; a view inflated anywhere else
		// fails this cast.
		ViewHolder viewHolder = (ViewHolder) pItemView.getTag();
		if (entry instanceof ArticleListBean.ArticleEntry)
		{
			ArticleListBean.ArticleEntry mArticleEntry = (ArticleListBean.ArticleEntry) entry;
			// The default is "true", so images are shown unless the stored value is some other
			// string.
			String read_mode = mContext.getSharedPreferences("read_mode", Context.MODE_PRIVATE).getString("read_mode_img", "true");
			if(read_mode.equals("true")){
				viewHolder.channellist_img_rel.setVisibility(View.VISIBLE);
				viewHolder.icon.setTag(mArticleEntry.getIcon());
				if (pImageLoader != null){
					pImageLoader.loadImage(mArticleEntry.getIcon(), viewHolder.icon, R.drawable.news_ebrun,
							R.drawable.news_ebrun);
				}else{
					// With no loader, the placeholder drawable is shown and the icon URL is never
					// fetched.
					viewHolder.icon.setImageResource(R.drawable.news_ebrun);
				}
			}else{
				viewHolder.channellist_img_rel.setVisibility(View.GONE);
			}
			// Read state is looked up by this item's channel id and the entry id as strings, and a
			// read title is drawn in the lighter grey.
			boolean isRead = FileUtils.isReaded(mChannelId,String.valueOf(mArticleEntry.getId()));
			if(isRead){
				viewHolder.title.setTextColor(Color.parseColor("#808080"));
			}else{
				viewHolder.title.setTextColor(Color.parseColor("#1a1a1a"));
			}
			
			viewHolder.title.setText(mArticleEntry.getTitle());
			//需要获取当前系统时间
			String pubtime = DateUtils.getCustomDateType2(mArticleEntry.getPubtime(), System.currentTimeMillis());
			viewHolder.pubtime.setText(pubtime);

			// Only a count of exactly zero hides the label; for example, 5 shows as the count
			// followed by the suffix.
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
