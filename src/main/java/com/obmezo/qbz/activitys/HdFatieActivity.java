package com.obmezo.qbz.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.obmezo.qbz.utils.Util;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

/**
 * 在论坛频道发帖，成功后 setResult(8) 让列表刷新。
 */
public class HdFatieActivity extends Activity {
	private FinalHttp fh = new FinalHttp();
	private Context context;
	private ImageView backbutton;
	private TextView cnametxt;
	private EditText fatieedit;
	private Button sendbtn;
	private SharedPreferences preferences;
	private String cname;
	private String catid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hdfatie);
		context = HdFatieActivity.this;
		preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		Intent intent = getIntent();
		cname = intent.getStringExtra("cname");
		catid = intent.getStringExtra("catid");

		backbutton = (ImageView) findViewById(R.id.fatie_back);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cnametxt = (TextView) findViewById(R.id.fatie_cname);
		cnametxt.setText(cname);
		fatieedit = (EditText) findViewById(R.id.fatie_edit);
		sendbtn = (Button) findViewById(R.id.fatie_send);
		sendbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dosend();
			}
		});
	}

	private void dosend() {
		String loginuid = Util.loginuid(this);
		if (loginuid == null) {
			return;
		}
		String content = fatieedit.getText().toString().trim();
		if (content.equals("")) {
			Toast.makeText(context, "帖子内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("catid", catid);
		params.put("content", content);
		params.put("posterid", loginuid);
		params.put("postername", preferences.getString("username", ""));
		fh.post(MyConstants.Config.baseurl
				+ "index.php?m=content&c=appcontent&a=fatie", params,
				new SendCallBack(context, "发帖失败") {
					@Override
					void onSucceed() {
						Toast.makeText(context, "发帖成功", Toast.LENGTH_SHORT).show();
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
