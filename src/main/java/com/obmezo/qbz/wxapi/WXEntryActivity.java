/*
 * Receives the callback the WeChat SDK delivers after a login or share request, and turns a WeChat
 * login into an account on the app's own server. A login reply goes from onResp to doauth, which
 * trades the code for a token, then to getuserinfo, which fetches the profile, then to exrlogin,
 * which asks the server whether that WeChat id already has an account. If it has none,
 * shownamedialog lets the user pick a username. Either success path stores the same user fields in
 * the "userinfo" preferences and closes the activity. Share replies only show a toast and close.
 */
package com.obmezo.qbz.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.obmezo.qbz.myview.userconfirm;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * A single client shared by all four requests; each result arrives in that request's
	 * AjaxCallBack.
	 */
	FinalHttp fh = new FinalHttp();
	private IWXAPI api;
	/**
	 * Reassigned for each request, so the back-key listeners and callbacks dismiss whichever
	 * progress dialog was shown last.
	 */
	private ProgressDialog pd;
	private SharedPreferences preferences;
	private Context context;
	private userconfirm uc;
	private EditText loginname;
	private TextView tishi;
	private Button confirm;
	private Button cancel;

	private String APP_ID = MyConstants.Config.APP_ID;
	private String Secret = MyConstants.Config.Secret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// handleIntent reads the launching intent and, through this handler, calls onReq or
		// onResp.
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
		api.handleIntent(getIntent(), this);
	}

	/**
	 * Requests coming from WeChat are ignored; only responses are acted on.
	 */
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Type 1 is handled as a login reply (doauth casts it to SendAuth.Resp) and type 2 as a
		// share reply; any other type is ignored and the activity stays open.
		switch (resp.getType()) {
		case 1:
			doauth(resp); // 跳转登陆
			break;
		case 2:
			sharetowx(resp); // 跳转分享
			break;
		default:
			break;
		}
	}

	// 微信登陆
	private void doauth(BaseResp resp) {
		// A cancelled or denied login closes at once, so the cast below is only done for a
		// successful reply.
		if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			this.finish();
			return;
		}
		SendAuth.Resp sendResp = (SendAuth.Resp) resp;
		// Exchanges the one-time authorization code for an access token and openid, both read from
		// the JSON reply.
		String url = MyConstants.Config.wxapi + "sns/oauth2/access_token?appid="
				+ APP_ID + "&secret=" + Secret + "&code=" + sendResp.code
				+ "&grant_type=authorization_code";
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(WXEntryActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
				finish();
			}

			@Override
			public void onSuccess(Object t) {
				// getString throws JSONException when a field is missing, for example an error
				// reply without access_token, so that case also shows the login error and closes.
				try {
					JSONObject datajson = new JSONObject(t.toString());
					getuserinfo(datajson.getString("access_token"),
							datajson.getString("openid"));
				} catch (JSONException e) {
					Toast.makeText(WXEntryActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
					finish();
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

		});
	}

	private void getuserinfo(String access_token, String openid) {
		// Fetches the profile; its nickname, openid and headimgurl feed exrlogin.
		String url = MyConstants.Config.wxapi + "sns/userinfo?access_token="
				+ access_token + "&openid=" + openid;
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(WXEntryActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
				finish();
			}

			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject datajson = new JSONObject(t.toString());
					String nickname = datajson.getString("nickname").trim()
							.replace("%20", "").replace("\ue52c", "").replace(" ", "")
							.trim();
					// The openid becomes the key and "wechat" the from value sent to the server.
					exrlogin(datajson.getString("openid"), nickname, "wechat",
							datajson.getString("headimgurl"));
				} catch (JSONException e) {
					Toast.makeText(WXEntryActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
					finish();
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

		});

	}

	// 联合登陆，快速登陆，成功后保存用户信息并关闭，失败则弹出输入用户名框
	private void exrlogin(final String key, final String nicheng, final String from,
			final String userhead) {
		// The back key dismisses the dialog but nothing cancels the request, and returning false
		// lets the key event continue.
		pd = ProgressDialog.show(this, "", "请稍侯...");
		pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pd.dismiss();
				}
				return false;
			}
		});
		// The server looks up an account by from and key; a uid of "0" in the reply means none
		// exists yet.
		String loginurl = MyConstants.Config.baseurl
				+ "index.php?m=member&c=index&a=exrlogin&app=1&from=" + from
				+ "&key=" + key;

		fh.get(loginurl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String str = t.toString();
				try {
					JSONObject datajson = new JSONObject(str);
					// The check compares the string "0"; a reply without uid throws and goes to
					// the catch block.
					if (!datajson.getString("uid").equals("0")) {
						pd.dismiss();
						Toast.makeText(WXEntryActivity.this,
								context.getString(R.string.login_success), Toast.LENGTH_LONG)
								.show();
						// Mode 0 is Context.MODE_PRIVATE. The username dialog writes the same four
						// keys, so both paths leave the same stored login.
						preferences = WXEntryActivity.this.getSharedPreferences(
								"userinfo", 0);
						SharedPreferences.Editor edit = preferences.edit();
						edit.putString("uid", datajson.getString("uid"));
						edit.putString("username",
								datajson.getString("username"));
						edit.putString("usertype", from);
						// touxiang "0" keeps the WeChat head image URL; otherwise the server
						// avatar is used, e.g. uid "42" gives baseurl +
						// "uploadfile/avatar/42.jpg".
						if (datajson.getString("touxiang").equals("0")) {
							edit.putString("userhead", userhead);
							edit.commit();
						} else {
							String s = MyConstants.Config.baseurl + "uploadfile/avatar/"
									+ datajson.getString("uid") + ".jpg";
							edit.putString("userhead", s);
							edit.commit();
						}
						WXEntryActivity.this.finish();

					} else {
						pd.dismiss();
						// No account yet: the user must choose a username before the server
						// returns a uid.
						shownamedialog(key, nicheng, from, userhead);
					}
				} catch (JSONException e) {
					pd.dismiss();
					Toast.makeText(WXEntryActivity.this,
							context.getString(R.string.login_error), Toast.LENGTH_LONG).show();
					WXEntryActivity.this.finish();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pd.dismiss();
				Toast.makeText(WXEntryActivity.this,
						context.getString(R.string.login_error), Toast.LENGTH_LONG).show();
				WXEntryActivity.this.finish();
			}

		});

	}

	private void shownamedialog(final String mykey, final String mynicheng,
			final String myfrom, final String myuserhead) {
		// Outside touches do not close it; the cancel button closes both it and the activity.
		uc = new userconfirm(this, R.style.mystyle);
		uc.setCanceledOnTouchOutside(false);
		uc.getWindow().setGravity(Gravity.CENTER);
		uc.show();
		loginname = (EditText) uc.findViewById(R.id.loginname);
		// Prefilled with the cleaned nickname, which the user may edit.
		loginname.setText(mynicheng);
		tishi = (TextView) uc.findViewById(R.id.tishi);
		confirm = (Button) uc.findViewById(R.id.confirm);
		confirm.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each confirm click shows a fresh progress dialog and sends a new request.
				pd = ProgressDialog.show(WXEntryActivity.this, "", "请稍侯...");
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
				String un = loginname.getText().toString();
				// Username and head URL go through Uri.encode because they may hold spaces,
				// non-ASCII or URL characters; a uid of "0" in the reply means the name is taken.
				String confirmurl = MyConstants.Config.baseurl
						+ "index.php?m=member&c=index&a=exrusernametest&type=android&app=1&from="
						+ myfrom + "&key=" + mykey + "&username=" + Uri.encode(un)
						+ "&userhead=" + Uri.encode(myuserhead);
				fh.get(confirmurl, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String str = t.toString();
						try {
							JSONObject datajson = new JSONObject(str);
							if (!datajson.getString("uid").equals("0")) {
								pd.dismiss();
								Toast.makeText(
										WXEntryActivity.this,
										context.getString(R.string.login_success),
										Toast.LENGTH_LONG).show();
								// Same storage rules as in exrlogin.
								preferences = WXEntryActivity.this
										.getSharedPreferences("userinfo", 0);
								SharedPreferences.Editor edit = preferences.edit();
								edit.putString("uid",
										datajson.getString("uid"));
								edit.putString("username",
										datajson.getString("username"));
								edit.putString("usertype", myfrom);
								if (datajson.getString("touxiang").equals("0")) {
									edit.putString("userhead", myuserhead);
									edit.commit();
								} else {
									String s = MyConstants.Config.baseurl
											+ "uploadfile/avatar/"
											+ datajson.getString("uid")
											+ ".jpg";
									edit.putString("userhead", s);
									edit.commit();
								}
								uc.dismiss();
								WXEntryActivity.this.finish();

							} else {
								pd.dismiss();
								// Leaves the dialog open with a hint that the name is taken, so
								// the user can edit it and confirm again.
								tishi.setText("用户名已占用，赶紧改一个吧~");
							}
						} catch (JSONException e) {
							// Unlike exrlogin, parse errors and network failures keep the activity
							// and dialog open so the user can retry.
							pd.dismiss();
							Toast.makeText(WXEntryActivity.this,
									context.getString(R.string.login_error), Toast.LENGTH_LONG)
									.show();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						pd.dismiss();
						Toast.makeText(WXEntryActivity.this,
								context.getString(R.string.login_error), Toast.LENGTH_LONG)
								.show();
					}

				});

			}
		});
		cancel = (Button) uc.findViewById(R.id.cancel);
		cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uc.dismiss();
				// Cancelling ends the login without storing anything.
				finish();
			}
		});
	}

	// 分享
	private void sharetowx(BaseResp resp) {
		String scene = "pengyou";
		if (resp.getType() == 1) {
			scene = "weixin";
		}
		int result;
		// Only a successful share reaches the success toast; cancel, denial and other codes show
		// their own message, and every case closes the activity afterwards.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			addweiwangjinbi(scene);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		default:
			result = R.string.errcode_unknown;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		}
		this.finish();

	}

	// 分享成功提示
	private void addweiwangjinbi(String str) {
		Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();

	}

}
