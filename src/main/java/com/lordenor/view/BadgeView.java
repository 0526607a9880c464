package com.lordenor.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small label over the top right corner of a target view, hidden until show(). The target is
 * moved into a FrameLayout that takes its place, id and layout parameters in its parent, with the
 * badge above it.
 */
public class BadgeView extends TextView {

	private final GradientDrawable mBackground = new GradientDrawable();

	public BadgeView(Context context, View target) {
		super(context);
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		setGravity(Gravity.CENTER);
		mBackground.setCornerRadius(2 * pad);
		setBackgroundDrawable(mBackground);
		setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// the container stands in for the target, also for its parent's rules that name its id
		container.setId(target.getId());
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(lp.width, lp.height));
		container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void setBadgeBackgroundColor(int color) {
		mBackground.setColor(color);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
