// Stand-in for Tencent XG Push's XGPushBaseReceiver. XGPushManager plays the push service by sending
// the app ACTION_FEEDBACK ("com.tencent.android.tpush.action.FEEDBACK", explicit package) with extras
// EXTRA_OPERATION ("operation": "register" | "unregister"), EXTRA_CODE ("code", int) and
// EXTRA_TOKEN ("token"); onReceive dispatches it to onRegisterResult / onUnregisterResult.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final int SUCCESS = 0;
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	public static final String EXTRA_OPERATION = "operation";
	public static final String EXTRA_CODE = "code";
	public static final String EXTRA_TOKEN = "token";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_FEEDBACK.equals(intent.getAction())) return;
		int code = intent.getIntExtra(EXTRA_CODE, SUCCESS);
		if ("unregister".equals(intent.getStringExtra(EXTRA_OPERATION))) {
			onUnregisterResult(context, code);
		} else {
			onRegisterResult(context, code, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
		}
	}

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
	public abstract void onUnregisterResult(Context context, int errorCode);
	public abstract void onSetTagResult(Context context, int errorCode, String tagName);
	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);
	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);
	public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
