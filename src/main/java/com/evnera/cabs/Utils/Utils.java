/*
 * Static helpers for app version lookup, MD5 hex digests, phone and email format checks, dp
 * conversion, resource lookup, string masking, minute formatting and downsampled bitmap loading.
 */
package com.evnera.cabs.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package yields null, which the version getters turn into an empty string
			// or 0.
			return null;
		}
	}

	public static String getAppVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String stringToMD5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Masking with 0xFF keeps negative bytes from sign-extending, so -1 prints as ff
				// and the result is always 32 hex characters.
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 中国大陆手机号：1开头、第二位为3-9的11位数字 */
	public static boolean isMobileNO(String mobiles) {
		// matches tests the whole string, so any characters before or after the 11 digits fail.
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	/** 电子邮箱格式：名称@域名.后缀 */
	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** name 形如 "包名:类型/名称"，同 Resources.getIdentifier */
	public static int getResourceId(Context context, String name, String defType, String defPackage) {
		return context.getResources().getIdentifier(name, defType, defPackage);
	}

	/** 从 start 起把 count 个字符换成 c，如手机号 13812345678 变为 138****5678 */
	public static String repleceString(String s, int start, int count, char c) {
		// A start at or past the end returns s unchanged, and a count that runs past the end stops
		// at the last character.
		if (s == null || start >= s.length()) {
			return s;
		}
		int end = Math.min(s.length(), start + count);
		StringBuilder builder = new StringBuilder(s);
		for (int i = start; i < end; i++) {
			builder.setCharAt(i, c);
		}
		return builder.toString();
	}

	/** 分钟数转成 "X小时Y分钟" */
	public static String getUsageTime(int minutes) {
		int hours = minutes / 60;
		if (hours == 0) {
			// minutes % 60 keeps the remainder, so 45 prints as 45分钟 and 125 as 2小时5分钟.
			return String.format("%d分钟", minutes % 60);
		}
		return String.format("%d小时%d分钟", hours, minutes % 60);
	}

	/** 按 480x800 采样读取图片 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while the halved size still covers 480x800, so a 1920x3200 image
		// gives sample 4 and decodes at 480x800.
		while (options.outWidth / (sample * 2) >= 480 && options.outHeight / (sample * 2) >= 800) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
