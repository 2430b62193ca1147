package com.obmezo.qbz.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.R;
import com.tencent.android.tpush.XGPushManager;

/**
 * 设置界面：推送开关、意见反馈、退出登录
 */
public class AppSetActivity extends Activity {
	private ImageView backbutton;
	private CheckBox pushcheck;
	private TextView yjfk;
	private TextView logout;
	private SharedPreferences tspreferences;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appset);
		tspreferences = getSharedPreferences("appset", 0);
		preferences = getSharedPreferences("userinfo", 0);

		backbutton = (ImageView) findViewById(R.id.appsetback);
		backbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//推送开关
		pushcheck = (CheckBox) findViewById(R.id.appsetpush);
		pushcheck.setChecked(tspreferences.getString("push", "1").equals("1"));
		pushcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor e = tspreferences.edit();
				e.putString("push", isChecked ? "1" : "0");
				e.commit();
				if (isChecked) {
					XGPushManager.registerPush(getApplicationContext());
				} else {
					XGPushManager.unregisterPush(getApplicationContext());
				}
			}
		});

		//意见反馈
		yjfk = (TextView) findViewById(R.id.appsetyjfk);
		yjfk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(AppSetActivity.this, YjfkActivity.class);
				startActivity(i);
			}
		});

		//退出登录，已登录时才显示
		logout = (TextView) findViewById(R.id.appsetlogout);
		if (!preferences.getString("uid", "0").equals("0")) {
			logout.setVisibility(View.VISIBLE);
		} else {
			logout.setVisibility(View.GONE);
		}
		logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor e = preferences.edit();
				e.remove("uid");
				e.remove("username");
				e.remove("userhead");
				e.commit();
				setResult(8);
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
