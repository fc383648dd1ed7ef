/*
 * Bitmap helpers that scale, save as JPEG at a given size, and rotate into a new bitmap.
 */
package com.valnenix.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	// 按给定尺寸和质量保存为JPEG文件
	public static void saveJPEGImage(String path, Bitmap bitmap, int width, int height, int quality) {
		// Scales only when the size differs, so a bitmap that already matches is compressed as it
		// is.
		if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
			bitmap = scaleBitmap(bitmap, width, height);
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			// quality is the JPEG quality, 0 to 100, passed to Bitmap.compress.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 旋转图片，总是返回新图片（调用者会回收原图）
	public static Bitmap rotaingBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return the source itself, for example for a 0 degree rotation, so a
		// copy is made to keep the result a separate bitmap from the input.
		if (result == bitmap) {
			result = bitmap.copy(bitmap.getConfig(), false);
		}
		return result;
	}
}
