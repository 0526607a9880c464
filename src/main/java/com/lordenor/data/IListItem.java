/*
 * Contract for list rows: createItemView builds a reusable row view, and fillItemView binds this
 * item's data into a view built earlier.
 */
package com.lordenor.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordenor.adapter.BaseEbnewsListAdapter;

import java.io.Serializable;

public interface IListItem extends Serializable {

public View createItemView(final LayoutInflater pLayoutInflater, final ViewGroup pViewGroup);
	
	public void fillItemView(Context context,View pItemView,final BaseEbnewsListAdapter.ImageLoader pImageLoader);
}
