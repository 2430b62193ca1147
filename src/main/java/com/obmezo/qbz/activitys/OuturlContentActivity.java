/*
 * Shows a web page from the intent's "url" in a WebView, lets the user share it to a WeChat chat
 * or timeline, and lets them change the page text size. onCreate reads title, url and an optional
 * thumb from the intent, then findviewbyid wires the controls and, if a network is connected,
 * calls init to configure the WebView and load the page; otherwise a retry label calls init when
 * tapped. The share button gets its listener only after a page finishes loading; sharing downloads
 * a thumbnail through FinalHttp into the album folder, then doshare builds and sends the WeChat
 * request. Text size is kept as one of four strings under "textsize" in the "appset" preferences,
 * and the single ProgressDialog field pd is shown and dismissed by both page loading and sharing.
 */
package com.obmezo.qbz.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.obmezo.qbz.myview.ChangeTextsizeDialog;
import com.obmezo.qbz.myview.Fx_Dialog;
import com.obmezo.qbz.utils.PictureUtil;
import com.obmezo.qbz.utils.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.Random;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint warning is suppressed because init turns on JavaScript for the WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class OuturlContentActivity extends Activity {
	private TextView refreshtxt;
	private WebView webview;

	private String url;
	private String title;
	private WebSettings webSettings;
	private ImageView backbutton;

	private Context context;
	private RelativeLayout refreshing;
	private ImageView share;

	/**
	 * Share thumbnail URL; stays empty when the intent has no "thumb", and the share listeners
	 * then replace it with the default logo path under MyConstants.Config.baseurl.
	 */
	private String thumb = "";
	private String desc = "";

	private IWXAPI api;
	public static final String APP_ID = MyConstants.Config.APP_ID;

	/**
	 * The "userinfo" store, where BaseUiListener writes openid, access_token and the absolute
	 * expiry time.
	 */
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j_articl);
		preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		context = this;

		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		// Without this check a missing extra would leave thumb null, and the later thumb.equals
		// calls need a non-null string.
		if (getIntent().getStringExtra("thumb") != null) {
			thumb = getIntent().getStringExtra("thumb");
		}

		findviewbyid();
	}

	private void findviewbyid() {
		backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webview = (WebView) findViewById(R.id.webview);
		refreshing = (RelativeLayout) findViewById(R.id.refreshing);
		refreshtxt = (TextView) findViewById(R.id.refreshtxt);
		
		//字体设置
		textsizeset=(ImageView)findViewById(R.id.textsizeset);
		textsizeset.setOnClickListener(tssetlistener);
		tspreferences = getSharedPreferences("appset", Context.MODE_PRIVATE);
		tssetstr=tspreferences.getString("textsize", "Middle");

		// init runs only with a connection; otherwise the refreshing overlay offers a retry that
		// hides itself and calls init without checking the network again.
		if (isNetworkAvailable(context) == true) {
			refreshing.setVisibility(View.GONE);
			init();
		} else {
			Toast.makeText(context, context.getString(R.string.netbad),
					Toast.LENGTH_LONG).show();
			refreshing.setVisibility(View.VISIBLE);
			refreshtxt.setText(context.getString(R.string.netreload));
			refreshtxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshing.setVisibility(View.GONE);
					init();
				}
			});

		}

		// No listener is attached here, so taps on share do nothing until onPageFinished sets
		// sharelistener.
		share = (ImageView) findViewById(R.id.share);


	}

	private void init() {
		webSettings = webview.getSettings();
		
		//加载字体大小
		if(tssetstr.equals("Large")){
			webSettings.setTextSize(TextSize.LARGEST);
		}
		if(tssetstr.equals("Big")){
			webSettings.setTextSize(TextSize.LARGER);
		}
		if(tssetstr.equals("Middle")){
			webSettings.setTextSize(TextSize.NORMAL);
		}
		if(tssetstr.equals("Small")){
			webSettings.setTextSize(TextSize.SMALLER);
		}
		
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		// The page is always fetched from the network rather than from the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebChromeClient(new WebChromeClient());
		// The loading dialog stays up until onPageFinished; the back key closes it, and returning
		// false lets the key event carry on.
		pd = ProgressDialog.show(context, "", context.getString(R.string.jzz));
		pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pd.dismiss();
				}
				return false;
			}
		});
		webview.loadUrl(url);
		// onPageFinished runs for every page the WebView finishes, including followed links, so it
		// dismisses pd and reattaches the share listener each time.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				pd.dismiss();
				share.setOnClickListener(sharelistener);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Links open inside this WebView instead of an outside browser; returning true
				// marks the load as handled here.
				view.loadUrl(url);
				return true;

			}

		});
		// Back steps through the WebView history; with no history, handled stays false and the
		// activity's normal back handling finishes it.
		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					if (webview.canGoBack() == true) {
						webview.goBack();// 返回上一页面
						handled = true;
					}
				}
				return handled;
			}
		});
	}

	// 判断是否有网
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// 点击分享时显示选项
	private Fx_Dialog fxdialog;
	private RelativeLayout weixinlayout, wxpyqlayout;
	private TextView fxcancel;
	//修改字体
	private ImageView textsizeset;
	private String tssetstr;
	private ChangeTextsizeDialog ctd;
	private SharedPreferences tspreferences;

	/**
	 * Opens the text size dialog and checks the radio button for the stored value. tslistener is
	 * attached first, so pre-checking a button writes that same value back to the preferences. Any
	 * choice is committed right away by tslistener, so cancel only closes the dialog, and the
	 * stored choice is applied the next time init runs.
	 */
	View.OnClickListener tssetlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			tspreferences = context.getSharedPreferences(
					"appset", 0);
			tssetstr=tspreferences.getString("textsize", "Middle");
			ctd = new ChangeTextsizeDialog(context);
			ctd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ctd.setCanceledOnTouchOutside(true);
			ctd.show();
			View dialogview = ctd.getCustomView();
			RadioGroup tsradiogroup = (RadioGroup) dialogview.findViewById(R.id.tsradiogroup);
			tsradiogroup.setOnCheckedChangeListener(tslistener);
			RadioButton Large = (RadioButton) dialogview.findViewById(R.id.Large);
			if(tssetstr.equals("Large")){
				Large.setChecked(true);
			}
			RadioButton Big = (RadioButton) dialogview.findViewById(R.id.Big);
			if(tssetstr.equals("Big")){
				Big.setChecked(true);
			}
			RadioButton Middle = (RadioButton) dialogview.findViewById(R.id.Middle);
			if(tssetstr.equals("Middle")){
				Middle.setChecked(true);
			}
			RadioButton Small = (RadioButton) dialogview.findViewById(R.id.Small);
			if(tssetstr.equals("Small")){
				Small.setChecked(true);
			}
			
			TextView tscancel = (TextView) dialogview.findViewById(R.id.tscancel);
			tscancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v){
				ctd.dismiss();
				}
			});
			TextView tsconfirm = (TextView) dialogview.findViewById(R.id.tsconfirm);
			tsconfirm.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v){
				// Confirm reads the value back from the preferences, since tslistener has already
				// saved it there, and applies it to the live WebSettings.
				tssetstr=tspreferences.getString("textsize", "Middle");
				
				if(tssetstr.equals("Large")){
					webSettings.setTextSize(TextSize.LARGEST);
				}
				if(tssetstr.equals("Big")){
					webSettings.setTextSize(TextSize.LARGER);
				}
				if(tssetstr.equals("Middle")){
					webSettings.setTextSize(TextSize.NORMAL);
				}
				if(tssetstr.equals("Small")){
					webSettings.setTextSize(TextSize.SMALLER);
				}
				
				ctd.dismiss();
				}
			});

		}
	};
	/**
	 * Saves the checked button as its size name; an unknown id, or none checked, saves Middle.
	 * commit writes synchronously, so the confirm button reads the new value.
	 */
	private RadioGroup.OnCheckedChangeListener tslistener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			tspreferences = context.getSharedPreferences(
					"appset", 0);
			SharedPreferences.Editor edit = tspreferences.edit();
			switch (group.getCheckedRadioButtonId()) {
			case R.id.Large:
				edit.putString("textsize", "Large");
				break;
			case R.id.Big:
				edit.putString("textsize", "Big");
				break;
			case R.id.Middle:
				edit.putString("textsize", "Middle");
				break;
			case R.id.Small:
				edit.putString("textsize", "Small");
				break;
			default:
				edit.putString("textsize", "Middle");
				break;
			}
			edit.commit();
		}

	};

	/**
	 * Fills in defaults on first use (the logo URL for thumb, the intent title for desc), then
	 * shows the share dialog with the chat and timeline targets.
	 */
	private OnClickListener sharelistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(thumb.equals("")){
				thumb=MyConstants.Config.baseurl+"appapi/fxapplogo.jpg";
			}
			if(desc.equals("")){
				desc=title;
			}
			fxdialog = new Fx_Dialog(context);
			fxdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			fxdialog.setCanceledOnTouchOutside(true);
			fxdialog.show();
			View dialogview = fxdialog.getCustomView();

			weixinlayout = (RelativeLayout) dialogview.findViewById(R.id.weixinlayout);
			weixinlayout.setOnClickListener(weixinlistener);

			wxpyqlayout = (RelativeLayout) dialogview.findViewById(R.id.wxpyqlayout);
			wxpyqlayout.setOnClickListener(wxpyqlistener);

			fxcancel = (TextView) dialogview.findViewById(R.id.fxcancel);
			fxcancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fxdialog.dismiss();
				}
			});

		}
	};


	private ProgressDialog pd;
	/**
	 * Shows a progress dialog, replacing the earlier pd reference, then picks the thumbnail. A URL
	 * containing ".jpg", ".jpeg" or ".png" anywhere is kept, so "pic.png?w=200" passes while
	 * "pic.gif" is swapped for the default logo.
	 */
	private OnClickListener weixinlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			pd = ProgressDialog.show(v.getContext(), "",
					context.getString(R.string.fxjzz));
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						pd.dismiss();
					}
					return false;
				}
			});

			if(!thumb.equals("")){
				if((thumb.indexOf(".jpg")>-1) || (thumb.indexOf(".jpeg")>-1) ||(thumb.indexOf(".png")>-1)){
					downloadpic(thumb,"weixin");
				}else{
					thumb=MyConstants.Config.baseurl+"appapi/fxapplogo.jpg";
					downloadpic(thumb,"weixin");
				}
			}else{
				thumb=MyConstants.Config.baseurl+"appapi/fxapplogo.jpg";
				downloadpic(thumb,"weixin");
			}

		}
	};
	/**
	 * Same steps as weixinlistener, except that the "wxpyq" action makes doshare post to the
	 * timeline.
	 */
	private OnClickListener wxpyqlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			pd = ProgressDialog.show(v.getContext(), "",
					context.getString(R.string.fxjzz));
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						pd.dismiss();
					}
					return false;
				}
			});

			if(!thumb.equals("")){
				if((thumb.indexOf(".jpg")>-1) || (thumb.indexOf(".jpeg")>-1) ||(thumb.indexOf(".png")>-1)){
					downloadpic(thumb,"wxpyq");
				}else{
					thumb=MyConstants.Config.baseurl+"appapi/fxapplogo.jpg";
					downloadpic(thumb,"wxpyq");
				}
			}else{
				thumb=MyConstants.Config.baseurl+"appapi/fxapplogo.jpg";
				downloadpic(thumb,"wxpyq");
			}

		}
	};
	private String downpicname = "";
	/**
	 * Downloads the share thumbnail under a random name and, once it is saved, reuses that file for
	 * every later share, even if picurl changes. An empty
	 * downpicname means no file is saved yet.
	 */
	private void downloadpic(String picurl, final String action) {
		if (downpicname.equals("")) {
			// Six characters drawn from 36 letters and digits plus ".jpg", for example
			// "k3x9ab.jpg", saved under PictureUtil.getAlbumPath().
			final String picname = getRandomString(6) + ".jpg";
			FinalHttp fh = new FinalHttp();
			fh.download(picurl, PictureUtil.getAlbumPath() + picname,
					new AjaxCallBack<File>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(File t) {
							super.onSuccess(t);
							// The progress dialog is dismissed here and again at the start of
							// doshare.
							pd.dismiss();
							downpicname = picname;
							doshare(picname, action);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// nothing was saved, so download again next time
							downpicname = "";
							pd.dismiss();
							Toast.makeText(getApplicationContext(),
									context.getString(R.string.fxsb),
									Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			doshare(downpicname, action);
		}
	}

	/**
	 * Handles a login response. Null or empty JSON shows a failure dialog and stops. Otherwise it
	 * stores openid, access_token and an absolute expiry of now plus expires_in seconds times
	 * 1000, so "7776000" adds 7,776,000,000 ms. If a key is missing, the puts made before it are
	 * still committed, and doComplete is then called as a hook for subclasses.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			if (null == response) {
				Util.showResultDialog(OuturlContentActivity.this, "返回为空",
						"登录失败");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Util.showResultDialog(OuturlContentActivity.this, "返回为空",
						"登录失败");
				return;
			}
			SharedPreferences.Editor edit = preferences.edit();
			JSONObject values = (JSONObject) response;
			try {
				edit.putString("openid", values.getString("openid"));
				edit.putString("access_token",
						values.getString("access_token"));
				edit.putString(
						"expires_in",
						System.currentTimeMillis()
								+ Long.parseLong(values
										.getString("expires_in")) * 1000 + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			edit.commit();
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Util.toastMessage(OuturlContentActivity.this, "onError: "
					+ e.errorDetail);
			Util.dismissDialog();
		}

		@Override
		public void onCancel() {
			Util.toastMessage(OuturlContentActivity.this, "onCancel: ");
			Util.dismissDialog();
		}
	}

	/**
	 * Sets the token and openid on the shared MyConstants.Config.mTencent only when all three
	 * strings are non-empty; a missing key throws and is swallowed, leaving mTencent unchanged.
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				MyConstants.Config.mTencent.setAccessToken(token, expires);
				MyConstants.Config.mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Subclass whose hook passes the saved response on to initOpenidAndToken.
	 */
	IUiListener qqListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
		};
	};

	/**
	 * Builds a webpage message from the activity's url, the loaded page's title as title, and the
	 * intent title as description. The thumbnail is the saved file scaled to 100×100, or the
	 * bundled logo when picname is empty. The two branches differ only in scene, Session for
	 * "weixin" and Timeline for "wxpyq"; any other action sends nothing.
	 */
	private void doshare(final String picname, String action) {
		pd.dismiss();
		if (action.equals("weixin")) {
			api = WXAPIFactory.createWXAPI(this, APP_ID);
			api.registerApp(APP_ID);
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = webview.getTitle();
			msg.description = title;
			if(!picname.equals("")){
				Bitmap bmp = BitmapFactory.decodeFile(PictureUtil.getAlbumPath()+picname);
				Bitmap thumbBmp = zoomImage(bmp, 100, 100);
				// 已是100×100时缩放返回的就是原图，不能回收
				if (thumbBmp != bmp) bmp.recycle();
				msg.thumbData = Util.bmpToByteArray2(thumbBmp, true);
			}else{
				Bitmap logo = BitmapFactory.decodeResource(getResources(),
						R.drawable.fxapplogo);
				msg.thumbData = Util.bmpToByteArray(logo, true);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// A unique transaction id, "webpage" followed by the current milliseconds.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			fxdialog.dismiss();
		}
		if (action.equals("wxpyq")) {
			api = WXAPIFactory.createWXAPI(this, APP_ID);
			api.registerApp(APP_ID);
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = webview.getTitle();
			msg.description = title;
			if(!picname.equals("")){
				Bitmap bmp = BitmapFactory.decodeFile(PictureUtil.getAlbumPath()+picname);
				Bitmap thumbBmp = zoomImage(bmp, 100, 100);
				if (thumbBmp != bmp) bmp.recycle();
				msg.thumbData = Util.bmpToByteArray2(thumbBmp, true);
			}else{
				Bitmap logo = BitmapFactory.decodeResource(getResources(),
						R.drawable.fxapplogo);
				msg.thumbData = Util.bmpToByteArray(logo, true);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
			fxdialog.dismiss();
		}
		
	}

	/**
	 * Scales width and height independently, so the aspect ratio is not kept: a 400×200 image gets
	 * factors 0.25 and 0.5 and comes out 100×100. The last argument turns on filtering for
	 * smoother scaling.
	 */
	public Bitmap zoomImage(Bitmap bgimage, int newWidth, int newHeight) {

		int width = bgimage.getWidth();
		int height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, width, height,
				matrix, true);
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Each character is chosen uniformly from the 36-character base; a length of 0 returns an
	 * empty string.
	 */
	public static String getRandomString(int length) { // length
														// 表示生成字符串的长度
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
	 * Passes lifecycle events to the WebView so it resumes and pauses along with the activity, and
	 * to StatService for usage statistics.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		webview.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		webview.onPause();
		StatService.onPause(this);
	}

}
