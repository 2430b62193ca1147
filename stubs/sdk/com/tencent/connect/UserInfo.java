// Stand-in for the QQ Connect SDK's UserInfo: getUserInfo answers on the main looper with
// {nickname, figureurl_qq_1} for the signed-in user of the QQToken; the figure URL is
// "http://qzapp.qlogo.cn/qzapp/<appid>/<openid>/30", so split("/")[5] is the openid.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) { this.token = token; }

	public void getUserInfo(final IUiListener listener) {
		Handler main = new Handler(Looper.getMainLooper());
		if (token == null || token.getOpenId() == null || token.getAccessToken() == null) {
			main.post(() -> listener.onError(new UiError(100030, "not signed in", null)));
			return;
		}
		final JSONObject info = new JSONObject();
		try {
			info.put("nickname", token.getNickname() == null ? "" : token.getNickname());
			info.put("figureurl_qq_1", "http://qzapp.qlogo.cn/qzapp/" + token.getAppId() + "/" + token.getOpenId() + "/30");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		main.post(() -> listener.onComplete(info));
	}
}
