package com.obmezo.qbz.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.obmezo.qbz.utils.Util;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻内容页：即 OuturlContentActivity（WebView、字号、微信分享），打开的是新闻的 show 页，
 * 另加收藏星标和评论按钮。
 */
public class NewsContentActivity extends OuturlContentActivity {
	protected String newsid;
	protected String catid;
	protected String newstitle;
	protected String newsthumb;
	protected String showurl;
	protected String atype = "news";

	private ImageView cellimg;
	private boolean iscell = false;
	private FinalHttp fh = new FinalHttp();
	private SharedPreferences userpreferences;
	private Context mcontext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// url extra must be in place before OuturlContentActivity reads it
		readextras();
		super.onCreate(savedInstanceState);
		mcontext = this;
		userpreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		if (newsid != null) {
			initcell();
		}
	}

	/** Reads the extras and puts the page's url as the "url" extra. */
	protected void readextras() {
		Intent intent = getIntent();
		newsid = intent.getStringExtra("newsid");
		catid = intent.getStringExtra("catid");
		newstitle = intent.getStringExtra("title");
		newsthumb = intent.getStringExtra("thumb");
		showurl = MyConstants.Config.baseurl
				+ "index.php?m=content&c=index&a=show&catid=" + catid + "&id="
				+ newsid;
		intent.putExtra("url", showurl);
	}

	private void initcell() {
		cellimg = (ImageView) findViewById(R.id.articl_cell);
		cellimg.setVisibility(View.VISIBLE);
		showcell();
		cellimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uid = Util.loginuid(NewsContentActivity.this);
				if (uid != null) {
					setcell(!iscell, uid);
				}
			}
		});
		TextView plbtn = (TextView) findViewById(R.id.articl_pl);
		plbtn.setVisibility(View.VISIBLE);
		plbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mcontext, TujiPlActivity.class);
				intent.putExtra("newsid", newsid);
				intent.putExtra("catid", catid);
				intent.putExtra("title", newstitle);
				intent.putExtra("thumb", newsthumb);
				intent.putExtra("newstype", atype);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// after a login on the login screen the star shows the user's state
		if (cellimg != null) {
			getcellstatus();
		}
	}

	private void showcell() {
		if (iscell) {
			cellimg.setImageResource(android.R.drawable.btn_star_big_on);
		} else {
			cellimg.setImageResource(android.R.drawable.btn_star_big_off);
		}
	}

	private void getcellstatus() {
		String uid = userpreferences.getString("uid", "0");
		if (uid.equals("0")) {
			iscell = false;
			showcell();
			return;
		}
		String url = MyConstants.Config.baseurl
				+ "index.php?m=content&c=appcontent&a=getcellstatus&userid="
				+ uid + "&newsid=" + newsid;
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject obj = new JSONObject(t.toString());
					iscell = obj.getString("cell").equals("1");
					showcell();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** add 为 true 时收藏，否则取消收藏 */
	private void setcell(final boolean add, String uid) {
		String url = MyConstants.Config.baseurl
				+ "index.php?m=content&c=appcontent&a=" + (add ? "addcell" : "cancelcell")
				+ "&key=" + MyConstants.Config.thekey
				+ "&userid=" + uid
				+ "&newsid=" + Uri.encode(newsid);
		if (add) {
			url += "&catid=" + Uri.encode(catid == null ? "" : catid)
					+ "&title=" + Uri.encode(newstitle == null ? "" : newstitle)
					+ "&thumb=" + Uri.encode(newsthumb == null ? "" : newsthumb)
					+ "&url=" + Uri.encode(showurl)
					+ "&atype=" + atype;
		}
		final String failmsg = add ? "收藏失败" : "取消收藏失败";
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					if (new JSONObject(t.toString()).getString("succ").equals("ok")) {
						iscell = add;
						showcell();
						if (!add) {
							// MyCellActivity drops this row when it resumes
							MyConstants.Config.cancelcellnewsid = newsid;
						}
						Toast.makeText(mcontext, add ? "收藏成功" : "已取消收藏", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(mcontext, failmsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(mcontext, failmsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
