/*
 * Copies a file from the app's assets to the same relative path under "/data/data/<package>/" and
 * returns the path of that local copy. getFile reuses a copy that already exists. Otherwise it
 * creates the base directory and each parent directory named in the asset path, and then streams
 * the asset in with copyAssetsToFilesystem. Any failure returns null instead of a path.
 * getLocalPath and getLocalFile build the paths from the package name in the application info.
 */
package com.evnera.cabs.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MyAssetsManager {
	private static final String TAG = MyAssetsManager.class.getSimpleName();
	private static final String localAssertsPath = "/data/data/%s/";

	public static String getFile(Context context, String assertSrc) {

		// A null context gives null, because the package name and the assets both come from the
		// context.
		if (context == null)
			return null;

		String localPath = getLocalPath(context);
		String localFile = getLocalFile(context, assertSrc);

		// 文件存在则返回本地文件路径 , 防止多次执行复制文件动作
		boolean result = true;
		File file = new File(localFile);
		if (file.exists()) {
			return localFile;
		} else {

			// 检查本地路径是否存在, 不存在则创建
			File localPathfile = new File(localPath);
			Log.i(TAG, "Create File Director " + localPath);
			if (!localPathfile.exists()) {
				result = localPathfile.mkdirs();
			}
			if (!result) {
				return null;
			}

			// 创建需要拷贝的文件所在的子目录
			int index = assertSrc.indexOf(File.separator, 0);
			while (index != -1) {
				String tmpPath = localPath + assertSrc.substring(0, index)
						+ File.separator;
				File tmpFile = new File(tmpPath);
				Log.i(TAG, "Create File Director " + tmpPath);

				if (!tmpFile.exists()) {
					result = tmpFile.mkdirs();
					if (!result)
						return null;
				}

				// Stepping past the separator just found lets the next indexOf find the following
				// one. The loop stops if the separator was the last character.
				index++;
				if (index >= assertSrc.length()) {
					break;
				}
				index = assertSrc.indexOf(File.separator, index);
			}

			result = copyAssetsToFilesystem(context, assertSrc, localFile);
			if (!result) {
				// A failed copy may leave a partial file. Deleting it stops the next call from
				// seeing the file as present and returning it.
				file.delete();
				Log.i(TAG, String.format("Copy %s to %s fail!", assertSrc,
						localFile));
				localFile = null;
			}

		}
		return localFile;
	}

	private static String getLocalPath(Context context) {
		return String.format(localAssertsPath,
				context.getApplicationInfo().packageName);
	}

	private static String getLocalFile(Context context, String assertSrc) {
		return getLocalPath(context) + assertSrc;
	}

	private static boolean copyAssetsToFilesystem(Context context,
			String assertSrc, String desFile) {

		Log.i(TAG, String.format("Copy %s to %s", assertSrc, desFile));
		InputStream istream = null;
		OutputStream ostream = null;
		boolean result = true;
		try {
			AssetManager am = context.getAssets();
			istream = am.open(assertSrc);
			ostream = new FileOutputStream(desFile);
			// Copies in 3 KB chunks. read returns -1 at the end of the asset, which ends the loop.
			byte[] buffer = new byte[3 * 1024];
			int length = buffer.length;
			while ((length = istream.read(buffer)) != -1) {
				ostream.write(buffer, 0, length);
				ostream.flush();
			}
		} catch (Exception e) {
			result = false;
		} finally {
			try {
				if (istream != null) {
					istream.close();
				}
				if (ostream != null) {
					ostream.close();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		return result;

	}

}
