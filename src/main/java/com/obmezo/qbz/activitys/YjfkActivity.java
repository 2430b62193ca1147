/*
 * Sends user feedback: the send button reads the contact field and the feedback text and posts
 * them as "phone" and "content" to yonghufankui.php. Empty feedback text is rejected with a toast
 * and no request is made; the contact field may be empty. Any successful response closes the
 * screen with a success toast, whatever the body says. A network failure shows an error toast and
 * keeps the typed text for another try.
 */
package com.obmezo.qbz.activitys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 意见反馈界面
 */
public class YjfkActivity extends Activity {
	private Button msg_send;
	private EditText lianxifangshi;
	private EditText fkcontent;
	private String phone;
	private String content;
	private Context context;
	private ImageView backbutton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yjfk);
		context=this;
		msg_send = (Button) findViewById(R.id.msg_send);
		lianxifangshi=(EditText) findViewById(R.id.lianxifangshi);
		fkcontent=(EditText) findViewById(R.id.fkcontent);
		msg_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 phone=lianxifangshi.getText().toString();
				 content=fkcontent.getText().toString();
				 // Only the feedback text is checked, and only the exact empty string fails;
				 // whitespace passes.
				 if(content.equals("")){
					 Toast.makeText(YjfkActivity.this, context.getString(R.string.fqpinglunnull), Toast.LENGTH_LONG).show();
				 }else{
					 AjaxParams params=new AjaxParams();
					 params.put("phone", phone);
					 params.put("content", content);
					 // A new FinalHttp per tap, so taps made before a reply each post their own
					 // request.
					 FinalHttp fh=new FinalHttp();
					 fh.post(MyConstants.Config.baseurl+"yonghufankui.php", params, new AjaxCallBack<Object>() {

						@Override
						public void onLoading(long count, long current) {
						}

						@Override
						public void onSuccess(Object t) {
							Toast.makeText(YjfkActivity.this, context.getString(R.string.feedback_success), Toast.LENGTH_LONG).show();
							finish();
							super.onSuccess(t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							t.printStackTrace();
							Toast.makeText(YjfkActivity.this, context.getString(R.string.errorinfo_newwork), Toast.LENGTH_LONG).show();
							super.onFailure(t, errorNo, strMsg);
						}
						 
					 });
				 }
			}
			
		});
		// The back icon just closes the screen without sending.
		backbutton=(ImageView) findViewById(R.id.fqindexback);
		backbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Baidu stats page tracking, paired with onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
