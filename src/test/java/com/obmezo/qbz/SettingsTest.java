/*
 * Walks the settings screen from a logged-in main screen: toggling push writes the "push"
 * preference and broadcasts unregister then register feedback that MessageReceiver is registered
 * for, the feedback entry opens its screen, and logout clears the login preferences and returns
 * result code 8. Delivering that result to the paused main screen and resuming it shows the login
 * controls again.
 */
package com.obmezo.qbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.obmezo.qbz.activitys.AppSetActivity;
import com.obmezo.qbz.activitys.YjfkActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

public class SettingsTest extends ServerTest {

	// push off/on reaches MessageReceiver, feedback opens, log out brings back the login icons.
	@Test
	public void settingsPushFeedbackAndLogout() {
		login("1", "小编");
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		// Logged in, so the login bar on the main screen is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.logintop).getVisibility());
		main.findViewById(R.id.appset).performClick();
		// Kept for receiveResult, which matches the result to the request that opened settings.
		Intent open = shadowOf(main).getNextStartedActivity();
		AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class, open).setup().get();

		SharedPreferences appset = app().getSharedPreferences("appset", 0);
		// Two clicks toggle push from on to "0" and back to "1".
		set.findViewById(R.id.appsetpush).performClick();
		assertEquals("0", appset.getString("push", ""));
		set.findViewById(R.id.appsetpush).performClick();
		assertEquals("1", appset.getString("push", ""));
		List<Intent> push = shadowOf((Application) app()).getBroadcastIntents().stream()
				.filter(i -> XGPushBaseReceiver.ACTION_FEEDBACK.equals(i.getAction())).collect(Collectors.toList());
		// The last two feedback broadcasts belong to the off and on clicks, in that order.
		Intent off = push.get(push.size() - 2), on = push.get(push.size() - 1);
		assertEquals("unregister", off.getStringExtra(XGPushBaseReceiver.EXTRA_OPERATION));
		assertEquals("register", on.getStringExtra(XGPushBaseReceiver.EXTRA_OPERATION));
		assertTrue(shadowOf((Application) app()).getReceiversForIntent(off).stream().anyMatch(r -> r instanceof MessageReceiver));

		set.findViewById(R.id.appsetyjfk).performClick();
		assertEquals(YjfkActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

		set.findViewById(R.id.appsetlogout).performClick();
		SharedPreferences user = app().getSharedPreferences("userinfo", 0);
		// Logout removes uid, username and userhead from the userinfo preferences.
		assertFalse(user.contains("uid") || user.contains("username") || user.contains("userhead"));
		assertEquals(8, shadowOf(set).getResultCode());
		assertTrue(set.isFinishing());
		// The main screen is paused so the result arrives between pause and resume, as when
		// returning from another activity.
		mc.pause();
		shadowOf(main).receiveResult(open, 8, null);
		mc.resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.logintop).getVisibility());
	}
}
