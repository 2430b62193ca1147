/*
 * Logs a user in by phone number. The code button asks the server for a code and a message URL,
 * sends that code to the entered number, and starts a 60-second countdown. The login button checks
 * the typed number and code against the ones kept from the last request, then calls the
 * external-login endpoint with the number as the key. If the server answers uid "0", a dialog asks
 * for a username and submits it to a second endpoint. Either success path saves uid, username,
 * source and avatar URL into the "userinfo" preferences and closes the activity; pd is reused by
 * every request.
 */
package com.obmezo.qbz.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.obmezo.qbz.myview.LineEditText;
import com.obmezo.qbz.myview.userconfirm;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLoginActivity extends Activity {
	private ImageView backbutton;
	private LineEditText mobileno;
	private LineEditText yanzhengma;
	private Button postyzm;
	private Button dologin;
	private Button confirm;
	private Button cancel;
	private EditText loginname;
	FinalHttp fh = new FinalHttp();
	private ProgressDialog pd;
	/**
	 * Both are filled only when the first server response parses; until then yzmcode is null, so
	 * the login check's equals(null) is false and the error toast shows.
	 */
	private String postmesurl;
	private String yzmcode;
	private SharedPreferences preferences;
	/**
	 * Holds the number as it was when the code was requested, so editing the field afterwards
	 * makes the login check fail.
	 */
	private String mobilenostr;
	private userconfirm uc;
	private TextView tishi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mobileloginlayout);
		findviewbyid();
	}

	private void findviewbyid() {
		this.backbutton = (ImageView) findViewById(R.id.setbackbutton);
		this.backbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mobileno = (LineEditText) findViewById(R.id.mmobileno);
		postyzm = (Button) findViewById(R.id.regpostyzmcode);
		postyzm.setOnClickListener(postyzmlistener);
		this.yanzhengma = (LineEditText) findViewById(R.id.myzmcode);
		this.dologin = (Button) findViewById(R.id.mobileloginbutton);
		this.dologin.setOnClickListener(loginlistener);
		this.mobileno.requestFocus();
	}

	private View.OnClickListener postyzmlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mobilenostr = mobileno.getText().toString();
			// Only the length is checked: a 10-character entry is rejected, but any 11 characters
			// pass.
			if (mobilenostr.length() != 11) {
				Toast.makeText(MobileLoginActivity.this, "请输入正确手机号", Toast.LENGTH_LONG).show();
			} else {
				// The button is disabled and the countdown started before the request, so it stays
				// disabled for the full 60 seconds even if sending fails.
				postyzm.setEnabled(false);
				timer.start();
				getyzm(mobilenostr);
			}

		}
	};

	private void getyzm(String mns) {
		this.pd = ProgressDialog.show(MobileLoginActivity.this, "", "请稍侯...");
		this.pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back only hides the dialog; the request keeps running and its callback still
				// dismisses pd and shows its toast. Returning false lets the default key handling
				// proceed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pd.dismiss();
				}
				return false;
			}
		});
		fh.get(MyConstants.Config.baseurl + "appapi/rodomcode.php",
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String str = t.toString();
						try {
							// The response must be JSON with "url" and "code"; a missing key
							// throws JSONException and is reported as a failed send.
							JSONObject datajson = new JSONObject(str);
							postmesurl = datajson.getString("url");
							yzmcode = datajson.getString("code");
							// pd is left showing here and is dismissed by whichever callback of
							// the second request runs.
							dopostysmmes(postmesurl, mns, yzmcode);
						} catch (JSONException e) {
							pd.dismiss();
							Toast.makeText(MobileLoginActivity.this, "验证码发送失败",
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						pd.dismiss();
						Toast.makeText(MobileLoginActivity.this, "验证码发送失败",
								Toast.LENGTH_LONG).show();
					}

				});
	}

	private View.OnClickListener loginlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mobileno.getText().toString().equals(mobilenostr)
					&& yanzhengma.getText().toString().equals(yzmcode)) {
				// The phone number serves as both key and nickname, "mobile" is the source, and
				// the default avatar URL is kept unless the server reports one.
				exrlogin(mobilenostr, mobilenostr, "mobile",
						MyConstants.Config.baseurl
								+ "uploadfile/avatar/mobile.png");
			} else {
				Toast.makeText(MobileLoginActivity.this, "请确认手机号和验证码输入有误",
						Toast.LENGTH_LONG).show();
			}

		}
	};

	/**
	 * Runs 60000 ms in 1000 ms steps; integer division turns 59400 ms into the label "59".
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			postyzm.setText(millisUntilFinished / 1000 + "秒后可重发");
		}

		@Override
		public void onFinish() {
			postyzm.setEnabled(true);
			postyzm.setText("获取验证码");
		}

	};

	private void dopostysmmes(String url, String mobileno, String code) {
		// The code is appended directly to the returned URL, so that URL must end where the code
		// belongs: with url ending "x=", code "1234" and phone "13800138000" this gives
		// "...x=1234&phone=13800138000".
		String posturl = url + code + "&phone=" + mobileno;
		fh.get(posturl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				pd.dismiss();
				String str = t.toString().trim();
				try {
					JSONObject datajson = new JSONObject(str);
					// Only the string "1" in "succ" counts as sent; any other value, or a missing
					// key, shows the failure toast.
					if (datajson.getString("succ").equals("1")) {
						yanzhengma.requestFocus();
						Toast.makeText(MobileLoginActivity.this, "验证码发送成功",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(MobileLoginActivity.this, "验证码发送失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Toast.makeText(MobileLoginActivity.this, "验证码发送失败",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pd.dismiss();
				Toast.makeText(MobileLoginActivity.this, "验证码发送失败",
						Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * key goes into the login URL, nicheng only prefills the name dialog, from is stored as
	 * usertype, and userhead is the fallback avatar.
	 */
	private void exrlogin(String key, String nicheng, final String from,
			final String userhead) {
		this.pd = ProgressDialog.show(MobileLoginActivity.this, "", "请稍侯...");
		this.pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pd.dismiss();
				}
				return false;
			}
		});
		String loginurl = MyConstants.Config.baseurl
				+ "index.php?m=member&c=index&a=exrlogin&app=1&from=" + from
				+ "&key=" + key;
		fh.get(loginurl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String str = t.toString();
				JSONObject datajson;
				try {
					datajson = new JSONObject(str);
					// A uid of "0" means the server has no account for this key yet, so the name
					// dialog is opened instead of saving.
					if (!datajson.getString("uid").equals("0")) {
						pd.dismiss();
						Toast.makeText(MobileLoginActivity.this,
								getString(R.string.checklogin_1),
								Toast.LENGTH_LONG).show();
						preferences = getSharedPreferences("userinfo",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = preferences.edit();
						edit.putString("uid", datajson.getString("uid"));
						edit.putString("username",
								datajson.getString("username"));
						edit.putString("usertype", from);
						// "touxiang" of "0" keeps the passed-in avatar; otherwise the path is
						// built from the uid, e.g. uid "25" gives baseurl +
						// "uploadfile/avatar/25.jpg".
						if (datajson.getString("touxiang").equals("0")) {
							edit.putString("userhead", userhead);
							edit.commit();
						} else {
							String s = MyConstants.Config.baseurl
									+ "uploadfile/avatar/"
									+ datajson.getString("uid") + ".jpg";
							edit.putString("userhead", s);
							edit.commit();
						}
						finish();
					} else {
						pd.dismiss();
						shownamedialog(key, nicheng, from, userhead);
					}
				} catch (JSONException e) {
					pd.dismiss();
					Toast.makeText(MobileLoginActivity.this,
							getString(R.string.checklogin_2), Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pd.dismiss();
				Toast.makeText(MobileLoginActivity.this,
						getString(R.string.checklogin_2), Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	private void shownamedialog(final String mykey, String mynicheng,
			final String myfrom, final String myuserhead) {
		// A new dialog is built on each call; touches outside it do not close it, so only confirm,
		// cancel or a successful save ends it.
		uc = new userconfirm(MobileLoginActivity.this, R.style.Dialog);
		uc.setCanceledOnTouchOutside(false);
		uc.getWindow().setGravity(Gravity.CENTER);
		uc.show();
		loginname = (EditText) uc.findViewById(R.id.loginname);
		// Prefills the masked phone number as a suggested username.
		loginname.setText(getchangemobile(mynicheng));
		tishi = (TextView) uc.findViewById(R.id.tishi);
		confirm = (Button) uc.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				pd = ProgressDialog.show(MobileLoginActivity.this, "", "请稍侯...");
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
				// The username is passed through Uri.encode so spaces and non-ASCII characters
				// survive the query string; userhead is sent empty.
				String confirmurl = MyConstants.Config.baseurl
						+ "index.php?m=member&c=index&a=exrusernametest&type=android&app=1&from="
						+ myfrom + "&key=" + mykey + "&username=" + Uri.encode(un)
						+ "&userhead=";
				fh.get(confirmurl, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String str = t.toString();
						JSONObject datajson;
						try {
							datajson = new JSONObject(str);
							if (!datajson.getString("uid").equals("0")) {
								pd.dismiss();
								Toast.makeText(MobileLoginActivity.this,
										getString(R.string.checklogin_1),
										Toast.LENGTH_LONG).show();
								preferences = getSharedPreferences("userinfo",
										Context.MODE_PRIVATE);
								SharedPreferences.Editor edit = preferences
										.edit();
								edit.putString("uid", datajson.getString("uid"));
								edit.putString("username",
										datajson.getString("username"));
								edit.putString("usertype", myfrom);
								if (datajson.getString("touxiang").equals("0")) {
									edit.putString("userhead", myuserhead);
									edit.commit();
								} else {
									String s = MyConstants.Config.baseurl
											+ "uploadfile/avatar/"
											+ datajson.getString("uid") + ".jpg";
									edit.putString("userhead", s);
									edit.commit();
								}
								// The dialog is dismissed before finish so it does not outlive the
								// activity.
								uc.dismiss();
								finish();
							} else {
								pd.dismiss();
								// On a taken name the dialog stays open with this hint, letting
								// the user edit and press confirm again.
								tishi.setText("用户名已占用，赶紧改一个吧~");
							}
						} catch (JSONException e) {
							pd.dismiss();
							Toast.makeText(MobileLoginActivity.this,
									getString(R.string.checklogin_2),
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						pd.dismiss();
						Toast.makeText(MobileLoginActivity.this,
								getString(R.string.checklogin_2),
								Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		cancel = (Button) uc.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uc.dismiss();
			}
		});
	}
	/**
	 * Masks digits 4 to 7 of an 11-digit number: "13800138000" becomes "138****8000".
	 */
	public static String getchangemobile(String str){
		String s = "";
		try {
			// A string shorter than 11 characters throws StringIndexOutOfBoundsException and null
			// throws NullPointerException; both are caught and the input is returned unchanged.
			s += str.substring(0, 3);
			s += "****";
			s += str.substring(7, 11);
		} catch (Exception e) {
			s = str;
			e.printStackTrace();
		}
		return s;
	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this); // 统计时长
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so onTick and onFinish do not update the button after the activity
		// is destroyed.
		timer.cancel();
	}
}
