/*
 * Shows one saved entry as a list row with a checkbox used for batch deletion. The row shares
 * mDeleteList and the delete button with the owning CollectActivity: each check or uncheck adds or
 * removes the entry's key in that list, calls the activity back, and relabels the button with the
 * list size. Keys are the id as a string, with "t" in front for category 2, so that ids from the
 * two categories do not collide. setActivity, setDeleteList and setCollectEntry must all be called
 * before fillItemView. The checked state is also kept in the entry's isCheck, so a recycled row is
 * redrawn with the right state.
 */
package com.lordenor.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.CollectActivity;
import com.lordenor.R;
import com.lordenor.adapter.BaseEbnewsListAdapter;
import com.lordenor.util.Logger;

import java.util.ArrayList;

public class CollectItem implements IListItem
{
	private static final long serialVersionUID = 1L;
	
	private CollectEntry mCollectEntry = null;
	
	/**
	 * This list is passed in by the caller and mutated here; it is not copied.
	 */
	private ArrayList<String> mDeleteList;
	
	private CollectActivity mActivity;
	
	public void setActivity(CollectActivity mActivity) {
		this.mActivity = mActivity;
	}

	public ArrayList<String> getDeleteList() {
		return mDeleteList;
	}

	public void setDeleteList(ArrayList<String> mDeleteList) {
		this.mDeleteList = mDeleteList;
	}

	public CollectEntry getCollectEntry() {
		return mCollectEntry;
	}

	public void setCollectEntry(CollectEntry mCollectEntry) {
		this.mCollectEntry = mCollectEntry;
	}

	class ViewHolder
	{
		RelativeLayout collect_img_rel;
		TextView title;
		ImageView icon;
		CheckBox collect_cb;
		TextView description;
	}

	public CollectItem()
	{
	}
	
	@Override
	public View createItemView(LayoutInflater pLayoutInflater, ViewGroup pViewGroup)
	{
		View view = pLayoutInflater.inflate(R.layout.collect_item, pViewGroup, false);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.collect_img_rel = (RelativeLayout) view.findViewById(R.id.collect_img_rel);
		viewHolder.icon = (ImageView) viewHolder.collect_img_rel.findViewById(R.id.collect_img_img);
		viewHolder.title = (TextView) view.findViewById(R.id.collect_title);
		viewHolder.description = (TextView) view.findViewById(R.id.collect_des);
		viewHolder.collect_cb = (CheckBox) view.findViewById(R.id.collect_cb);
		
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void fillItemView(final Context context, View pItemView, BaseEbnewsListAdapter.ImageLoader pImageLoader)
	{
		ViewHolder viewHolder = (ViewHolder) pItemView.getTag();
		
		// The activity's flag is read again on every bind, so toggling it only takes effect on
		// rows that are redrawn.
		if(mActivity.ismIsVisiably()){
			viewHolder.collect_cb.setVisibility(View.VISIBLE);
		}else{
			viewHolder.collect_cb.setVisibility(View.GONE);
		}
		
		// The listener is replaced before setChecked further down. So if a recycled checkbox
		// changes state, this item's listener is the one that runs, with the value of this entry's
		// isCheck, and the previous item's key is left alone.
		viewHolder.collect_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mActivity.checkCallback(CollectItem.this);
					if(mCollectEntry.getCategory() == 1){
						// The contains check keeps out duplicates. For example, id 42 is stored as
						// "42" in category 1 and as "t42" in category 2. Any other category adds
						// no key, but it still calls the activity back and sets isCheck.
						if(!mDeleteList.contains(String.valueOf(mCollectEntry.getId()))){
							mDeleteList.add(String.valueOf(mCollectEntry.getId()));
						}
					}else if(mCollectEntry.getCategory() == 2){
						if(!mDeleteList.contains("t"+String.valueOf(mCollectEntry.getId()))){
							mDeleteList.add("t"+String.valueOf(mCollectEntry.getId()));
						}
					}
					mCollectEntry.isCheck = true;
				}else{
					mActivity.uncheckCallback(CollectItem.this);
					if(mCollectEntry.getCategory() == 1){
						if(mDeleteList.contains(String.valueOf(mCollectEntry.getId()))){
							mDeleteList.remove(String.valueOf(mCollectEntry.getId()));
						}
					}else if(mCollectEntry.getCategory() == 2){
						if(mDeleteList.contains("t"+String.valueOf(mCollectEntry.getId()))){
							mDeleteList.remove("t"+String.valueOf(mCollectEntry.getId()));
						}
					}
					mCollectEntry.isCheck = false;
				}
				// The label carries the list size, so with three keys stored it ends in " (3)". An
				// empty list drops the count.
				if(mDeleteList.size() == 0){
					mActivity.getCollect_delete().setText("删 除");
				}else{
					mActivity.getCollect_delete().setText("删 除 ("+mDeleteList.size()+")");
				}
			}
		});
		// The preference is read through the activity and defaults to "true", so images are shown
		// unless some other value is stored.
		String read_mode = mActivity.getSharedPreferences("read_mode", Context.MODE_PRIVATE).getString("read_mode_img", "true");
		if(read_mode.equals("true")){
			viewHolder.collect_img_rel.setVisibility(View.VISIBLE);
			viewHolder.icon.setTag(mCollectEntry.getIcon());
			if (pImageLoader != null){
				pImageLoader.loadImage(mCollectEntry.getIcon(), viewHolder.icon, R.drawable.news_ebrun,
						R.drawable.news_ebrun);
			}else{
				viewHolder.icon.setImageResource(R.drawable.news_ebrun);
			}
		}else{
			viewHolder.collect_img_rel.setVisibility(View.GONE);
		}
		
		// Every item the activity holds is cast to CollectItem, so that list must hold only
		// CollectItems or this logging throws.
		for(IListItem i : mActivity.getmItems()){
			CollectItem c = (CollectItem) i;
			Logger.d("id:"+c.getCollectEntry().getId()+",isCheck:" + c.getCollectEntry().isCheck );
		}
		
		viewHolder.title.setText(mCollectEntry.getTitle());
		viewHolder.collect_cb.setChecked(mCollectEntry.isCheck);
		viewHolder.description.setText(mCollectEntry.getDescription());
		
	}

}
