/*
 * Scales a bitmap to the given size without filtering, raising any width or height below 1 to 1.
 */
package com.miletor.utils;

import android.graphics.Bitmap;

public class ImageUtils {
	
	public static final Bitmap getResizeImage(final Bitmap originalImg, final int width, final int height){
		return Bitmap.createScaledBitmap(originalImg, Math.max(1, width), Math.max(1, height), false);
	}
}
