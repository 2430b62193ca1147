package com.obmezo.qbz.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.obmezo.qbz.adapters.GridAdapter;
import com.obmezo.qbz.bean.JsonUtils_News;
import com.obmezo.qbz.bean.News_Pl_Model;
import com.obmezo.qbz.myview.XListView;
import com.obmezo.qbz.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 评论列表（分页）和写评论（带表情）。
 */
public class TujiPlActivity extends Activity implements XListView.IXListViewListener {
	private FinalHttp fh = new FinalHttp();
	private Context context;
	private ImageView backbutton;
	private TextView titletxt;
	private XListView listview;
	private ImageView embtn;
	private EditText pledit;
	private Button sendbtn;
	private GridView emgrid;
	private SharedPreferences preferences;
	private String newsid;
	private String catid;
	private String title;
	private String thumb;
	private String newstype;
	private int page = 1;
	private List<News_Pl_Model> plalllist = new ArrayList<News_Pl_Model>();
	private PlAdapter pladapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tujipl);
		context = TujiPlActivity.this;
		preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		Intent intent = getIntent();
		newsid = intent.getStringExtra("newsid");
		catid = intent.getStringExtra("catid");
		title = intent.getStringExtra("title");
		thumb = intent.getStringExtra("thumb");
		newstype = intent.getStringExtra("newstype");
		if (newstype == null) {
			newstype = "news";
		}
		findviewbyid();
		load(1);
	}

	private void findviewbyid() {
		backbutton = (ImageView) findViewById(R.id.tujipl_back);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titletxt = (TextView) findViewById(R.id.tujipl_title);
		if (title != null) {
			titletxt.setText(title);
		}
		listview = (XListView) findViewById(R.id.tujipl_listview);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		pladapter = new PlAdapter();
		listview.setAdapter(pladapter);

		pledit = (EditText) findViewById(R.id.tujipl_edit);
		sendbtn = (Button) findViewById(R.id.tujipl_send);
		sendbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dosend();
			}
		});
		emgrid = (GridView) findViewById(R.id.tujipl_grid);
		emgrid.setAdapter(new GridAdapter(context));
		emgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 插入表情代码，显示时由 Util.filterEm 换成图标
				int start = pledit.getSelectionStart();
				if (start < 0) {
					start = pledit.getText().length();
				}
				pledit.getText().insert(start, Util.emCode(position));
			}
		});
		embtn = (ImageView) findViewById(R.id.tujipl_embtn);
		embtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emgrid.getVisibility() == View.VISIBLE) {
					emgrid.setVisibility(View.GONE);
				} else {
					emgrid.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private String plurl(int p) {
		return MyConstants.Config.baseurl
				+ "index.php?m=comment&c=index&a=getcomment&commentid=content_"
				+ catid + "-" + newsid + "-1&page=" + p;
	}

	private void load(final int p) {
		fh.get(plurl(p), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				List<News_Pl_Model> pllist = JsonUtils_News.parseJsonPlStr(t.toString());
				page = p;
				if (p == 1) {
					plalllist.clear();
				}
				plalllist.addAll(pllist);
				pladapter.notifyDataSetChanged();
				onLoad();
				if (plalllist.size() == 0) {
					listview.setFooterText("暂无评论");
				} else if (pllist.size() < 20) {
					listview.setFooterText("没有更多评论了");
				} else {
					listview.setFooterText(context.getString(R.string.lvdown));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				onLoad();
				Toast.makeText(context, "评论读取失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onRefresh() {
		load(1);
	}

	@Override
	public void onLoadMore() {
		load(page + 1);
	}

	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("");
	}

	private void dosend() {
		final String loginuname = preferences.getString("username", "");
		String loginuid = Util.loginuid(this);
		if (loginuid == null) {
			return;
		}
		final String content = pledit.getText().toString().trim();
		if (content.equals("")) {
			Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("userid", loginuid);
		params.put("username", loginuname);
		params.put("content", Util.CharToUnicode(content));
		params.put("title", title);
		params.put("newstype", newstype);
		params.put("thumb", thumb);
		params.put("replyid", "0");
		fh.post(MyConstants.Config.baseurl
				+ "index.php?m=comment&c=index&a=post&commentid=content_"
				+ catid + "-" + newsid + "-1", params,
				new SendCallBack(context, "评论失败") {
					@Override
					void onSucceed() {
						News_Pl_Model npm = new News_Pl_Model();
						npm.setUsername(loginuname);
						npm.setContent(content);
						npm.setCreat_at(new SimpleDateFormat(
								"yyyy-MM-dd HH:mm").format(new Date()));
						plalllist.add(0, npm);
						pladapter.notifyDataSetChanged();
						listview.setSelection(0);
						pledit.setText("");
						emgrid.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(pledit.getWindowToken(), 0);
						// TujiActivity 返回时更新评论数（只有图集打开的评论页不带 newstype）
						if (getIntent().getStringExtra("newstype") == null) {
							MyConstants.Config.returnpl = true;
							MyConstants.Config.returnplsum = MyConstants.Config.returnplsum + 1;
						}
						Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private class PlAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return plalllist.size();
		}

		@Override
		public Object getItem(int position) {
			return plalllist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tujipl_item, parent, false);
				holder = new ViewHolder();
				holder.uname = (TextView) convertView.findViewById(R.id.tujipl_item_uname);
				holder.time = (TextView) convertView.findViewById(R.id.tujipl_item_time);
				holder.content = (TextView) convertView.findViewById(R.id.tujipl_item_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			News_Pl_Model npm = plalllist.get(position);
			holder.uname.setText(npm.getUsername());
			holder.time.setText(npm.getCreat_at());
			holder.content.setText(Html.fromHtml(
					Util.filterEm(Util.unicodeToUtf8(npm.getContent())),
					Util.emGetter(context), null));
			return convertView;
		}

		private class ViewHolder {
			TextView uname;
			TextView time;
			TextView content;
		}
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
