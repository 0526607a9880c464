/*
 * Shows a five-page swipe guide built from five inflated layouts kept in a list, which a ViewPager
 * adapter adds to and removes from the pager as pages come and go. The start button on the last
 * page stores "isNeedGuide" as "no" in Settings, opens HeadlineListActivity and closes this
 * screen.
 */
package com.lordenor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordenor.settings.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：五页滑动，最后一页的开始按钮记下 isNeedGuide 为 "no" 并进入头条列表
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager mViewPager;

	/**
	 * Holds one view per guide page for the whole life of the screen; the adapter reuses these
	 * same objects and never creates new ones.
	 */
	private List<View> mPages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		LayoutInflater inflater = getLayoutInflater();
		int[] layouts = { R.layout.guide_one, R.layout.guide_two,
				R.layout.guide_three, R.layout.guide_four, R.layout.guide_five };
		for (int layout : layouts) {
			// Inflated without a parent, so the pager can attach each view itself in
			// instantiateItem.
			mPages.add(inflater.inflate(layout, null));
		}
		// Index 4 is the fifth layout, guide_five, and its button is the only one given a
		// listener.
		mPages.get(4).findViewById(R.id.btn_start).setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so identity is the
				// match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view objects come back each time, so destroyItem must remove a page
				// before it is added again.
				container.addView(mPages.get(position));
				return mPages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_start) {
			Settings.putString(getContentResolver(), "isNeedGuide", "no");
			startActivity(new Intent(this, HeadlineListActivity.class));
			// Finishing keeps Back from returning to the guide.
			finish();
		}
	}

	@Override
	protected void init() {
		mIsTop = false;
	}
}
