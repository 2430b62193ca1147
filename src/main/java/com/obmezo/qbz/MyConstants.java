package com.obmezo.qbz;

import android.content.res.Resources;

import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

public class MyConstants {
	public static class Config {
		public static String APP_ID = "wx0000000000000000";//微信AppID
		public static String Secret = "wxsecret";//微信AppSecret
		public static String mAppid = "100000000";//QQ互联AppID
		public static Tencent mTencent;
		public static String baseurl = System.getProperty("qbz.baseurl", "http://news.example/");
		public static String wxapi = System.getProperty("qbz.wxapi", "https://api.weixin.qq.com/");
		public static String thekey = "qbzkey";
		public static int versionCode = 1;
		public static int s_width = Resources.getSystem().getDisplayMetrics().widthPixels;//屏幕宽度
		public static int myat;
		public static int mymessage;
		public static int mypltome;
		public static boolean hdlistrefresh = false;
		public static String homeformstr = "";
		public static Map<Integer, String> catmap = new HashMap<Integer, String>();
		public static int home_vp_index = 0;
		public static String cancelcellnewsid = "";
		public static boolean returnpl = false;
		public static int returnplsum = 0;
	}
}
