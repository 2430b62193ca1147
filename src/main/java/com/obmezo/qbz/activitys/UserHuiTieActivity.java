package com.obmezo.qbz.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import net.tsz.afinal.http.AjaxParams;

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
		String html = Util.unicodeToUtf8(hpm.getContent());
		html = Util.filterquto(html);
		html = Util.filterEm(html);
		contenttxt.setText(Html.fromHtml(html, Util.emGetter(context), null));
		huitieedit = (EditText) findViewById(R.id.huitie_edit);
		sendbtn = (Button) findViewById(R.id.huitie_send);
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
		String reply = huitieedit.getText().toString().trim();
		if (reply.equals("")) {
			Toast.makeText(context, "回复内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String content = "[quote]" + Util.unicodeToUtf8(hpm.getContent())
				+ "[/quote]" + reply;
		AjaxParams params = new AjaxParams();
		params.put("userid", loginuid);
		params.put("username", preferences.getString("username", ""));
		params.put("content", Util.CharToUnicode(content));
		params.put("title", hpm.getTitle());
		params.put("newstype", hpm.getNewstype());
		params.put("thumb", hpm.getThumb());
		params.put("replyid", hpm.getId());
		fh.post(MyConstants.Config.baseurl
				+ "index.php?m=comment&c=index&a=post&commentid="
				+ hpm.getCommentid(), params, new SendCallBack(context, "回复失败") {
			@Override
			void onSucceed() {
				Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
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
