package com.lordenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture page's image: two fingers zoom it (1x to 4x) around their focus, one finger moves it
 * while zoomed, and a tap is handed to the ZoomDownListener. The zoom is drawn over the image
 * as its scaleType places it, and never uncovers the view's edges.
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private ZoomDownListener mListener;

	private final Matrix mZoomMatrix = new Matrix();

	private float mScale = 1f;

	private ScaleGestureDetector mScaleDetector;

	private GestureDetector mGestureDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
				float factor = scale / mScale;
				mScale = scale;
				mZoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInside();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mListener != null) {
					mListener.onZoomClick();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mZoomMatrix.postTranslate(-distanceX, -distanceY);
				keepInside();
				return true;
			}
		});
	}

	public void setmListener(ZoomDownListener listener) {
		this.mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While zoomed, a drag moves the picture instead of paging.
		getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/** Moves the zoomed view back so that it still covers the whole view. */
	private void keepInside() {
		RectF r = new RectF(0, 0, getWidth(), getHeight());
		mZoomMatrix.mapRect(r);
		float dx = r.left > 0 ? -r.left : (r.right < getWidth() ? getWidth() - r.right : 0);
		float dy = r.top > 0 ? -r.top : (r.bottom < getHeight() ? getHeight() - r.bottom : 0);
		mZoomMatrix.postTranslate(dx, dy);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.concat(mZoomMatrix);
		super.onDraw(canvas);
		canvas.restore();
	}

	public interface ZoomDownListener {
		void onZoomClick();
	}
}
