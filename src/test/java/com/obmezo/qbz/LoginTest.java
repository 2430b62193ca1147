/*
 * Robolectric tests of phone, WeChat and QQ login against the stub server. A login counts as
 * successful once a uid appears in the "userinfo" preferences. fromDrawer starts MainActivity,
 * taps a drawer icon and builds whatever activity that tap launched. Accounts the server does not
 * know go through a name dialog, which confirmName fills. WeChat answers come in as intent extras
 * on WXEntryActivity, and QQ answers as a result delivered to UserLoginActivity.
 */
package com.obmezo.qbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obmezo.qbz.activitys.MobileLoginActivity;
import com.obmezo.qbz.activitys.UserLoginActivity;
import com.obmezo.qbz.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTest {

	private static <T extends Activity> T fromDrawer(int icon, Class<T> cls) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(icon).performClick();
		return Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static String uid() {
		return app().getSharedPreferences("userinfo", 0).getString("uid", null);
	}

	private static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Types the number, asks for a code and waits for the success toast. It then reads the code
	 * that the stub store kept for that number.
	 */
	private String requestCode(MobileLoginActivity m, String phone) {
		set(m, R.id.mmobileno, phone);
		m.findViewById(R.id.regpostyzmcode).performClick();
		waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		return server.store.smsCodes.get(phone);
	}

	/** Fills the name dialog, confirms and returns the hint text after the answer. */
	private static String confirmName(Dialog d, String name) {
		((TextView) d.findViewById(R.id.loginname)).setText(name);
		TextView tishi = (TextView) d.findViewById(R.id.tishi);
		tishi.setText(""); // a hint left from an earlier answer must not end the wait
		d.findViewById(R.id.confirm).performClick();
		// The wait ends on either outcome, a uid being saved or the hint containing 占用, so one
		// helper serves both accepted and refused names.
		waitFor(() -> uid() != null || tishi.getText().toString().contains("占用"));
		return tishi.getText().toString();
	}

	@Test
	public void phoneLoginChecksNumberAndCode() {
		MobileLoginActivity m = fromDrawer(R.id.shoujihao, MobileLoginActivity.class);
		set(m, R.id.mmobileno, "1380000");
		m.findViewById(R.id.regpostyzmcode).performClick();
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(m.findViewById(R.id.regpostyzmcode).isEnabled());
		String code = requestCode(m, "13800000001");
		set(m, R.id.myzmcode, code + "1");
		m.findViewById(R.id.mobileloginbutton).performClick();
		assertEquals("请确认手机号和验证码输入有误", ShadowToast.getTextOfLatestToast());
		set(m, R.id.myzmcode, code);
		m.findViewById(R.id.mobileloginbutton).performClick();
		waitFor(() -> uid() != null);
		// Number 13800000001 belongs to the store's user 1.
		assertEquals("1", uid());
	}

	@Test
	public void phoneFirstLoginAsksFreeName() {
		MobileLoginActivity m = fromDrawer(R.id.shoujihao, MobileLoginActivity.class);
		set(m, R.id.myzmcode, requestCode(m, "13900000002"));
		m.findViewById(R.id.mobileloginbutton).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.loginname) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		// For an unknown number the name dialog starts filled with the number masked as
		// 139****0002.
		assertEquals("139****0002", ((TextView) d.findViewById(R.id.loginname)).getText().toString());
		// A name that is already in use is refused, and no uid is saved.
		assertTrue(confirmName(d, "小编").contains("占用"));
		assertNull(uid());
		confirmName(d, "新手机");
		assertEquals("新手机", app().getSharedPreferences("userinfo", 0).getString("username", null));
	}

	/**
	 * Sends one answer to the app by building WXEntryActivity with the command type, error code
	 * and auth code in its extras.
	 */
	private static WXEntryActivity wechat(int type, int errCode, String code) {
		Intent i = new Intent(app(), WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, type)
				.putExtra(WXAPIFactory.EXTRA_ERRCODE, errCode).putExtra(WXAPIFactory.EXTRA_AUTH_CODE, code);
		return Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
	}

	@Test
	public void wechatLogin() {
		WXAPIFactory.SENT_REQS.clear();
		fromDrawer(R.id.weixin, UserLoginActivity.class);
		// Opening the WeChat login from the drawer first sends a SendAuth.Req.
		assertTrue(WXAPIFactory.SENT_REQS.get(0) instanceof SendAuth.Req);
		// Blanks the head picture of users entry 1 (uid 2). The later check expects a stored
		// userhead that starts with MyConstants.Config.baseurl.
		server.store.users.get(1).userhead = "";
		wechat(1, 0, "seed2");
		waitFor(() -> uid() != null);
		assertEquals("2", uid());
		assertTrue(app().getSharedPreferences("userinfo", 0).getString("userhead", "").startsWith(MyConstants.Config.baseurl));
		// Clearing "userinfo" logs out, so the next answer starts a fresh login.
		app().getSharedPreferences("userinfo", 0).edit().clear().commit();
		// An auth code the server does not know leads to the name dialog and creates user 4.
		wechat(1, 0, "new7");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.loginname) != null);
		confirmName(ShadowDialog.getLatestDialog(), "微信新人");
		assertEquals("4", uid());
		// Type 2 with error code -2 shows the errcode_cancel toast.
		wechat(2, -2, null);
		assertEquals(app().getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Checks that the login was started with REQUEST_LOGIN, then returns RESULT_LOGIN with a JSON
	 * answer holding the openid, token, expiry and nickname.
	 */
	private static void qqAnswers(UserLoginActivity u, String openid, String nickname) {
		ShadowActivity.IntentForResult req = shadowOf(u).getNextStartedActivityForResult();
		assertEquals(Tencent.REQUEST_LOGIN, req.requestCode);
		String json = "{\"openid\":\"" + openid + "\",\"access_token\":\"t\",\"expires_in\":\"7776000\",\"nickname\":\"" + nickname + "\"}";
		shadowOf(u).receiveResult(req.intent, Tencent.RESULT_LOGIN, new Intent().putExtra(Tencent.EXTRA_LOGIN_RESPONSE, json));
	}

	@Test
	public void qqLogin() {
		qqAnswers(fromDrawer(R.id.qqzhanghao, UserLoginActivity.class), "QQSEED3", "李四");
		waitFor(() -> uid() != null);
		assertEquals("3", uid());
		app().getSharedPreferences("userinfo", 0).edit().clear().commit();
		qqAnswers(fromDrawer(R.id.qqzhanghao, UserLoginActivity.class), "QQNEW9", "小新");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.loginname) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.loginname)).setText("");
		d.findViewById(R.id.confirm).performClick();
		// An empty name sets the hint at once and keeps the same dialog, so no request is made.
		assertEquals("用户名请不要为空~", ((TextView) d.findViewById(R.id.tishi)).getText().toString());
		assertTrue(ShadowDialog.getLatestDialog() == d);
		confirmName(d, "QQ新人");
		assertEquals("4", uid());
		app().getSharedPreferences("userinfo", 0).edit().clear().commit();
		qqAnswers(fromDrawer(R.id.qqzhanghao, UserLoginActivity.class), "QQNEW10", "小新");
		// A new dialog must appear, different from the earlier one, before the second new QQ user
		// is named.
		waitFor(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().findViewById(R.id.loginname) != null);
		// A name with '&' and a space must be stored exactly as typed.
		confirmName(ShadowDialog.getLatestDialog(), "A&B 小新");
		assertEquals("A&B 小新", app().getSharedPreferences("userinfo", 0).getString("username", null));
	}
}
