/*
 * Feeds a ViewPager of full-screen zoomable pictures followed by one closing page of six
 * recommended picture sets. The caller supplies the image list, recommendation list and page count
 * through the setters, plus the title and comment frames whose animations a tap on any picture
 * toggles. instantiateItem inflates a picture page for positions below mCount - 1 and the
 * recommendations page for positions at or past the image count when images exist, adding each to
 * the container and to mViews. Tapping a recommendation card opens PictureActivity with that set's
 * id, title and icon, and the last_back image finishes the hosting Activity.
 */
package com.lordenor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.PictureActivity;
import com.lordenor.R;
import com.lordenor.data.PicturesayBean;
import com.lordenor.view.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

public class ZoomViewPagerAdapter extends PagerAdapter implements View.OnClickListener {

	private Context mContext;
	private List<PicturesayBean.PicturesayImage> mImageItems = new ArrayList<PicturesayBean.PicturesayImage>();
	/**
	 * Recommendations for the closing page; that page reads indices 0 to 5, so it needs at least
	 * six entries.
	 */
	List<PicturesayBean.Recommends> mTsItems = new ArrayList<PicturesayBean.Recommends>();
	private LayoutInflater mInflater;
	private BaseEbnewsListAdapter.ImageLoader mImageLoader;
	private List<View> mViews = new ArrayList<View>();
	private FrameLayout zoomFra;
	private FrameLayout titleFra;
	/**
	 * The four animations are reloaded each time a picture page is created and are shared by every
	 * page's tap listener, which uses whichever instances are current when tapped.
	 */
	private Animation anim_in;
	private Animation anim_out;
	private Animation title_in;
	private Animation title_out;
	private final static int COMMENT_HIDDEN = 0;
	private final static int COMMENT_APPLER = 1;
	/**
	 * Records whether the title and comment frames are shown (COMMENT_APPLER) or hidden
	 * (COMMENT_HIDDEN); one value is shared by all pages, so a tap on any picture flips the same
	 * state.
	 */
	public int comment_status = COMMENT_APPLER;
	/**
	 * Page count reported to the pager, set apart from the lists; with N images a value of N + 1
	 * makes the closing page the last one.
	 */
	private int mCount;

	public ZoomViewPagerAdapter(Context context, BaseEbnewsListAdapter.ImageLoader imageLoader) {
		this.mContext = context;
		this.mImageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// Changes only through setmCount, not when either list is replaced.
		return mCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the page View itself, so an identity check is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		int max = mImageItems.size();
		View mPagerView = null;
		// For example, with 5 images and mCount 6, positions 0 to 4 become picture pages here and
		// position 5 falls through to the closing-page branch below.
		if (position < mCount - 1) {
			anim_in = AnimationUtils.loadAnimation(mContext, R.anim.picturesay_pers_in);
			anim_out = AnimationUtils.loadAnimation(mContext, R.anim.picturesay_pers_out);

			title_in = AnimationUtils.loadAnimation(mContext, R.anim.picturesay_title_in);
			title_out = AnimationUtils.loadAnimation(mContext, R.anim.picturesay_title_out);
			mInflater = LayoutInflater.from(mContext);
			mPagerView = mInflater.inflate(R.layout.picturesay_item, null);
			ZoomImageView mImageView = (ZoomImageView) mPagerView
					.findViewById(R.id.my_zoomimageview);
			FrameLayout fra = (FrameLayout) mPagerView.findViewById(R.id.pic_pro);
			if (mImageLoader != null) {
				// A null URL first shows the placeholder; the loader is still called with that
				// URL, the same drawable for both fallback slots and the pic_pro frame.
				if (mImageItems.get(position).url == null) {
					mImageView.setImageResource(R.drawable.news_ebrun);
				}

				mImageLoader.loadZoomImage(mImageItems.get(position).url, mImageView,
						R.drawable.news_ebrun, R.drawable.news_ebrun, fra);

			}
			mImageView.setBackgroundColor(Color.BLACK);
			mImageView.setmListener(new ZoomImageView.ZoomDownListener() {
				@Override
				public void onZoomClick() {

					// A tap while the frames are shown runs the title_in and anim_in animations
					// and marks them hidden; the next tap runs the out animations and marks them
					// shown.
					if (comment_status == COMMENT_APPLER) {

						// 动画
						if (zoomFra != null && titleFra != null) {
							// Any running animation is cleared before the new one starts; if
							// either frame is unset, only comment_status flips.
							titleFra.clearAnimation();
							zoomFra.clearAnimation();
							titleFra.startAnimation(title_in);
							zoomFra.startAnimation(anim_in);
						}

						comment_status = COMMENT_HIDDEN;

					} else if (comment_status == COMMENT_HIDDEN) {
						// 动画
						if (zoomFra != null && titleFra != null) {
							titleFra.clearAnimation();
							zoomFra.clearAnimation();
							titleFra.startAnimation(title_out);
							zoomFra.startAnimation(anim_out);
						}
						comment_status = COMMENT_APPLER;
					}

				}
			});
			container.addView(mPagerView);
			mViews.add(mPagerView);
		}
		// Positions at or past the image count get the closing recommendations page, provided the
		// image list is non-empty.
		if ((position >= max) && (mImageItems.size()) > 0) {
			mInflater = LayoutInflater.from(mContext);
			mPagerView = mInflater.inflate(R.layout.picturesay_lastitem, null);
			ImageView lastBack = (ImageView) mPagerView.findViewById(R.id.last_back);
			lastBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The context must be an Activity, since the back image finishes it directly.
					Activity ac = (Activity) mContext;
					ac.finish();
				}
			});

			// Without an image loader the six cards keep their layout defaults and get no click
			// listener, but the page is still added.
			if (mImageLoader != null) {
				RelativeLayout rel_child1 = (RelativeLayout) mPagerView
						.findViewById(R.id.morets_chlid1);
				// Each card uses this adapter as its click listener, and onClick maps the card ID
				// back to its index; card n shows mTsItems entry n - 1.
				rel_child1.setOnClickListener(this);
				ImageView rel_child1_img = (ImageView) rel_child1
						.findViewById(R.id.morets_chlid1_img);
				TextView rel_child1_txt = (TextView) rel_child1
						.findViewById(R.id.morets_chlid1_txt);
				mImageLoader.loadImage(mTsItems.get(0).getIcon(), rel_child1_img,
						R.drawable.last_default, R.drawable.last_default);
				rel_child1_txt.setText(mTsItems.get(0).getTitle());

				RelativeLayout rel_child2 = (RelativeLayout) mPagerView
						.findViewById(R.id.morets_chlid2);
				rel_child2.setOnClickListener(this);
				ImageView rel_child2_img = (ImageView) rel_child2
						.findViewById(R.id.morets_chlid2_img);
				TextView rel_child2_txt = (TextView) rel_child2
						.findViewById(R.id.morets_chlid2_txt);
				mImageLoader.loadImage(mTsItems.get(1).getIcon(), rel_child2_img,
						R.drawable.last_default, R.drawable.last_default);
				rel_child2_txt.setText(mTsItems.get(1).getTitle());

				RelativeLayout rel_child3 = (RelativeLayout) mPagerView
						.findViewById(R.id.morets_chlid3);
				rel_child3.setOnClickListener(this);
				ImageView rel_child3_img = (ImageView) rel_child3
						.findViewById(R.id.morets_chlid3_img);
				TextView rel_child3_txt = (TextView) rel_child3
						.findViewById(R.id.morets_chlid3_txt);
				mImageLoader.loadImage(mTsItems.get(2).getIcon(), rel_child3_img,
						R.drawable.last_default, R.drawable.last_default);
				rel_child3_txt.setText(mTsItems.get(2).getTitle());

				RelativeLayout rel_child4 = (RelativeLayout) mPagerView
						.findViewById(R.id.morets_chlid4);
				rel_child4.setOnClickListener(this);
				ImageView rel_child4_img = (ImageView) rel_child4
						.findViewById(R.id.morets_chlid4_img);
				TextView rel_child4_txt = (TextView) rel_child4
						.findViewById(R.id.morets_chlid4_txt);
				mImageLoader.loadImage(mTsItems.get(3).getIcon(), rel_child4_img,
						R.drawable.last_default, R.drawable.last_default);
				rel_child4_txt.setText(mTsItems.get(3).getTitle());

				RelativeLayout rel_child5 = (RelativeLayout) mPagerView
						.findViewById(R.id.morets_chlid5);
				rel_child5.setOnClickListener(this);
				ImageView rel_child5_img = (ImageView) rel_child5
						.findViewById(R.id.morets_chlid5_img);
				TextView rel_child5_txt = (TextView) rel_child5
						.findViewById(R.id.morets_chlid5_txt);
				mImageLoader.loadImage(mTsItems.get(4).getIcon(), rel_child5_img,
						R.drawable.last_default, R.drawable.last_default);
				rel_child5_txt.setText(mTsItems.get(4).getTitle());

				RelativeLayout rel_child6 = (RelativeLayout) mPagerView
						.findViewById(R.id.morets_chlid6);
				rel_child6.setOnClickListener(this);
				ImageView rel_child6_img = (ImageView) rel_child6
						.findViewById(R.id.morets_chlid6_img);
				TextView rel_child6_txt = (TextView) rel_child6
						.findViewById(R.id.morets_chlid6_txt);
				mImageLoader.loadImage(mTsItems.get(5).getIcon(), rel_child6_img,
						R.drawable.last_default, R.drawable.last_default);
				rel_child6_txt.setText(mTsItems.get(5).getTitle());

			}

			container.addView(mPagerView);
			mViews.add(mPagerView);
		}

		// Returns the inflated page, or null when neither branch ran.
		return mPagerView;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it stays in mViews.
		container.removeView((View) object);
	}

	/**
	 * Until both frames are set, picture taps only toggle comment_status.
	 */
	public void setZoomFra(FrameLayout zoomFra) {
		this.zoomFra = zoomFra;
	}

	public void setTitleFra(FrameLayout titleFra) {
		this.titleFra = titleFra;
	}

	/**
	 * Pages already created keep their images; only later instantiateItem calls see the new list.
	 */
	public void setmImageItems(List<PicturesayBean.PicturesayImage> mImageItems) {
		this.mImageItems = mImageItems;
	}

	public void setmTsItems(List<PicturesayBean.Recommends> mTsItems) {
		this.mTsItems = mTsItems;
	}

	@Override
	public void onClick(View v) {
		// The six cards are the only views using this listener, and each adds the id, title and
		// icon of its own recommendation before PictureActivity starts.
		Intent intent = new Intent(mContext, PictureActivity.class);
		switch (v.getId()) {
		case R.id.morets_chlid1:
			intent.putExtra("id", mTsItems.get(0).getId());
			intent.putExtra("title", mTsItems.get(0).getTitle());
			intent.putExtra("icon", mTsItems.get(0).getIcon());
			break;
		case R.id.morets_chlid2:
			intent.putExtra("id", mTsItems.get(1).getId());
			intent.putExtra("title", mTsItems.get(1).getTitle());
			intent.putExtra("icon", mTsItems.get(1).getIcon());

			break;
		case R.id.morets_chlid3:
			intent.putExtra("id", mTsItems.get(2).getId());
			intent.putExtra("title", mTsItems.get(2).getTitle());
			intent.putExtra("icon", mTsItems.get(2).getIcon());
			break;
		case R.id.morets_chlid4:
			intent.putExtra("id", mTsItems.get(3).getId());
			intent.putExtra("title", mTsItems.get(3).getTitle());
			intent.putExtra("icon", mTsItems.get(3).getIcon());
			break;
		case R.id.morets_chlid5:
			intent.putExtra("id", mTsItems.get(4).getId());
			intent.putExtra("title", mTsItems.get(4).getTitle());
			intent.putExtra("icon", mTsItems.get(4).getIcon());
			break;
		case R.id.morets_chlid6:
			intent.putExtra("id", mTsItems.get(5).getId());
			intent.putExtra("title", mTsItems.get(5).getTitle());
			intent.putExtra("icon", mTsItems.get(5).getIcon());
			break;
		}
		mContext.startActivity(intent);
	}

	public void setmCount(int mCount) {
		this.mCount = mCount;
	}

}
