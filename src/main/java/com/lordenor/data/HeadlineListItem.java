/*
 * Renders one row of the headline list for article, topic and picture-say entries. createItemView
 * inflates the row, caches its child views in a ViewHolder stored as the view's tag, and adds a
 * short press highlight. fillItemView later reads that holder back and binds whichever entry kind
 * is set, switching the image, overlay, comment and badge areas on or off for that kind. The same
 * view can be refilled with a different entry, so each branch sets most of these visibilities
 * itself.
 */
package com.lordenor.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.R;
import com.lordenor.adapter.BaseEbnewsListAdapter;
import com.lordenor.util.DateUtils;
import com.lordenor.util.FileUtils;
import com.lordenor.util.Utils;
import com.lordenor.view.TriangleView;

public class HeadlineListItem implements IListItem {

	private static final long serialVersionUID = 1L;
	/**
	 * Selects which branch of fillItemView runs; only ArticleEntry, TopicEntry and PicturesayEntry
	 * produce output, and any other type leaves the view unchanged.
	 */
	private Entry entry = null;
	/**
	 * Must be set through setContext before the row is filled or touched: fillItemView and the
	 * touch listener read colours, preferences and font size from this field, not from the context
	 * argument.
	 */
	private Context mContext;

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
	public View createItemView(final LayoutInflater pLayoutInflater, final ViewGroup pViewGroup) {
		View view = pLayoutInflater.inflate(R.layout.headlinelist_item, pViewGroup,
				false);
		// Final so the anonymous touch listener can reach the same holder; attaching it as the
		// view tag lets fillItemView skip the findViewById lookups when the row is reused.
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.news_img_rel = (RelativeLayout) view
				.findViewById(R.id.news_img_rel);
		// Looked up inside its container, the same container fillItemView hides as a whole when
		// images are off.
		viewHolder.newsitem_icon_img = (ImageView) viewHolder.news_img_rel.findViewById(R.id.news_img_img);
		viewHolder.newsitem_icon_tv = (TextView) view
				.findViewById(R.id.news_img_tv);
		viewHolder.newsitem_icon_triangleview = (TriangleView) view
				.findViewById(R.id.news_img_triangleview);
		viewHolder.newsitem_title = (TextView) view
				.findViewById(R.id.news_title);
		viewHolder.newsitem_rel = (RelativeLayout) view.findViewById(R.id.news_item_rel);
		viewHolder.newsitem_pubtime = (TextView) view
				.findViewById(R.id.news_time);
		viewHolder.news_comment_rel = (RelativeLayout) view
				.findViewById(R.id.news_comment_rel);
		viewHolder.newsitem_img_comment = (ImageView) view
				.findViewById(R.id.news_iv_commentcount);
		viewHolder.newsitem_commentcount = (TextView) view
				.findViewById(R.id.news_commentcount);
		//推荐标识
		viewHolder.news_recommend_rel = (RelativeLayout) view.findViewById(R.id.news_recommend_rel);
		viewHolder.news_recommend_img = (ImageView) view.findViewById(R.id.news_image_recommend);
		// briefly highlight the row when it is pressed
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is handled: the row turns light grey and a delayed task
				// restores white 1000 ms later, whether or not the finger is still down.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					viewHolder.newsitem_rel.setBackgroundColor(mContext.getResources().getColor(
							R.color.color_f1f1f1));
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							viewHolder.newsitem_rel
									.setBackgroundColor(mContext.getResources().getColor(R.color.color_ffffff));
						}
					}, 1000);
					break;
				}
				// Returning false leaves the event unconsumed, so the view's own press and click
				// handling still run after the highlight.
				return false;
			}
		});

		view.setTag(viewHolder);

		return view;
	}

	/**
	 * Caches the child views of one inflated row; the fields are set once in createItemView and
	 * reused by each fillItemView call on that view.
	 */
	class ViewHolder {
		RelativeLayout news_img_rel;
		ImageView newsitem_icon_img;
		TextView newsitem_icon_tv;
		TriangleView newsitem_icon_triangleview;
		TextView newsitem_title;
		RelativeLayout newsitem_rel;
		TextView newsitem_pubtime;
		RelativeLayout news_comment_rel;
		ImageView newsitem_img_comment;
		TextView newsitem_commentcount;
		RelativeLayout news_recommend_rel;
		ImageView news_recommend_img;
	}

	@Override
	public void fillItemView(Context context, View pItemView,
			BaseEbnewsListAdapter.ImageLoader pImageLoader) {
		final ViewHolder viewHolder = (ViewHolder) pItemView.getTag();
		// Base text size from Utils.getFontSize with 14 as its argument; titles use two more, so a
		// result of 14 gives a 16 title and a 14 timestamp.
		int size = Utils.getFontSize(mContext, 14);
		if (entry instanceof HeadlineListBean.ArticleEntry) {
			HeadlineListBean.ArticleEntry articleEntry = (HeadlineListBean.ArticleEntry) entry;
			// Resets the background to white, clearing any press highlight left on a reused row.
			viewHolder.newsitem_rel.setBackgroundColor(Color.parseColor("#ffffff"));
			
			// Images show unless the read_mode preference file stores something other than "true"
			// under read_mode_img; a missing key counts as "true".
			SharedPreferences sp=mContext.getSharedPreferences("read_mode",Context.MODE_PRIVATE);
			String isReadModel = sp.getString("read_mode_img", "true");
			if (isReadModel.equals("true")) {
				viewHolder.news_img_rel
						.setVisibility(RelativeLayout.VISIBLE);
				viewHolder.newsitem_icon_img.setTag(articleEntry.getIcon());
				// Without an image loader the placeholder drawable is shown instead of the icon.
				if(pImageLoader != null){
					pImageLoader.loadImage(articleEntry.getIcon(),viewHolder.newsitem_icon_img,R.drawable.news_ebrun,R.drawable.news_ebrun);
				}else{
					viewHolder.newsitem_icon_img
					.setImageResource(R.drawable.news_ebrun);
				}
			} else {
				viewHolder.news_img_rel
						.setVisibility(RelativeLayout.GONE);
			}
			// Article rows hide the label and triangle overlay that topic rows show; this is set
			// explicitly because the view may last have shown a topic.
			viewHolder.newsitem_icon_tv.setVisibility(TextView.GONE);
			viewHolder.newsitem_icon_triangleview
					.setVisibility(TriangleView.GONE);
			// Titles already read are grey (#808080), others near-black (#1a1a1a).
			boolean isRead =  FileUtils.isReaded(articleEntry.getSort_id(),String.valueOf(articleEntry.getId())); 
			if(isRead){
				viewHolder.newsitem_title.setTextColor(Color.parseColor("#808080"));
			}else{
				viewHolder.newsitem_title.setTextColor(Color.parseColor("#1a1a1a"));
			}
			viewHolder.newsitem_title.setTextSize(size+2);
			viewHolder.newsitem_pubtime.setTextSize(size);
			viewHolder.newsitem_title.setText(articleEntry.getTitle());
			String time = DateUtils.getCustomDateType2(articleEntry.getPubtime(),System.currentTimeMillis());
			viewHolder.newsitem_pubtime.setText(time);// 时间
			// A zero count hides the comment block entirely rather than showing 0.
			if (articleEntry.getCommentCount() != 0) {
				viewHolder.news_comment_rel
						.setVisibility(RelativeLayout.VISIBLE);
				viewHolder.newsitem_commentcount.setText(String
						.valueOf(articleEntry.getCommentCount()));
			} else {
				viewHolder.news_comment_rel.setVisibility(RelativeLayout.GONE);
			}
			// Constant-first equals keeps a null mark from throwing; only the exact string "1"
			// shows the recommend badge.
			if("1".equals(articleEntry.getMark())){
				viewHolder.news_recommend_rel.setVisibility(RelativeLayout.VISIBLE);
				viewHolder.news_recommend_img.setBackgroundResource(R.drawable.recommend);
			}else{
				viewHolder.news_recommend_rel.setVisibility(RelativeLayout.GONE);
			}
		} else if (entry instanceof HeadlineListBean.TopicEntry) {
			HeadlineListBean.TopicEntry topicEntry = (HeadlineListBean.TopicEntry) entry;
			// Topic rows always show their icon, ignoring the read-mode image preference, and add
			// the label and triangle overlay.
			viewHolder.news_img_rel.setVisibility(RelativeLayout.VISIBLE);
			viewHolder.newsitem_icon_img.setTag(topicEntry.getIcon());
			if(pImageLoader != null){
				pImageLoader.loadImage(topicEntry.getIcon(),viewHolder.newsitem_icon_img,R.drawable.news_ebrun,R.drawable.news_ebrun);
			}else{
				viewHolder.newsitem_icon_img
				.setImageResource(R.drawable.news_ebrun);
			}
			viewHolder.newsitem_icon_tv.setVisibility(TextView.VISIBLE);
			viewHolder.newsitem_icon_triangleview
					.setVisibility(TriangleView.VISIBLE);
			viewHolder.newsitem_title.setText(topicEntry.getTitle());
			viewHolder.newsitem_title.setTextSize(size+2);
			// Topics never show the comment block or a badge; title colour, background and
			// timestamp are not set in this branch.
			viewHolder.news_comment_rel.setVisibility(RelativeLayout.GONE);
			viewHolder.news_recommend_rel.setVisibility(RelativeLayout.GONE);
		}else if(entry instanceof HeadlineListBean.PicturesayEntry){//图 说
			HeadlineListBean.PicturesayEntry picEntry = (HeadlineListBean.PicturesayEntry) entry;
			viewHolder.newsitem_rel.setBackgroundColor(Color.parseColor("#ffffff"));
			
			// Same image preference check as for article rows.
			SharedPreferences sp=mContext.getSharedPreferences("read_mode",Context.MODE_PRIVATE);
			String isReadModel = sp.getString("read_mode_img", "true");
			if (isReadModel.equals("true")) {
				viewHolder.news_img_rel
						.setVisibility(RelativeLayout.VISIBLE);
				viewHolder.newsitem_icon_img.setTag(picEntry.getIcon());
				if(pImageLoader != null){
					pImageLoader.loadImage(picEntry.getIcon(),viewHolder.newsitem_icon_img,R.drawable.news_ebrun,R.drawable.news_ebrun);
				}else{
					viewHolder.newsitem_icon_img
					.setImageResource(R.drawable.news_ebrun);
				}
			} else {
				viewHolder.news_img_rel
						.setVisibility(RelativeLayout.GONE);
			}
			viewHolder.newsitem_icon_tv.setVisibility(TextView.GONE);
			viewHolder.newsitem_icon_triangleview
					.setVisibility(TriangleView.GONE);
			boolean isRead =  FileUtils.isReaded("",String.valueOf(picEntry.getId())); 
			if(isRead){
				viewHolder.newsitem_title.setTextColor(Color.parseColor("#808080"));
			}else{
				viewHolder.newsitem_title.setTextColor(Color.parseColor("#1a1a1a"));
			}
			viewHolder.newsitem_title.setTextSize(size+2);
			viewHolder.newsitem_pubtime.setTextSize(size);
			viewHolder.newsitem_title.setText(picEntry.getTitle());
			String time = DateUtils.getCustomDateType2(picEntry.getPubtime(),System.currentTimeMillis());
			viewHolder.newsitem_pubtime.setText(time);// 时间
			// Picture entries expose their count through getComment_count; zero hides the comment
			// block.
			if (picEntry.getComment_count() != 0) {
				viewHolder.news_comment_rel
						.setVisibility(RelativeLayout.VISIBLE);
				viewHolder.newsitem_commentcount.setText(String
						.valueOf(picEntry.getComment_count()));
			} else {
				viewHolder.news_comment_rel.setVisibility(RelativeLayout.GONE);
			}
			//图秀
			viewHolder.news_recommend_rel.setVisibility(RelativeLayout.VISIBLE);
			viewHolder.news_recommend_img.setBackgroundResource(R.drawable.ts);
		}

	}

}
