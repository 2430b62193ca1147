package com.obmezo.qbz.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖、评论、回复共用的回调：发送时显示进度框，返回 succeed 为 1 时调用 onSucceed，否则提示失败。
 */
abstract class SendCallBack extends AjaxCallBack<Object> {
	private Context context;
	private String failmsg;
	private ProgressDialog pd;

	SendCallBack(Context context, String failmsg) {
		this.context = context;
		this.failmsg = failmsg;
		pd = ProgressDialog.show(context, "", "正在发送...");
	}

	abstract void onSucceed();

	@Override
	public void onSuccess(Object t) {
		pd.dismiss();
		try {
			if (new JSONObject(t.toString()).getString("succeed").equals("1")) {
				onSucceed();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Toast.makeText(context, failmsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		pd.dismiss();
		Toast.makeText(context, failmsg, Toast.LENGTH_SHORT).show();
	}
}
