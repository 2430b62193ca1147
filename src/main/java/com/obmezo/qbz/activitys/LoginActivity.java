/*
 * Runs the sign-in screen, which signs users in through WeChat, QQ or a phone-login screen and
 * saves the result in the "userinfo" preferences. onCreate either shows the chooser layout or,
 * driven by intent extras, starts WeChat or QQ login at once. The QQ path runs qqlogin, then
 * qqListener stores the token, then updateUserInfo fetches the profile, then qqLoginHandler calls
 * exrlogin, and shownamedialog follows when the server has no account yet. The dialogs,
 * preferences and the FinalHttp client are fields shared by these callbacks.
 */
package com.obmezo.qbz.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.obmezo.qbz.myview.userconfirm;
import com.obmezo.qbz.utils.Util;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	/**
	 * One HTTP client serves both server calls, so the UTF-8 charset set in shownamedialog stays
	 * in force for later requests too.
	 */
	FinalHttp fh=new FinalHttp();
	private Context context;
	/**
	 * Private "userinfo" store where uid, username, usertype, userhead and the QQ openid,
	 * access_token and expiry are written.
	 */
	private SharedPreferences preferences;
	private IWXAPI api;  
	private ImageView backbutton,weixinlogin,mobilelogin,qqlogin;
	public static final String APP_ID=MyConstants.Config.APP_ID;
	private ProgressDialog pd;
	private EditText loginname;
	private TextView tishi;
	private Button confirm ,cancel;
	private UserInfo mInfo;
	private Intent intent;
	/**
	 * act picks the login provider ("weixin" or "qq") and layoutshow is "1" when the chooser
	 * layout should be shown.
	 */
	private String act,layoutshow;
	
	private userconfirm uc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=LoginActivity.this;

		preferences=context.getSharedPreferences("userinfo", context.MODE_PRIVATE);
		intent=getIntent();
		act=intent.getStringExtra("act");
		layoutshow=intent.getStringExtra("layoutshow");
		// With layoutshow "1" the chooser is shown and the user picks. Otherwise no layout is set
		// and the provider named by act is launched directly.
		if(layoutshow.equals("1")) {
			setTheme(R.style.BlackTheme);
			// requestWindowFeature must run before setContentView, or Android rejects the window
			// feature.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_login);
			findviewbyid();
		}else {
			if(act.equals("weixin")) {
				weixinlogin();
			}
			if(act.equals("qq")) {
				qqlogin();
			}
		}

	}

	private void findviewbyid() {
		backbutton=(ImageView) findViewById(R.id.login_back_hrliv);
		backbutton.setOnClickListener(backlistener);
		qqlogin=(ImageView) findViewById(R.id.login_qq);
		qqlogin.setOnClickListener(qqloginlistener);
		weixinlogin=(ImageView) findViewById(R.id.weixinlogin_img_imgv);
		weixinlogin.setOnClickListener(weixinlistener);
		mobilelogin=(ImageView) findViewById(R.id.login_phone);
		mobilelogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.setClass(context, MobileLoginActivity.class);
				startActivity(i);
				// Finishing here removes this screen, so going back from the phone login skips the
				// chooser.
				finish();
			}
		});
		
	}
	private OnClickListener backlistener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Sends a WeChat authorization request for the user-info scope and closes this activity right
	 * away, so the WeChat reply is not handled by this class.
	 */
	private void weixinlogin() {
		api = WXAPIFactory.createWXAPI(context, APP_ID);
		api.registerApp(APP_ID);
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "none";
		api.sendReq(req);
		finish();
	}
	
	private OnClickListener weixinlistener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			weixinlogin();
		}
	};
	String inputnicheng="";
	/**
	 * Asks the server whether an account already exists for this provider key. A uid other than
	 * "0" means yes, and the user is stored and the screen closes. A uid of "0" opens the username
	 * dialog. A JSON parse error or a failed request only shows a network-error toast.
	 */
	private void exrlogin(final String key,final String nicheng,final String from,final String userhead) {
		pd=ProgressDialog.show(context, "", "请稍侯...");
		pd.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back dismisses the spinner only. The request keeps running and its callback
				// still fires.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					pd.dismiss();
				}
				return false;
			}
		});
		String loginurl=MyConstants.Config.baseurl+"index.php?m=member&c=index&a=exrlogin&app=1&from="+from+"&key="+key;
		fh.get(loginurl,new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String str=t.toString();
				try {
					JSONObject datajson=new JSONObject(str);
					if(!datajson.getString("uid").equals("0")) {
						pd.dismiss();
						Toast.makeText(context, context.getString(R.string.toast_landingsuccess),Toast.LENGTH_LONG).show();
						preferences=getSharedPreferences("userinfo", context.MODE_PRIVATE);
						Editor edit=preferences.edit();
						edit.putString("uid", datajson.getString("uid"));
						edit.putString("username", datajson.getString("username"));
						edit.putString("usertype",from);
						// A touxiang of "0" means the server has no avatar, so the provider's
						// picture URL is kept. Otherwise the server avatar path is built, so uid
						// "42" gives baseurl + "uploadfile/avatar/42.jpg".
						if(datajson.getString("touxiang").equals("0")) {
							edit.putString("userhead", userhead);
							edit.commit();
						}else {
							String s=MyConstants.Config.baseurl+"uploadfile/avatar/"+datajson.getString("uid")+".jpg";
							edit.putString("userhead", s);
							edit.commit();
						}
						finish();
					}else {
						pd.dismiss();
						shownamedialog(key, nicheng, from,userhead);
					}
					
					
				} catch (JSONException e) {
					pd.dismiss();
					Toast.makeText(LoginActivity.this, context.getString(R.string.toast_networkerror),Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pd.dismiss();
				Toast.makeText(LoginActivity.this, context.getString(R.string.toast_networkerror),Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Shows the first-login dialog, where the user confirms or edits a username that the server
	 * checks for uniqueness. The dialog stays open until the name is accepted or the user cancels.
	 */
	private void shownamedialog(final String mykey,String mynicheng,final String myfrom,final String myuserhead) {
		uc=new userconfirm(LoginActivity.this, R.style.alertdg2);
		uc.setCanceledOnTouchOutside(false);
		uc.getWindow().setGravity(Gravity.CENTER);
		uc.show();
		loginname=(EditText) uc.findViewById(R.id.loginname);
		inputnicheng=mynicheng;
		//这里对qq登陆时，输入用户名做判断
		inputnicheng=inputnicheng.replace("%20","");
		inputnicheng=inputnicheng.replace("\ue52c","");
		inputnicheng=inputnicheng.replace(" ","");
		loginname.setText(inputnicheng);
		tishi=(TextView) uc.findViewById(R.id.tishi);
		confirm=(Button) uc.findViewById(R.id.confirm);
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty name never reaches the server and only shows a red hint.
				if(loginname.getText().toString().equals("")) {
					tishi.setTextColor(Color.RED);
					tishi.setText("用户名请不要为空~");
				}else {
					tishi.setText("第一次登陆，您可以修改您的昵称作为爱济南客户端的用户名，请不要包含特殊字符");
					pd=ProgressDialog.show(LoginActivity.this, "", "请稍侯...");
					pd.setOnKeyListener(new OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if(keyCode==KeyEvent.KEYCODE_BACK){
								pd.dismiss();
							}
							return false;
						}
					});
					String un=loginname.getText().toString();
					// Only the username and userhead are URI-encoded. from and key go into the
					// query as they are.
					String confirmurl=MyConstants.Config.baseurl+"index.php?m=member&c=index&a=exrusernametest&app=1&from="+myfrom+"&key="+mykey+"&username="+Uri.encode(un)+"&userhead="+Uri.encode(myuserhead);
					fh.configCharset("utf-8");
					fh.get(confirmurl,new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String str=t.toString();
							try {
								JSONObject datajson=new JSONObject(str);
								if(!datajson.getString("uid").equals("0")) {
									pd.dismiss();
									Toast.makeText(LoginActivity.this, context.getString(R.string.toast_landingsuccess),Toast.LENGTH_LONG).show();
									preferences=getSharedPreferences("userinfo", context.MODE_PRIVATE);
									Editor edit=preferences.edit();
									edit.putString("uid", datajson.getString("uid"));
									edit.putString("username", datajson.getString("username"));
									edit.putString("usertype",myfrom);
									if(datajson.getString("touxiang").equals("0")) {
										edit.putString("userhead",myuserhead);
										edit.commit();
									}else {
										String s=MyConstants.Config.baseurl+"uploadfile/avatar/"+datajson.getString("uid")+".jpg";
										edit.putString("userhead", s);
										edit.commit();
									}
									uc.dismiss();
									finish();
								}else {
									pd.dismiss();
									tishi.setTextColor(Color.RED);
									tishi.setText("用户名已占用，赶紧换一个吧~");
								}
							} catch (JSONException e) {
								pd.dismiss();
								Toast.makeText(LoginActivity.this, context.getString(R.string.toast_networkerror),Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							pd.dismiss();
							Toast.makeText(LoginActivity.this, context.getString(R.string.toast_networkerror),Toast.LENGTH_LONG).show();
						}
					});						
				}
			}
		});
		cancel=(Button) uc.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uc.dismiss();
				// With no chooser screen behind it, cancelling also closes the activity, so the
				// user is not left on an empty window.
				if(!layoutshow.equals("1")) {
					finish();
				}
			}
		});
	}

	private OnClickListener qqloginlistener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			qqlogin();
		}
	};

	/**
	 * Starts the QQ login only when the shared Tencent session is not valid. With a valid session
	 * this call does nothing.
	 */
	private void qqlogin() {
		if (!MyConstants.Config.mTencent.isSessionValid()) {
			MyConstants.Config.mTencent.login(LoginActivity.this,"all", qqListener);
		} 
	}
	/**
	 * Handles the QQ login reply. It rejects a null or empty JSON reply with a failure dialog,
	 * saves the credentials, then hands the reply to the doComplete hook.
	 */
	private class BaseUiListener implements IUiListener {
		
		public void onComplete(Object response) {		
			if (null == response) {
					Util.showResultDialog(LoginActivity.this, "返回为空", "登录失败");
					return;
	        }
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
					Util.showResultDialog(LoginActivity.this, "返回为空", "登录失败");
					return;
	        }
			Editor edit=preferences.edit();
			JSONObject values=(JSONObject) response;
			try {
				edit.putString("openid", values.getString("openid"));
				edit.putString("access_token", values.getString("access_token"));
				// Saves the expiry as an absolute time in milliseconds. expires_in "7776000"
				// becomes now + 7,776,000,000 ms.
				edit.putString("expires_in", String.valueOf(System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			edit.commit();
			doComplete((JSONObject)response);
		}

	    /**
	     * Empty hook that subclasses override to act on a successful login reply.
	     */
	    protected void doComplete(JSONObject values) {
	    	
	    }

		public void onError(UiError e) {
			Util.toastMessage(LoginActivity.this, "onError: " + e.errorDetail);
			Util.dismissDialog();
		}
		
		public void onCancel() {
			Util.toastMessage(LoginActivity.this, "onCancel: ");
			Util.dismissDialog();
		}
	}
	/**
	 * On success, gives the token and openid to the shared Tencent instance before fetching the
	 * profile, since updateUserInfo needs a valid session.
	 */
	IUiListener qqListener = new BaseUiListener() {

		@Override
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
	        updateUserInfo();
	    }
	};
	/**
	 * Fetches the QQ profile only when the session is valid. An error or a cancel is silently
	 * ignored, so no login follows.
	 */
	private void updateUserInfo() {
		if (MyConstants.Config.mTencent != null && MyConstants.Config.mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
	            public void onError(UiError e) {
	            }
				
				@Override
	            public void onComplete(final Object response) {
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					// Passes the profile to qqLoginHandler, which was created on the main thread,
					// so exrlogin and its dialogs run there.
					qqLoginHandler.sendMessage(msg);
	            }

	            @Override
	            public void onCancel() {

	            }
	        };
	        mInfo = new UserInfo(LoginActivity.this, MyConstants.Config.mTencent.getQQToken());
	        mInfo.getUserInfo(listener);
		}
	} 
	 Handler qqLoginHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            if(msg.what == 0){
	                JSONObject response = (JSONObject) msg.obj;
	                try {
						// The login key is cut from the small avatar URL. The nickname seeds the
						// username dialog and the same URL is the default avatar.
						exrlogin(getopenid(response.getString("figureurl_qq_1")), response.getString("nickname"),"qq",response.getString("figureurl_qq_1"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
	            }
	        }
	    };

	// 取QQ头像地址中的第6段作为登录key
	private String getopenid(String str) {
		return str.split("/")[5];
	}
	/**
	 * Applies the token and openid to the shared Tencent instance only when all three values are
	 * non-empty. Any exception, such as a missing key, is swallowed and nothing is set.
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
	@Override
    public void onResume() {
        super.onResume();
        // Reports this page becoming visible to StatService analytics. It is paired with
        // StatService.onPause below.
        StatService.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
	
}
