package com.lordenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small filled triangle pointing right across the view's height, the marker beside a topic
 * row's label.
 */
public class TriangleView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	public TriangleView(Context context) {
		super(context);
		mPaint.setColor(0xFFEF7D36);
	}

	public TriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFFEF7D36);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPath.reset();
		mPath.moveTo(0, 0);
		mPath.lineTo(getWidth(), getHeight() / 2f);
		mPath.lineTo(0, getHeight());
		mPath.close();
		canvas.drawPath(mPath, mPaint);
	}
}
