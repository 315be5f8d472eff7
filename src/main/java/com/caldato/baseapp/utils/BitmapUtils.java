/*
 * Writes a bitmap to the given file path as JPEG at quality 90, returning the path on success or
 * null on failure.
 */
package com.caldato.baseapp.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * Saves the bitmap as JPEG
	 *
	 * @return path, or null when it could not be written
	 */
	public static String saveBitmapToCacheFile(Bitmap bitmap, String path) {
		File file = new File(path);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? path : null;
		} catch (IOException e) {
			Log.e("BitmapUtils", "saveBitmapToCacheFile: " + path, e);
			return null;
		} finally {
			// A close failure is only logged; the result chosen earlier is returned unchanged.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e("BitmapUtils", "saveBitmapToCacheFile: " + path, e);
				}
			}
		}
	}
}
