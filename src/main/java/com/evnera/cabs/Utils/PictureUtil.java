/*
 * Two static helpers: one delegates to Utils.getSmallBitmap, the other writes a bitmap as a JPEG
 * file.
 */
package com.evnera.cabs.Utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtil {

	public static Bitmap getSmallBitmap(String path) {
		return Utils.getSmallBitmap(path);
	}

	/** 以 JPEG 保存 */
	public static void save(Bitmap bitmap, String path) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// Quality is 80, and an IOException is printed and swallowed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
