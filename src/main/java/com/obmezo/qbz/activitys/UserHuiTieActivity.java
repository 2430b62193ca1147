package com.obmezo.qbz.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.obmezo.qbz.bean.Hd_Pl_Model;
import com.obmezo.qbz.utils.Util;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复一条评论：显示原评论，回复内容前附 [quote]原评论[/quote]。
 */
public class UserHuiTieActivity extends Activity {
	private FinalHttp fh = new FinalHttp();
	private Context context;
	private ImageView backbutton;
	private TextView titletxt;
	private TextView contenttxt;
	private EditText huitieedit;
	private Button sendbtn;
	private ProgressDialog pd;
	private SharedPreferences preferences;
	private Hd_Pl_Model hpm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userhuitie);
		context = UserHuiTieActivity.this;
		preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		hpm = (Hd_Pl_Model) getIntent().getSerializableExtra("hpm");

		backbutton = (ImageView) findViewById(R.id.huitie_back);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titletxt = (TextView) findViewById(R.id.huitie_title);
		titletxt.setText(hpm.getTitle());
		contenttxt = (TextView) findViewById(R.id.huitie_content);
		String a = Util.unicodeToUtf8(hpm.getContent());
		a = Util.filterquto(a);
		a = Util.filterEm(a);
		contenttxt.setText(Html.fromHtml(a, imageGetter, null));
		huitieedit = (EditText) findViewById(R.id.huitie_edit);
		sendbtn = (Button) findViewById(R.id.huitie_send);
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
		String reply = huitieedit.getText().toString().trim();
		if (reply.equals("")) {
			Toast.makeText(context, "回复内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String content = "[quote]" + Util.unicodeToUtf8(hpm.getContent())
				+ "[/quote]" + reply;
		pd = ProgressDialog.show(context, "", "正在发送...");
		AjaxParams params = new AjaxParams();
		params.put("userid", loginuid);
		params.put("username", loginuname);
		params.put("content", Util.CharToUnicode(content));
		params.put("title", hpm.getTitle());
		params.put("newstype", hpm.getNewstype());
		params.put("thumb", hpm.getThumb() == null ? "" : hpm.getThumb());
		params.put("replyid", hpm.getId());
		fh.configCharset("UTF-8");
		fh.post(MyConstants.Config.baseurl
				+ "index.php?m=comment&c=index&a=post&commentid="
				+ hpm.getCommentid(), params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				pd.dismiss();
				try {
					JSONObject obj = new JSONObject(t.toString());
					if (obj.getString("succeed").equals("1")) {
						Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pd.dismiss();
				Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable drawable = getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};
}
