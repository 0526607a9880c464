/*
 * Feeds a drop-down list of strings. getView reuses a recycled row or inflates a new one, then
 * writes the string at the position. It paints the text blue and shows the mark view when the
 * string equals mCurrent, and paints it grey with the mark gone otherwise. setmList and
 * setmCurrent only replace the references, so rows change only when the list view asks for them
 * again, for example after notifyDataSetChanged. mIsLeft is only stored and returned.
 */
package com.lordenor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordenor.R;

import java.util.ArrayList;

/**
 * The rows of the event list's drop-down. One instance serves both the area list (left) and the
 * topic list; the entry equal to mCurrent is marked as the current choice.
 */
public class EventSortListApdater extends BaseAdapter {

	private Context mContext;
	private String mCurrent;
	private ArrayList<String> mList;
	/**
	 * Starts true. No method of this class reads it while drawing, so it changes nothing on screen
	 * by itself.
	 */
	private boolean mIsLeft = true;

	public EventSortListApdater(Context context, String current, ArrayList<String> list) {
		mContext = context;
		mCurrent = current;
		mList = list;
	}

	public boolean isLeft() {
		return mIsLeft;
	}

	public void setLeft(boolean isLeft) {
		mIsLeft = isLeft;
	}

	public void setmList(ArrayList<String> list) {
		mList = list;
	}

	public void setmCurrent(String current) {
		mCurrent = current;
	}

	@Override
	public int getCount() {
		// mList must not be null here, or the call throws a NullPointerException. An empty list
		// gives a count of 0 and no rows.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot and not a string. After setmList
		// the same id can stand for different text.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still has the colour and mark visibility of the string it last showed.
		// That is why both branches below must set both values.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.eventlist_sort_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.eventlist_sort_item_tv);
		TextView mark = (TextView) convertView.findViewById(R.id.eventlist_sort_item2_tv);
		String name = mList.get(position);
		tv.setText(name);
		// A null mCurrent never matches, so every row comes out grey with no mark. A null entry in
		// mList would throw here.
		if (name.equals(mCurrent)) {
			tv.setTextColor(Color.parseColor("#0062b0"));
			mark.setVisibility(View.VISIBLE);
		} else {
			tv.setTextColor(Color.parseColor("#666666"));
			mark.setVisibility(View.GONE);
		}
		return convertView;
	}

}
