// Stand-in for Tencent XG Push's XGPushManager: stands in for the push service by broadcasting the
// register/unregister result (SUCCESS, a per-process token) to the app; see XGPushBaseReceiver.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {
	private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");

	public static void registerPush(Context context) { feedback(context, "register"); }

	public static void unregisterPush(Context context) { feedback(context, "unregister"); }

	private static void feedback(Context context, String operation) {
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_OPERATION, operation);
		intent.putExtra(XGPushBaseReceiver.EXTRA_CODE, XGPushBaseReceiver.SUCCESS);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, TOKEN);
		context.sendBroadcast(intent);
	}
}
