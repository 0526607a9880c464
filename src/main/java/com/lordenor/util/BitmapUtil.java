package com.lordenor.util;

import android.graphics.Bitmap;

public class BitmapUtil {

	/**
	 * Scales the bitmap up or down so that it fits the screen, keeping its proportions. A null
	 * bitmap (a failed decode) gives null.
	 */
	public static Bitmap getBitmap(Bitmap bitmap, int screenW, int screenH) {
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) screenW / bitmap.getWidth(), (float) screenH / bitmap.getHeight());
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
