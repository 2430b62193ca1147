/*
 * Shows the web page named by the launching Intent's "url" extra in a WebView and lets the user
 * share it as a link card to a WX chat session or timeline. onCreate reads the extras and the
 * saved text size, wires the views, configures the WebView and calls loadweb, which either loads
 * the page behind a progress dialog or shows a tap-to-reload error layout. A share tap runs
 * sharelistener, then weixinlistener or wxpyqlistener, then downloadpic, which saves a thumbnail
 * into the album folder and passes its file name to doshare. The text-size dialog saves each
 * choice to the "appset" preferences and applies it to the page on confirm. The IUiListener
 * classes store an authorization response's openid, token and expiry in the "userinfo"
 * preferences.
 */
package com.obmezo.qbz.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.Callback;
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

// 外部链接界面
public class OuturlActivity extends Activity implements Callback {

	private WebView webview;
	/**
	 * Kept as a field so the text-size confirm button can change the size of the page that is
	 * already loaded.
	 */
	private WebSettings webSettings;

	private ImageView backimg, share, textsizeset;

	/**
	 * Used both as the page to load and as the webpageUrl of every shared message, so a share
	 * always points at the starting page even after the user follows links.
	 */
	private String url;
	/**
	 * Image URL for the share thumbnail; sharelistener may overwrite it with fximg or a fallback,
	 * and the new value stays for later shares.
	 */
	private String thumb;
	private String fximg;
	private String description;

	private RelativeLayout errorlayout;

	/**
	 * Cleared by onReceivedError so onPageFinished leaves the dialog alone after a failed load;
	 * loadweb sets it back to true before each retry.
	 */
	private boolean webviewloaded;

	// 微信
	public static final String APP_ID = MyConstants.Config.APP_ID;
	private IWXAPI api;

	private Context context;
	private Fx_Dialog fxdialog;

	private RelativeLayout weixinlayout, wxpyqlayout;
	private TextView fxcancel;

	/**
	 * One field serves both the page-loading dialog and each share's dialog; every share tap
	 * replaces it, and later dismiss calls act on whichever dialog is current.
	 */
	private ProgressDialog pd;

	private SharedPreferences preferences;

	// 字体大小
	private String tssetstr;
	private SharedPreferences tspreferences;
	/**
	 * Each tap on the text-size button builds a new dialog here, and its cancel and confirm
	 * buttons dismiss that one.
	 */
	private ChangeTextsizeDialog ctd;
	
	//当前下载的图片name
	private String downpicname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewpage_layout_new);

		// Defaults to empty strings so the later equals("") checks on these fields never run on
		// null.
		pd = null;
		thumb = "";
		fximg = "";
		webviewloaded = true;
		downpicname = "";

		context = this;

		preferences = getSharedPreferences("userinfo", MODE_PRIVATE);

		tspreferences = getSharedPreferences("appset", MODE_PRIVATE);
		// "Middle" is the default and maps to TextSize.NORMAL in initwebsetting.
		tssetstr = tspreferences.getString("textsize", "Middle");

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		if (intent.getStringExtra("thumb") != null) {
			thumb = intent.getStringExtra("thumb");
		}
		if (intent.getStringExtra("fximg") != null) {
			fximg = intent.getStringExtra("fximg");
		}
		if (intent.getStringExtra("description") == null) {
			description = "";
		} else {
			description = intent.getStringExtra("description");
		}

		// findviewbyid
		findviewbyid();

		// initwebsetting
		initwebsetting();

		// The dialog must exist before loadweb, which calls pd.show() or pd.dismiss() on it
		// without a null check.
		pd = ProgressDialog.show(OuturlActivity.this, "",
				context.getString(R.string.webviewloading));
		pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Dismisses on back and returns false, so the page keeps loading behind the closed
				// dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pd.dismiss();
				}
				return false;
			}
		});

		loadweb();

		// 添加分享功能
		share.setOnClickListener(sharelistener);
		textsizeset.setOnClickListener(textsizesetlistener);
	}

	// weburl
	private void loadweb() {

		// Connectivity is checked only here; failures once loading has started arrive through
		// onReceivedError instead.
		if (Util.isNetworkAvailable(getApplicationContext())) {

			webviewloaded = true;

			// On a retry from the error layout this shows the same dialog again.
			pd.show();
			webview.setVisibility(View.VISIBLE);
			errorlayout.setVisibility(View.GONE);

			webview.loadUrl(url);

			webviewloaded = true;

		} else {
			pd.dismiss();
			webview.setVisibility(View.GONE);
			errorlayout.setVisibility(View.VISIBLE);

			Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
		}

	}

	// findviewbyid
	private void findviewbyid() {

		errorlayout = (RelativeLayout) findViewById(R.id.reloadpagelayout);
		// Tapping the error layout retries the whole load, including the connectivity check.
		errorlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadweb();
			}
		});

		webview = (WebView) findViewById(R.id.localhtmlwebview);
		backimg = (ImageView) findViewById(R.id.webview_backimg);
		backimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the activity at once instead of going back through the WebView history.
				finish();
			}
		});

		share = (ImageView) findViewById(R.id.webview_share);
		textsizeset = (ImageView) findViewById(R.id.webview_textset);
	}

	// initwebsetting
	@SuppressLint("SetJavaScriptEnabled")
	private void initwebsetting() {

		webSettings = webview.getSettings();

		// 设置字体大小模式
		if (tssetstr.equals("Large")) {
			// Only the four strings that tslistener writes are matched; any other stored value
			// leaves the WebView's default size.
			webSettings.setTextSize(TextSize.LARGEST);
		}
		if (tssetstr.equals("Big")) {
			webSettings.setTextSize(TextSize.LARGER);
		}
		if (tssetstr.equals("Middle")) {
			webSettings.setTextSize(TextSize.NORMAL);
		}
		if (tssetstr.equals("Small")) {
			webSettings.setTextSize(TextSize.SMALLER);
		}

		// 设置宽高适合
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// 脚本支持
		webSettings.setJavaScriptEnabled(true);

		// 设置广泛视图
		webSettings.setUseWideViewPort(true);

		// 设置支持缩放
		webSettings.setSupportZoom(true);

		// 设置加载模式
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 设置web
		webview.setWebChromeClient(new WebChromeClient());
		// Returning true after loadUrl keeps every followed link inside this WebView instead of
		// handing it to another app.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// onPageFinished also fires for a failed load; by then onReceivedError has already
				// dismissed the dialog and cleared the flag.
				if (webviewloaded) {
					pd.dismiss();
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				webviewloaded = false;

				pd.dismiss();
				webview.setVisibility(View.GONE);
				errorlayout.setVisibility(View.VISIBLE);

				Toast.makeText(context, "网络通讯异常", Toast.LENGTH_LONG).show();
			}
		});

		// webview back
		webview.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back on key-down walks the page history; once there is none it returns false so
				// the activity handles back and closes.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (webview.canGoBack()) {
							webview.goBack();
							return true;
						}
					}
				}
				return false;
			}
		});

	}

	// 按钮监听
	private RadioGroup.OnCheckedChangeListener tslistener = new RadioGroup.OnCheckedChangeListener() {

		// Saves each change right away, but the page only changes when tsconfirm re-reads the
		// preference, so cancelling after a change keeps the new value saved without resizing the
		// page.
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			tspreferences = getSharedPreferences("appset", MODE_PRIVATE);
			Editor edit = tspreferences.edit();
			// Reads the checked id from the group; any id other than the four buttons is stored as
			// "Middle".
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

	// 按钮监听
	private OnClickListener textsizesetlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			tspreferences = getSharedPreferences("appset", MODE_PRIVATE);

			// Re-read on every open so the radio buttons show the last saved choice.
			tssetstr = tspreferences.getString("textsize", "Middle");

			ctd = new ChangeTextsizeDialog(OuturlActivity.this);
			ctd.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
			ctd.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
			ctd.show();

			View dialogview = ctd.getCustomView();

			RadioGroup tsradiogroup = (RadioGroup) dialogview
					.findViewById(R.id.tsradiogroup);
			// The listener is attached before the pre-check below, so setChecked also fires it and
			// saves the same value again.
			tsradiogroup.setOnCheckedChangeListener(tslistener);

			RadioButton Large = (RadioButton) dialogview
					.findViewById(R.id.Large);
			if (tssetstr.equals("Large")) {
				Large.setChecked(true);
			}
			RadioButton Big = (RadioButton) dialogview
					.findViewById(R.id.Big);
			if (tssetstr.equals("Big")) {
				Big.setChecked(true);
			}
			RadioButton Middle = (RadioButton) dialogview
					.findViewById(R.id.Middle);
			if (tssetstr.equals("Middle")) {
				Middle.setChecked(true);
			}
			RadioButton Small = (RadioButton) dialogview
					.findViewById(R.id.Small);
			if (tssetstr.equals("Small")) {
				Small.setChecked(true);
			}

			TextView tscancel = (TextView) dialogview
					.findViewById(R.id.tscancel);
			tscancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ctd.dismiss();
				}
			});
			TextView tsconfirm = (TextView) dialogview
					.findViewById(R.id.tsconfirm);
			tsconfirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Takes the size from the preferences written by tslistener, not from the
					// radio group.
					tssetstr = tspreferences.getString("textsize", "Middle");
					if (tssetstr.equals("Large")) {
						webSettings.setTextSize(TextSize.LARGEST);
					}
					if (tssetstr.equals("Big")) {
						webSettings.setTextSize(TextSize.LARGER);
					}
					if (tssetstr.equals("Middle")) {
						webSettings.setTextSize(TextSize.NORMAL);
					}
					if (tssetstr.equals("Small")) {
						webSettings.setTextSize(TextSize.SMALLER);
					}
					ctd.dismiss();
				}
			});

		}
	};

	// 分享监听
	private OnClickListener sharelistener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// 分享内容图片
			if (!fximg.equals("")) {
				thumb = fximg;
			}
			if (thumb.equals("")) {
				thumb = MyConstants.Config.baseurl + "fxapplogo.png";
			}

			// showp
			fxdialog = new Fx_Dialog(OuturlActivity.this);
			fxdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
			fxdialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
			fxdialog.show();

			View dialogview = fxdialog.getCustomView();

			// The share targets are looked up again in each new dialog, so their listeners are
			// bound on every tap.
			weixinlayout = (RelativeLayout) dialogview
					.findViewById(R.id.weixinlayout);
			weixinlayout.setOnClickListener(weixinlistener);
			wxpyqlayout = (RelativeLayout) dialogview.findViewById(R.id.wxpyqlayout);
			wxpyqlayout.setOnClickListener(wxpyqlistener);
			fxcancel = (TextView) dialogview
					.findViewById(R.id.fxcancel);
			fxcancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					fxdialog.dismiss();
				}
			});

		}
	};

	// 微信监听
	private OnClickListener weixinlistener = new OnClickListener() {

		@Override
		public void onClick(final View v) {

			// Replaces pd with a share dialog; downloadpic's callbacks and doshare dismiss this
			// one.
			pd = ProgressDialog.show(v.getContext(), "",
					context.getString(R.string.runshare));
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

			// The extension test is a substring search, so a URL such as "a.png?v=1" is downloaded
			// as given; any URL without .jpg, .jpeg or .png is swapped for baseurl +
			// "fxapplogo.jpg".
			if (!thumb.equals("")) {
				if (thumb.indexOf(".jpg") > -1 || thumb.indexOf(".jpeg") > -1
						|| thumb.indexOf(".png") > -1) {
					downloadpic(thumb, "weixin");
				} else {
					thumb = MyConstants.Config.baseurl + "fxapplogo.jpg";
					downloadpic(thumb, "weixin");
				}
			} else {
				thumb = MyConstants.Config.baseurl + "fxapplogo.jpg";
				downloadpic(thumb, "weixin");
			}
		}
	};

	// 朋友圈监听
	private OnClickListener wxpyqlistener = new OnClickListener() {

		@Override
		public void onClick(final View v) {

			pd = ProgressDialog.show(v.getContext(), "",
					context.getString(R.string.runshare));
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

			if (!thumb.equals("")) {
				if (thumb.indexOf(".jpg") > -1 || thumb.indexOf(".jpeg") > -1
						|| thumb.indexOf(".png") > -1) {
					downloadpic(thumb, "wxpyq");
				} else {
					thumb = MyConstants.Config.baseurl + "fxapplogo.jpg";
					downloadpic(thumb, "wxpyq");
				}
			} else {
				thumb = MyConstants.Config.baseurl + "fxapplogo.jpg";
				downloadpic(thumb, "wxpyq");
			}
		}
	};

	// accept the Login info of qq
	IUiListener qqListener = new BaseUiListener() {

		@Override
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
		}
	};

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// A null or empty response shows the failure toast and stores nothing.
			if (null == response) {
				Toast.makeText(OuturlActivity.this, "授权失败", Toast.LENGTH_LONG)
						.show();
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Toast.makeText(OuturlActivity.this, "授权失败", Toast.LENGTH_LONG)
						.show();
				return;
			}
			Editor edit = preferences.edit();
			JSONObject values = (JSONObject) response;
			try {
				edit.putString("openid", values.getString("openid"));
				edit.putString("access_token",
						values.getString("access_token"));
				// Turns the relative expires_in seconds into an absolute time in milliseconds; for
				// example "3600" at time T stores T + 3,600,000.
				edit.putString(
						"expires_in",
						String.valueOf(System.currentTimeMillis()
								+ (Long.parseLong(values
										.getString("expires_in")) * 1000)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If a key is missing, the JSONException is printed, whatever was put before it is
			// still committed, and doComplete still runs.
			edit.commit();
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
			Toast.makeText(OuturlActivity.this, "授权成功", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(UiError e) {
			Util.toastMessage(OuturlActivity.this, "onError: " + e.errorDetail);
			Util.dismissDialog();
		}

		@Override
		public void onCancel() {
			Util.toastMessage(OuturlActivity.this, "onCancel: ");
			Util.dismissDialog();
		}
	}

	/**
	 * Sets the token only when all three values are non-empty; any exception, such as a missing
	 * key, is swallowed and nothing changes.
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

	private void downloadpic(String picurl, final String action) {

		// downpicname works as a per-activity cache. It is set once the first download is saved,
		// and every later share to either target reuses that file, even if picurl has changed since.
		if (downpicname.equals("")) {
			
			// Six random characters give 36^6 possible names; the file goes into
			// PictureUtil.getAlbumPath().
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
							// The share dialog is closed before doshare, which dismisses it again.
							pd.dismiss();
							downpicname = picname;
							doshare(picname, action);

						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// The file name is recorded only on success, so after a failure the
							// next share tap downloads again.
							super.onFailure(t, errorNo, strMsg);
							// 下载失败后允许重新下载
							downpicname = "";
							pd.dismiss();
							Toast.makeText(getApplicationContext(),
									context.getString(R.string.sharefailure),
									Toast.LENGTH_SHORT).show();
						}
					});
			
		}else{
			doshare(downpicname, action);
		}
	}

	/**
	 * Both branches build the same link message and differ only in the scene, session or timeline,
	 * chosen by action.
	 */
	private void doshare(String picname, String action) {
		pd.dismiss();

		// WEIXIN
		if (action.equals("weixin")) {
			// The API object is created and registered again on each share.
			api = WXAPIFactory.createWXAPI(OuturlActivity.this, APP_ID);
			api.registerApp(APP_ID);

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// The title is whatever page is shown now, which may differ from url if the user
			// followed links.
			msg.title = webview.getTitle();
			msg.description = description;

			if (!picname.equals("")) {
				Bitmap oripicbmp = BitmapFactory.decodeFile(PictureUtil
						.getAlbumPath() + picname);
				// The image is forced to 100x100 whatever its shape; the original is recycled only
				// when createBitmap returned a new bitmap, which it does not when no scaling is
				// needed.
				Bitmap bmp = zoomImage(oripicbmp, 100, 100);
				if (bmp != oripicbmp) oripicbmp.recycle();
				msg.thumbData = Util.bmpToByteArray2(bmp, true);
			} else {
				Bitmap logo = BitmapFactory.decodeResource(getResources(),
						R.drawable.fxapplogo);
				msg.thumbData = Util.bmpToByteArray(logo, true);
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			fxdialog.dismiss();
		}
		
		// WXPyq
		if (action.equals("wxpyq")) {
			api = WXAPIFactory.createWXAPI(OuturlActivity.this, APP_ID);
			api.registerApp(APP_ID);

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = webview.getTitle();
			msg.description = description;

			if (!picname.equals("")) {
				Bitmap oripicbmp = BitmapFactory.decodeFile(PictureUtil
						.getAlbumPath() + picname);
				Bitmap bmp = zoomImage(oripicbmp, 100, 100);
				if (bmp != oripicbmp) oripicbmp.recycle();
				msg.thumbData = Util.bmpToByteArray2(bmp, true);
			} else {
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
	 * Scales each axis on its own, so the aspect ratio is not kept; for example 400x200 gives
	 * factors 0.25 and 0.5, and both result in 100x100.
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

	/**
	 * The result is the type followed by the current milliseconds, so requests sent in the same
	 * millisecond share an id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * The Drawable.Callback methods required by the interface do nothing here.
	 */
	@Override
	public void invalidateDrawable(Drawable who) {

	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {

	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {

	}

	// 获取随机字符串
	public static String getRandomString(int length) {
		String base = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Resumes the WebView's paused work and pairs with the StatService.onPause call in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		webview.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		// Pauses the WebView while the activity is hidden and ends the StatService session begun
		// in onResume.
		super.onPause();
		webview.onPause();
		StatService.onPause(this);
	}

}
