/*
 * Draws the text view as usual, then paints a one-pixel border in a fixed colour along its top,
 * right and bottom edges.
 */
package com.lordenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class WithBorderTextView extends TextView {

	public WithBorderTextView(Context context) {
		super(context);
	}

	public WithBorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WithBorderTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A new Paint with default settings draws hairline strokes one pixel wide.
		Paint paint = new Paint();
		paint.setColor(0xFF3F5873);

		// top, right and bottom border; the left side stays open
		canvas.drawLine(0, 0, getWidth() - 1, 0, paint);
		// Coordinates stop at width minus one and height minus one, the last pixel column and row
		// inside the view, so the right and bottom lines stay visible.
		canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1,
				paint);
		canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1,
				paint);
	}

	
}
