package com.obmezo.qbz.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人中心：头像、用户名、我的回复、我的私信、评论我的
 */
public class UserShowActivity extends Activity {
	private ImageView backbutton;
	private ImageView userhead;
	private TextView username;
	private TextView myposts, mysixin, pltome;
	private TextView mysixinsum, pltomesum;
	private String showuid;
	private String showuname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usershow);
		showuid = getIntent().getStringExtra("uid");
		SharedPreferences preferences = getSharedPreferences("userinfo", 0);
		if (showuid.equals(preferences.getString("uid", "0"))) {
			showuname = preferences.getString("username", "");
		}

		backbutton = (ImageView) findViewById(R.id.usershowback);
		backbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		userhead = (ImageView) findViewById(R.id.usershowhead);
		ImageLoader.getInstance().displayImage(MyConstants.Config.baseurl + "userheadshow.php?userid=" + showuid, userhead);
		username = (TextView) findViewById(R.id.usershowname);
		username.setText(showuname);

		myposts = (TextView) findViewById(R.id.usershowmyposts);
		myposts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(UserShowActivity.this, MyPostsActivity.class);
				i.putExtra("uid", showuid);
				i.putExtra("uname", showuname);
				startActivity(i);
			}
		});
		mysixin = (TextView) findViewById(R.id.usershowmysixin);
		mysixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(UserShowActivity.this, MySixinActivity.class);
				i.putExtra("uid", showuid);
				i.putExtra("uname", showuname);
				startActivity(i);
			}
		});
		pltome = (TextView) findViewById(R.id.usershowpltome);
		pltome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(UserShowActivity.this, PltomeActivity.class);
				i.putExtra("uid", showuid);
				startActivity(i);
			}
		});
		mysixinsum = (TextView) findViewById(R.id.usershowmysixinsum);
		pltomesum = (TextView) findViewById(R.id.usershowpltomesum);
	}

	//未读数，为0时不显示
	private void showsum(TextView tv, int sum) {
		if (sum > 0) {
			tv.setText(sum + "");
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		showsum(mysixinsum, MyConstants.Config.mymessage);
		showsum(pltomesum, MyConstants.Config.mypltome);
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
