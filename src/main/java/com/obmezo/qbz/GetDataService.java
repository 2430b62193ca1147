package com.obmezo.qbz;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 后台数据服务：每30秒取一次未读数（@我、私信、评论我的），广播给MainActivity
 */
public class GetDataService extends Service {
	private Handler handler = new Handler(Looper.getMainLooper());
	private FinalHttp fh = new FinalHttp();
	private Runnable getdata = new Runnable() {
		@Override
		public void run() {
			String uid = getSharedPreferences("userinfo", 0).getString("uid", "0");
			fh.get(MyConstants.Config.baseurl + "appapi/getsum.php?uid=" + uid, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Intent intent = new Intent("com.obmezo.qbz");
					intent.putExtra("jsonstr", t.toString());
					sendBroadcast(intent);
				}
			});
			handler.postDelayed(this, 30000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler.post(getdata);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(getdata);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
