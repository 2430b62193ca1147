/*
 * Runs a QQ login through the shared Tencent client when started with extra "act" equal to "qq",
 * then finishes. On completion the listener saves the openid, access token and an absolute expiry
 * time to the "userinfo" preferences. It then passes the response to doComplete, which qqListener
 * overrides to set the token and openid on the client. An empty response, an error or a cancel
 * shows a toast and finishes.
 */
package com.obmezo.qbz.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.MyConstants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAuthActivity extends Activity {

	private SharedPreferences preferences;

	IUiListener qqListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		if (getIntent().getStringExtra("act").equals("qq")) {
			doqqauth();
		}
	}

	private void doqqauth() {
		// When the session is already valid, no login runs and no callback arrives, so it finishes here.
		if (!MyConstants.Config.mTencent.isSessionValid()) {

			MyConstants.Config.mTencent.login(this, "all", qqListener);
		} else {
			finish();
		}
	}

	/**
	 * The token is applied only when all three values are non-empty. A missing key throws, which
	 * skips the toast but still reaches finish.
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				MyConstants.Config.mTencent.setAccessToken(token, expires);
				MyConstants.Config.mTencent.setOpenId(openId);
			}
			Toast.makeText(ShareAuthActivity.this, "\ufffd\ufffd\u0228\ufffd\u0279\ufffd",
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
		}
		finish();
	}

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// A null response returns without finishing the activity.
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Toast.makeText(ShareAuthActivity.this, "\ufffd\ufffd\u0228\u02a7\ufffd\ufffd",
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				SharedPreferences.Editor edit = preferences.edit();
				try {
					// The expiry is stored as an absolute time in milliseconds: expires_in "7200"
					// at time T stores T + 7,200,000. A missing key stops the remaining puts, but
					// those already made are still committed.
					edit.putString("openid", jsonResponse.getString("openid"));
					edit.putString("access_token",
							jsonResponse.getString("access_token"));
					// 保存过期时间点（毫秒）
					edit.putString(
							"expires_in",
							String.valueOf(System.currentTimeMillis()
									+ (Long.parseLong(jsonResponse
											.getString("expires_in")) * 1000)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				edit.commit();
				doComplete((JSONObject) response);
			}
		}

		/**
		 * Empty hook, called only after the preferences are committed.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(ShareAuthActivity.this, "\ufffd\ufffd\u0228\u02a7\ufffd\ufffd",
					Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void onCancel() {
			Toast.makeText(ShareAuthActivity.this, "\ufffd\ufffd\u0228\u02a7\ufffd\ufffd",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
