// Stand-in for the WeChat SDK's WXAPIFactory and its IWXAPI. WeChat itself is missing:
// - sendReq records the request in SENT_REQS (newest last) and returns true; registerApp returns true.
// - handleIntent reads the intent WeChat would send back to WXEntryActivity; to play WeChat, put:
//     "_wxapi_command_type"        int    1 = sign-in (SendAuth.Resp), 2 = share (SendMessageToWX.Resp)
//     "_wxapi_baseresp_errcode"    int    BaseResp.ErrCode value (0 ok, -2 cancelled, -4 denied)
//     "_wxapi_sendauth_resp_token" String the sign-in code (SendAuth.Resp.code)
//   It calls handler.onResp and returns true, or returns false when the intent carries no command type.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	public static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";
	public static final List<BaseReq> SENT_REQS = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId) { return createWXAPI(context, appId, false); }

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) { return true; }

			@Override
			public boolean sendReq(BaseReq req) {
				SENT_REQS.add(req);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				int type = intent == null ? 0 : intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
				BaseResp resp;
				if (type == 1) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
					resp = auth;
				} else if (type == 2) {
					resp = new SendMessageToWX.Resp();
				} else {
					return false;
				}
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
