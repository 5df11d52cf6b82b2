/*
 * Returns a new bitmap scaled by separate horizontal and vertical factors with filtering; 0.5 and
 * 0.5 turn 200×100 into 100×50.
 */
package com.renberel.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片处理
 */
public class BitmapUtils {

	/**
	 * 按比例缩放图片
	 */
	public static Bitmap scaleImage(Bitmap bitmap, float scaleX, float scaleY) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
