// Stand-in for the QQ Connect SDK's Tencent (sign-in). QQ itself is missing:
// - login(activity, scope, listener) starts an intent with action ACTION_LOGIN
//   ("com.tencent.tauth.action.LOGIN", extras "appid" and "scope") for result, request REQUEST_LOGIN (10100).
// - To play QQ, answer with result RESULT_LOGIN (10101) and an intent whose String extra
//   EXTRA_LOGIN_RESPONSE ("key_response") holds the login JSON {openid, access_token, expires_in, nickname}.
// - handleResultData(data, listener) hands that JSON (a JSONObject) to listener.onComplete, or calls
//   listener.onCancel() when it is absent; the nickname goes to the signing-in instance's QQToken for UserInfo.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
	public static final String EXTRA_LOGIN_RESPONSE = "key_response";
	public static final int REQUEST_LOGIN = 10100;
	public static final int RESULT_LOGIN = 10101;

	private static Tencent signingIn;
	private final QQToken token;

	private Tencent(String appId) { token = new QQToken(appId); }

	public static Tencent createInstance(String appId, Context context) { return new Tencent(appId); }

	public boolean isSessionValid() { return token.getAccessToken() != null; }

	public int login(Activity activity, String scope, IUiListener listener) {
		signingIn = this;
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putExtra("appid", token.getAppId());
		intent.putExtra("scope", scope);
		try {
			activity.startActivityForResult(intent, REQUEST_LOGIN);
		} catch (ActivityNotFoundException e) {
			listener.onError(new UiError(-1, "QQ not installed", e.toString()));
			return -1;
		}
		return 0;
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		String json = data == null ? null : data.getStringExtra(EXTRA_LOGIN_RESPONSE);
		if (json == null) {
			listener.onCancel();
			return false;
		}
		try {
			JSONObject response = new JSONObject(json);
			if (signingIn != null) signingIn.token.setNickname(response.optString("nickname"));
			listener.onComplete(response);
		} catch (JSONException e) {
			listener.onError(new UiError(-4, "bad login response", json));
		}
		return true;
	}

	public void setAccessToken(String accessToken, String expiresIn) { token.setAccessToken(accessToken, expiresIn); }

	public void setOpenId(String openId) { token.setOpenId(openId); }

	public QQToken getQQToken() { return token; }
}
