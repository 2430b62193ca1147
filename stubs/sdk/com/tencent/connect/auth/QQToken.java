// Stand-in for the QQ Connect SDK's QQToken: the signed-in user's appid, openid, token and the
// nickname from the delivered login result.
package com.tencent.connect.auth;

public class QQToken {
	private final String appId;
	private String openId, accessToken, expiresIn, nickname;

	public QQToken(String appId) { this.appId = appId; }

	public String getAppId() { return appId; }
	public String getOpenId() { return openId; }
	public void setOpenId(String openId) { this.openId = openId; }
	public String getAccessToken() { return accessToken; }
	public void setAccessToken(String accessToken, String expiresIn) { this.accessToken = accessToken; this.expiresIn = expiresIn; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
}
