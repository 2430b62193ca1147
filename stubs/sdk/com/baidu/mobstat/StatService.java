// Stand-in for Baidu Mobile Statistics' StatService: analytics, every call does nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void setAppChannel(Context context, String channel, boolean saveWithCode) {}
	public static void onResume(Context context) {}
	public static void onPause(Context context) {}
	public static void onPageStart(Context context, String pageName) {}
	public static void onPageEnd(Context context, String pageName) {}
}
