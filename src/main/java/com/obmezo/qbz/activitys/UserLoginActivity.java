/*
 * Signs a user in through WeChat or QQ and links that account to a server-side member record kept
 * in the "userinfo" preferences. With the layoutshow extra "1" it shows a picker screen with QQ,
 * WeChat and mobile buttons; otherwise it starts the login named by the act extra at once. The QQ
 * path runs in turn through login, token storage, a profile request and a handler message, then
 * calls exrlogin with the openid cut from the avatar URL. If the server answers uid "0",
 * shownamedialog asks for a username and registers it. On success uid, username, usertype and
 * userhead are written and the activity finishes.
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
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends Activity {

    public static final String APP_ID = MyConstants.Config.APP_ID;
    private ImageView weixinlogin;
    private ImageView qqlogin;
    private ImageView mobilelogin;
    private Context context;
    private SharedPreferences preferences;
    /**
     * One progress dialog reference, reassigned by exrlogin and by the confirm button; each
     * callback dismisses whichever dialog was shown last.
     */
    private ProgressDialog pd;
    private String act;
    private Intent intent;
    private IWXAPI api;
    /**
     * Shared by both server requests; shownamedialog sets its charset to utf-8, which stays in
     * effect for any later request made through it.
     */
    FinalHttp fh  = new FinalHttp();
    private String layoutshow;
    private ImageView backbutton;
    private userconfirm uc;
    private TextView tishi;
    private Button confirm;
    private Button cancel;
    private EditText loginname;
    private OnClickListener weixinlistener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            weixinlogin();
        }
    };
    /**
     * Nickname after cleanup, as prefilled into the username field.
     */
    String inputnicheng="";
    private OnClickListener qqloginlistener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Disabled so repeated taps can't start a second QQ login; the error, cancel and
        	// dialog-cancel paths re-enable it in picker mode.
        	qqlogin.setClickable(false);
			qqlogin();
		}
	};
    private UserInfo mInfo;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The translucent theme must be set before setContentView to apply to the inflated layout.
        if("1".equals(getIntent().getStringExtra("layoutshow"))){
        	setTheme(R.style.translucent);
        }
        setContentView(R.layout.activity_user_login);
        context = this;
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        intent=getIntent();
        act=intent.getStringExtra("act");
        layoutshow=intent.getStringExtra("layoutshow");
        // Picker mode wires the buttons; in any other mode the views are never looked up, so
        // qqlogin stays null and every later path checks layoutshow before touching it.
        if(layoutshow.equals("1")){
            findviewbyid();
        }else{
        	// 若外部意图为微信登陆
        	if(act.equals("weixin")){
        		weixinlogin();
        	}
        	// 若外部意图为qq登陆
        	if(act.equals("qq")){
        		qqlogin();
        	}
        }
    }

    /**
     * Wires the picker buttons; mobile login hands off to MobileLoginActivity and closes this
     * screen.
     */
    private void findviewbyid() {
		backbutton=(ImageView) findViewById(R.id.fqindexback);
		backbutton.setOnClickListener(backlistener);
		qqlogin=(ImageView) findViewById(R.id.qqlogin);
		qqlogin.setOnClickListener(qqloginlistener);
		weixinlogin = (ImageView) findViewById(R.id.weixinlogin);
		weixinlogin.setOnClickListener(weixinlistener);
		mobilelogin=(ImageView) findViewById(R.id.mobilelogin);
		mobilelogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.setClass(UserLoginActivity.this, MobileLoginActivity.class);
				startActivity(i);
				finish();
			}
		});
	}
	/**
	 * Registers with the WeChat SDK and sends an auth request for the snsapi_userinfo scope; the
	 * activity finishes right away, so nothing in this class receives the WeChat reply.
	 */
	private void weixinlogin() {
        api = WXAPIFactory.createWXAPI(context, APP_ID);
        api.registerApp(APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_e23";
        api.sendReq(req);
        finish();
	}
	
	/**
	 * Asks the server whether the external account (key plus from, e.g. an openid with "qq") is
	 * already linked. nicheng and userhead are not sent here; they go only into the username
	 * dialog or the stored avatar.
	 */
	private void exrlogin(final String key,final String nicheng,final String from,final String userhead){
		pd = ProgressDialog.show(context, "", "请稍侯...");
		// Back dismisses the spinner but does not cancel the request, so the callbacks below still
		// run and dismiss it again.
		pd.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					pd.dismiss();
				}
				return false;
			}
		});
		// key and from are appended without URL encoding.
		String loginurl=MyConstants.Config.baseurl+"index.php?m=member&c=index&a=exrlogin&app=1&from="+from+"&key="+key;
		fh.get(loginurl, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String str=t.toString();
				try {
					JSONObject datajson=new JSONObject(str);
					// A uid other than "0" means an existing member; "0" means the account is new
					// and needs a username.
					if(!datajson.getString("uid").equals("0")){
						pd.dismiss();
						Toast.makeText(context,
								context.getString(R.string.login_success), Toast.LENGTH_LONG).show();
						preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
						Editor edit = preferences.edit();
						edit.putString("uid", datajson.getString("uid"));
						edit.putString("username", datajson.getString("username"));
						edit.putString("usertype", from);
						// touxiang "0" keeps the third-party avatar URL; otherwise the server
						// avatar path is built from the uid, e.g. uid 42 gives baseurl +
						// uploadfile/avatar/42.jpg.
						if(datajson.getString("touxiang").equals("0")){
							edit.putString("userhead", userhead);
							edit.commit();
						}else{
							String s=MyConstants.Config.baseurl+"uploadfile/avatar/"+datajson.getString("uid")+".jpg";
							edit.putString("userhead", s);
							edit.commit();
						}
						finish();
					}else{
						pd.dismiss();
						shownamedialog(key,nicheng,from,userhead);
					}
				} catch (JSONException e) {
					pd.dismiss();
					Toast.makeText(UserLoginActivity.this,
							context.getString(R.string.login_exception),
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pd.dismiss();
				Toast.makeText(UserLoginActivity.this,
						context.getString(R.string.login_exception),
						Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Shows the first-login dialog for choosing a username, then registers it through
	 * exrusernametest; success stores the same four preference keys as exrlogin.
	 */
	private void shownamedialog(final String mykey, String mynicheng,final String myfrom,final String myuserhead) {
		uc=new userconfirm(UserLoginActivity.this, R.style.Dialog_Fullscreen);
		uc.setCanceledOnTouchOutside(false);
		uc.getWindow().setGravity(Gravity.CENTER);
        uc.show();
        loginname=(EditText) uc.findViewById(R.id.loginname);
        inputnicheng=mynicheng;
        // Removes literal %20 sequences, one specific character and plain spaces, e.g. "Tom%20
        // Lee" becomes "Tom Lee" and then "TomLee".
        inputnicheng=inputnicheng.replace("%20","");
        inputnicheng=inputnicheng.replace("\ue52c", "");
        inputnicheng=inputnicheng.replace(" ", "");
        loginname.setText(inputnicheng);
        tishi=(TextView) uc.findViewById(R.id.tishi);
        confirm=(Button) uc.findViewById(R.id.confirm);
        confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an exactly empty field is rejected; whitespace-only text is sent.
				if(loginname.getText().toString().equals("")){
					tishi.setTextColor(Color.RED);
					tishi.setText("用户名请不要为空~");
				}else{
					tishi.setText("第一次登陆，您可以修改您的昵称作为爱山东客户端的用户名，请不要包含特殊字符");
					pd = ProgressDialog.show(UserLoginActivity.this, "", "请稍侯...");
					pd.setOnKeyListener(new OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if(keyCode == KeyEvent.KEYCODE_BACK){
								pd.dismiss();
							}
							return false;
						}
					});
					String un=loginname.getText().toString();
					// Username and avatar URL go through Uri.encode; key and from do not.
					String confirmurl=MyConstants.Config.baseurl+"index.php?m=member&c=index&a=exrusernametest&app=1&type=android&from="+myfrom+"&key="+mykey+"&username="+Uri.encode(un)+"&userhead="+Uri.encode(myuserhead);
					fh.configCharset("utf-8");
					fh.get(confirmurl, new AjaxCallBack<Object>(){

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String str=t.toString();
							try {
								JSONObject datajson=new JSONObject(str);
								// Same success rule as exrlogin; here uid "0" means the name is
								// taken, so the dialog stays open for another try.
								if(!datajson.getString("uid").equals("0")){
									pd.dismiss();
									Toast.makeText(UserLoginActivity.this,
											context.getString(R.string.login_success), Toast.LENGTH_LONG).show();
									preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
									Editor edit = preferences.edit();
									edit.putString("uid", datajson.getString("uid"));
									edit.putString("username", datajson.getString("username"));
									edit.putString("usertype", myfrom);
									if(datajson.getString("touxiang").equals("0")){
										edit.putString("userhead", myuserhead);
										edit.commit();
									}else{
										String s=MyConstants.Config.baseurl+"uploadfile/avatar/"+datajson.getString("uid")+".jpg";
										edit.putString("userhead", s);
										edit.commit();
									}
									// The dialog is dismissed only on success, just before the
									// activity closes.
									uc.dismiss();
									finish();
								}else{
									pd.dismiss();
									tishi.setTextColor(Color.RED);
									tishi.setText("用户名已占用，赶紧改一个吧~");
								}
							} catch (JSONException e) {
								pd.dismiss();
								Toast.makeText(UserLoginActivity.this,
										context.getString(R.string.login_exception),
										Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							pd.dismiss();
							Toast.makeText(UserLoginActivity.this,
									context.getString(R.string.login_exception),
									Toast.LENGTH_LONG).show();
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
				// In picker mode cancelling returns to the button screen with QQ re-enabled;
				// otherwise there is no screen to return to, so the activity closes.
				if(layoutshow.equals("1")){
					qqlogin.setClickable(true);
				}else{
					UserLoginActivity.this.finish();
				}
			}
		});
	}


	private OnClickListener backlistener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
    
	/**
	 * qq登录
	 */
	private void qqlogin() {
		// Kept in the shared static config so initOpenidAndToken and updateUserInfo work on the
		// same session.
		MyConstants.Config.mTencent = Tencent.createInstance(MyConstants.Config.mAppid,context.getApplicationContext());
		MyConstants.Config.mTencent.login(UserLoginActivity.this, "all", qqListener);
	}
	/**
	 * Chain after login: BaseUiListener.onComplete saves the tokens, then doComplete loads them
	 * into the Tencent session and requests the profile.
	 */
	IUiListener qqListener = new BaseUiListener() {

		@Override
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
			updateUserInfo();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(UserLoginActivity.this, "操作失败", Toast.LENGTH_LONG).show();
			if(layoutshow.equals("1")){
				qqlogin.setClickable(true);
			}else{
				UserLoginActivity.this.finish();
			}
			super.onError(e);
		}

		@Override
		public void onCancel() {
			Toast.makeText(UserLoginActivity.this, "操作失败", Toast.LENGTH_LONG).show();
			if(layoutshow.equals("1")){
				qqlogin.setClickable(true);
			}else{
				UserLoginActivity.this.finish();
			}
			super.onCancel();
		}
	};
	
	/**
	 * Receives the profile on the main thread, where exrlogin can show its dialogs.
	 */
	Handler qqLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONObject response = (JSONObject) msg.obj;
				try {
					String usericon = response.getString("figureurl_qq_1");
					// The openid is taken from the avatar URL path, not from the profile fields.
					String openid = getopenid(usericon);
					String nicheng = response.getString("nickname");
					// 开始登录qq
	                exrlogin(openid,nicheng,"qq",usericon);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Does nothing unless a Tencent session exists and is valid, so a failed token setup ends the
	 * QQ flow here without feedback.
	 */
	private void updateUserInfo() {
		if (MyConstants.Config.mTencent != null && MyConstants.Config.mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
					Toast.makeText(UserLoginActivity.this, "操作失败", Toast.LENGTH_LONG).show();
					if(layoutshow.equals("1")){
						qqlogin.setClickable(true);
					}else{
						UserLoginActivity.this.finish();
					}
				}

				@Override
				public void onComplete(final Object response) {
					// qqLoginHandler acts only on what 0.
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					qqLoginHandler.sendMessage(msg);
				}

				@Override
				public void onCancel() {
					Toast.makeText(UserLoginActivity.this, "操作取消", Toast.LENGTH_LONG).show();
					if(layoutshow.equals("1")){
						qqlogin.setClickable(true);
					}else{
						UserLoginActivity.this.finish();
					}
				}
			};
			mInfo = new UserInfo(UserLoginActivity.this, MyConstants.Config.mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}
	

    /**
     * Base for qqListener: checks and stores the login response before handing it to doComplete.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                Util.showResultDialog(UserLoginActivity.this, "返回为空", "登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // An empty JSON object is treated the same as a null response.
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Util.showResultDialog(UserLoginActivity.this, "返回为空", "登录失败");
                return;
            }
            Editor edit = preferences.edit();
            JSONObject values = (JSONObject) response;
            try {
                edit.putString("openid", values.getString("openid"));
                edit.putString("access_token", values.getString("access_token"));
                // expires_in is in seconds and is stored as an absolute millisecond time, e.g.
                // 7776000 gives now plus 7,776,000,000 ms.
                edit.putString("expires_in", String.valueOf(System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            edit.commit();
            doComplete((JSONObject) response);
        }

        /**
         * Hook for subclasses; empty here.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            Util.toastMessage(UserLoginActivity.this, "onError: " + e.errorDetail);
            Util.dismissDialog();
        }

        @Override
        public void onCancel() {
            Util.toastMessage(UserLoginActivity.this, "onCancel: ");
            Util.dismissDialog();
        }
    }
    
    /**
     * Static, and needs MyConstants.Config.mTencent already set, as qqlogin does. The session
     * changes only when all three values are non-empty, and any exception, including a missing
     * field, is swallowed.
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
        } catch(Exception e) {
        }
    }

    private String getopenid(String str){
		return str.split("/")[5];
    	
    }


	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 10101 is acted on; 10100 feeds the data back through qqListener, and 10102
        // goes straight to the profile request.
        if (requestCode == 10100) {
            if (resultCode == 10101) {
                Tencent.handleResultData(data, qqListener);
            }
        } else if (requestCode == 10102) {
            if (resultCode == 10101) {
            	updateUserInfo();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page resume to the Baidu stats service; paired with the call in onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
