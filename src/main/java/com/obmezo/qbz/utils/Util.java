/*
 * Stateless static helpers; the only shared data is the emoji table and the three compiled
 * patterns. The emoji helpers work as a chain: emCode writes an [em_nn] code into text, filterEm
 * turns codes into img tags holding drawable resource ids, and emGetter resolves those ids back to
 * drawables when Html renders the result. filterquto and unicodeToUtf8 prepare other server text
 * the same way, and CharToUnicode is the reverse of unicodeToUtf8.
 */
package com.obmezo.qbz.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.widget.Toast;

import com.obmezo.qbz.R;
import com.obmezo.qbz.activitys.UserLoginActivity;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

	/** 表情图标，顺序同 GridAdapter：第 n 个（n 从 1 起）的代码是 [em_nn] */
	private static final int[] EM_IDS = { R.drawable.appicon_01, R.drawable.appicon_02,
			R.drawable.appicon_03, R.drawable.appicon_04, R.drawable.appicon_05, R.drawable.appicon_06,
			R.drawable.appicon_07, R.drawable.appicon_08, R.drawable.appicon_09, R.drawable.appicon_10,
			R.drawable.appicon_11, R.drawable.appicon_12, R.drawable.appicon_13, R.drawable.appicon_14,
			R.drawable.appicon_15, R.drawable.appicon_16, R.drawable.appicon_17, R.drawable.appicon_18,
			R.drawable.appicon_19, R.drawable.appicon_20, R.drawable.appicon_21, R.drawable.appicon_22,
			R.drawable.appicon_23, R.drawable.appicon_24, R.drawable.appicon_25, R.drawable.appicon_26,
			R.drawable.appicon_27, R.drawable.appicon_28 };
	/**
	 * Exactly two digits, so [em_3] or [em_100] are not treated as codes.
	 */
	private static final Pattern EM = Pattern.compile("\\[em_(\\d{2})\\]");
	/**
	 * The reluctant .*? pairs each opening tag with the nearest closing tag, and DOTALL lets a
	 * quote span several lines.
	 */
	private static final Pattern QUOTE = Pattern.compile("\\[quote\\](.*?)\\[/quote\\]", Pattern.DOTALL);
	/**
	 * Matches a backslash, u and exactly four hex digits.
	 */
	private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// 获取随机字符串
	public static String getRandomString(int length) {
		// 36 possible characters; a length of 0 or less returns an empty string.
		String base = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	/**
	 * Each axis is scaled independently to reach exactly newWidth x newHeight. A zero width or
	 * height in the source gives an infinite scale factor.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, int newWidth, int newHeight) {

		int width = bgimage.getWidth();
		int height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		// For example, a 200x100 bitmap scaled to 100x100 gets factors 0.5 and 1.0, so its aspect
		// ratio changes.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		// filter true smooths the scaled pixels with bilinear filtering.
		return Bitmap.createBitmap(bgimage, 0, 0, width, height,
				matrix, true);
	}

	/**
	 * The result is the type followed by the current milliseconds, so requests sent in the same
	 * millisecond share an id.
	 */
	public static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/** 图片转 PNG 字节 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		// PNG is lossless, so Bitmap.compress ignores the quality value here.
		return compress(bmp, CompressFormat.PNG, 100, needRecycle);
	}

	/** 缩略图转字节：JPEG 80，体积小（微信缩略图限 32K） */
	public static byte[] bmpToByteArray2(final Bitmap bmp, final boolean needRecycle) {
		return compress(bmp, CompressFormat.JPEG, 80, needRecycle);
	}

	private static byte[] compress(Bitmap bmp, CompressFormat format, int quality, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// compress has written the whole image into output before any recycle, so the returned
		// bytes no longer need the bitmap.
		bmp.compress(format, quality, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/** 表情面板第 position 个（从 0 起）插入的代码，filterEm 把它换回图标 */
	public static String emCode(int position) {
		// For example, position 0 gives [em_01] and position 27 gives [em_28], the last icon.
		return String.format("[em_%02d]", position + 1);
	}

	/** [em_nn] 换成 <img src="图标资源id">，由 Html.ImageGetter 按数字 id 取图 */
	public static String filterEm(String str) {
		Matcher m = EM.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int n = Integer.parseInt(m.group(1));
			// Values outside 1 to 28 (such as 00 or 29) are left as written; for example, [em_03]
			// becomes an img tag with appicon_03's resource id as its src.
			String rep = n >= 1 && n <= EM_IDS.length ? "<img src=\"" + EM_IDS[n - 1] + "\">" : m.group();
			// appendReplacement treats $ and backslash as special, so the replacement is quoted to
			// copy it literally.
			m.appendReplacement(sb, Matcher.quoteReplacement(rep));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** [quote]...[/quote] 换成灰色的引用块 */
	public static String filterquto(String str) {
		// For example, "[quote]a[/quote]b" becomes the grey font block around "a", then a br tag,
		// then "b".
		return QUOTE.matcher(str).replaceAll("<font color=\"#888888\">$1</font><br>");
	}

	/** 把文字里的 \\uXXXX 转回字符，其它文字不变 */
	public static String unicodeToUtf8(String str) {
		Matcher m = UNICODE.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// Four hex digits give one UTF-16 unit; for example, 0041 gives 'A'.
			char c = (char) Integer.parseInt(m.group(1), 16);
			// The decoded character may itself be $ or a backslash, which appendReplacement would
			// otherwise treat as special.
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** 每个字符转成 \\uXXXX，unicodeToUtf8 的逆操作 */
	public static String CharToUnicode(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			// Lowercase, always four digits, one escape per UTF-16 unit; a surrogate pair becomes
			// two escapes, which unicodeToUtf8 decodes back one unit at a time.
			sb.append(String.format("\\u%04x", (int) str.charAt(i)));
		}
		return sb.toString();
	}

	public static void showResultDialog(Context context, String msg, String title) {
		// A null listener makes the button just close the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	public static void toastMessage(final Activity activity, final String message) {
		// runOnUiThread runs at once when already on the UI thread and otherwise posts the toast,
		// so this can be called from worker threads.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 调用处从不经 Util 打开进度框，没有要关闭的 */
	public static void dismissDialog() {
	}

	/** 已登录时返回 uid；未登录时打开登录页并返回 null */
	public static String loginuid(Activity activity) {
		// A missing uid falls back to "0", which counts as logged out.
		String uid = activity.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid", "0");
		if (uid.equals("0")) {
			Intent i = new Intent(activity, UserLoginActivity.class);
			i.putExtra("layoutshow", "1");
			activity.startActivity(i);
			// The login screen is started, and the caller has to stop on null.
			return null;
		}
		return uid;
	}

	/** filterEm 输出的 <img src="资源id"> 按数字 id 取图 */
	public static Html.ImageGetter emGetter(final Context context) {
		return new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// source must be an integer resource id as filterEm writes it; any other img src
				// throws NumberFormatException here.
				Drawable drawable = context.getResources().getDrawable(Integer.parseInt(source));
				// A drawable from resources starts with empty bounds, so without this Html would
				// show it with no size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		};
	}
}
