package com.lordenor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

// Skeleton so that EventListActivity compiles; issue 8 writes it.
public class EventSortListApdater extends BaseAdapter {
	public EventSortListApdater(Context context, String current, List<String> list) { }
	public boolean isLeft() { return true; }
	public void setLeft(boolean left) { }
	public void setmList(List<String> list) { }
	public void setmCurrent(String current) { }
	public int getCount() { return 0; }
	public Object getItem(int position) { return null; }
	public long getItemId(int position) { return position; }
	public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
