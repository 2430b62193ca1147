package com.obmezo.qbz.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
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

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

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
	private ProgressDialog pd;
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

	private void dosend() {
		String loginuid = preferences.getString("uid", "0");
		String loginuname = preferences.getString("username", "");
		if (loginuid.equals("0")) {
			Intent i = new Intent();
			i.setClass(context, UserLoginActivity.class);
			i.putExtra("layoutshow", "1");
			startActivity(i);
			return;
		}
		String content = fatieedit.getText().toString().trim();
		if (content.equals("")) {
			Toast.makeText(context, "帖子内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		pd = ProgressDialog.show(context, "", "正在发送...");
		AjaxParams params = new AjaxParams();
		params.put("catid", catid);
		params.put("content", content);
		params.put("posterid", loginuid);
		params.put("postername", loginuname);
		fh.configCharset("UTF-8");
		fh.post(MyConstants.Config.baseurl
				+ "index.php?m=content&c=appcontent&a=fatie", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						pd.dismiss();
						try {
							JSONObject obj = new JSONObject(t.toString());
							if (obj.getString("succeed").equals("1")) {
								Toast.makeText(context, "发帖成功", Toast.LENGTH_SHORT).show();
								setResult(8);
								finish();
							} else {
								Toast.makeText(context, "发帖失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "发帖失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						pd.dismiss();
						Toast.makeText(context, "发帖失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
