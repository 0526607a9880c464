package com.lordenor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be dragged with one finger and zoomed (1 to 4 times) by pinching
 * with two. The picture is kept inside the screen area that setScreen_W/setScreen_H give: a
 * picture smaller than that area can't leave it, a larger one can't leave a gap at an edge.
 */
public class DragImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private Activity mActivity;
	private int mScreen_W;
	private int mScreen_H;

	private final Matrix mMatrix = new Matrix();
	/** The scale the picture was first shown at; zooming stays between it and MAX_ZOOM times it. */
	private float mBaseScale = 0;
	private float mLastX;
	private float mLastY;
	private float mLastDistance;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int screenW) {
		mScreen_W = screenW;
	}

	public void setScreen_H(int screenH) {
		mScreen_H = screenH;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		if (getScaleType() != ScaleType.MATRIX) {
			// take over the picture where the layout's scale type put it
			mMatrix.set(getImageMatrix());
			mBaseScale = getScale();
			setScaleType(ScaleType.MATRIX);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mLastDistance = distance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger that stays goes on dragging from where it is
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float d = distance(event);
				if (mLastDistance > 0) {
					float factor = d / mLastDistance;
					float scale = getScale() * factor;
					if (scale < mBaseScale) {
						factor = mBaseScale / getScale();
					} else if (scale > mBaseScale * MAX_ZOOM) {
						factor = mBaseScale * MAX_ZOOM / getScale();
					}
					mMatrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
				}
				mLastDistance = d;
			} else {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
			}
			keepInScreen();
			setImageMatrix(mMatrix);
			break;
		default:
			break;
		}
		return true;
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private void keepInScreen() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		mMatrix.postTranslate(shift(rect.left, rect.right, mScreen_W), shift(rect.top, rect.bottom, mScreen_H));
	}

	/**
	 * The move that brings the span [start, end] back within [0, size] when it is shorter than
	 * size, or over the whole of [0, size] when it is longer.
	 */
	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return start < 0 ? -start : end > size ? size - end : 0;
		}
		return start > 0 ? -start : end < size ? size - end : 0;
	}
}
