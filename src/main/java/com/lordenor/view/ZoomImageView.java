package com.lordenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// Skeleton so that ZoomViewPagerAdapter compiles; issue 7 writes it.
public class ZoomImageView extends ImageView {
	public ZoomImageView(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setmListener(ZoomDownListener listener) { }
	public interface ZoomDownListener { void onZoomClick(); }
}
