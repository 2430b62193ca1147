/*
 * Runs a private-message conversation screen between the logged-in user and one other user, whose
 * name and uid arrive as intent extras. onCreate reads those extras and the saved login, builds
 * the adapter over allmDataArrays, wires the views in initView, then initData fetches the newest
 * page, which zhutiepulltolv appends. Each pull-down calls onRefresh, and then loadmoredata and
 * addtozhutie put the next older page at the top. dosend posts the typed text and appends a local
 * copy at the bottom. Fetched messages whose status is "1" have their ids sent to the server
 * through doupdate.
 */
package com.obmezo.qbz.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.obmezo.qbz.adapters.ChatMsgViewAdapter;
import com.obmezo.qbz.bean.ChatMsgEntity;
import com.obmezo.qbz.bean.JsonUtils_Sx;
import com.obmezo.qbz.myview.XListView;
import com.obmezo.qbz.utils.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IXListViewListener lets the XListView call onRefresh on a pull-down and onLoadMore
 * on a pull-up.
 */
public class SixinActivity extends Activity implements XListView.IXListViewListener {
	private FinalHttp fh = new FinalHttp();
	private ImageView backbutton;
	private ProgressDialog pd;
	private Context context;
	private Button btn_send;
	private EditText et_sendmessage;
	private TextView uname;
	private XListView listview;
	private RelativeLayout refreshing;
	private String loginuid;
	private SharedPreferences preferences;
	private String loginuname;
	private String showuname;
	private String showuid;
	/**
	 * mDataArrays holds only the most recently parsed page, while allmDataArrays is the list the
	 * adapter shows; every change to the latter must be followed by notifyDataSetChanged.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private List<ChatMsgEntity> allmDataArrays = new ArrayList<ChatMsgEntity>();
	private ChatMsgViewAdapter mAdapter;
	View.OnClickListener sendlistener = new View.OnClickListener() {
		public void onClick(View v) {
			dosend();
		}
	};
	/**
	 * Holds the trimmed text being sent so the success callback can add that same text to the
	 * list.
	 */
	private String content = "";
	/**
	 * Number of the last page loaded; the first request sends no page parameter and counts as page
	 * 1.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sixinlayout);
		context = SixinActivity.this;
		Intent intent = getIntent();
		showuname = intent.getStringExtra("uname");
		showuid = intent.getStringExtra("uid");
		preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		loginuid = preferences.getString("uid", "0");
		loginuname = preferences.getString("username", "");
		// Requires a "uid" extra, since equals is called on it; finish() does not end onCreate, so
		// the rest of the setup still runs before the screen closes.
		if (showuid.equals(loginuid)) {
			Intent i = new Intent();
			i.setClass(SixinActivity.this, UserShowActivity.class);
			i.putExtra("uid", loginuid);
			startActivity(i);
			SixinActivity.this.finish();
		}
		// The adapter must exist before initView, which attaches it to the list.
		mAdapter = new ChatMsgViewAdapter(SixinActivity.this, allmDataArrays);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Login values are read again on every resume so that sends and requests use the current
		// account.
		preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		loginuid = preferences.getString("uid", "0");
		loginuname = preferences.getString("username", "");
		StatService.onResume(SixinActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(SixinActivity.this);
	}

	private void initView() {
		refreshing = (RelativeLayout) findViewById(R.id.refreshing);
		backbutton = (ImageView) findViewById(R.id.sixin_back);
		backbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		uname = (TextView) findViewById(R.id.sixin_uname);
		uname.setText(showuname);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		listview = (XListView) findViewById(R.id.listview);
		listview.setXListViewListener(this);
		listview.setDividerHeight(0);
		// Older history is loaded by pulling down; pull-up loading stays off and onLoadMore is
		// empty.
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(false);
		btn_send.setOnClickListener(sendlistener);
		listview.setAdapter(mAdapter);
	}

	private void dosend() {
		pd = ProgressDialog.show(context, "", context.getString(R.string.quxiaomsg));
		// Back only closes the dialog, and the request keeps running; both callbacks dismiss pd
		// again.
		pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pd.dismiss();
				}
				return false;
			}

		});
		content = et_sendmessage.getText().toString().trim();
		AjaxParams params = new AjaxParams();
		params.put("key", MyConstants.Config.thekey);
		params.put("send_from_uname", loginuname);
		params.put("send_from_uid", loginuid);
		params.put("send_to_uname", showuname);
		params.put("send_to_uid", showuid);
		params.put("subject", "");
		// The server gets the text after Util.CharToUnicode, but the local entry built on success
		// keeps the raw text.
		params.put("content", Util.CharToUnicode(content));
		params.put("replyid", "0");
		fh.configCharset("UTF-8");
		fh.post(MyConstants.Config.baseurl + "index.php?m=message&c=appmessage&a=appsend2&app=1", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				JSONObject datajson;
				try {
					datajson = new JSONObject(t.toString());
					// A messageid of "0" or an unparsable reply both count as failure; on success
					// the entry is built locally, stamped with the device clock as "yyyy-MM-dd
					// HH:mm", rather than fetched again.
					if (!datajson.getString("messageid").equals("0")) {
						pd.dismiss();
						ChatMsgEntity cme = new ChatMsgEntity();
						cme.setMessageid(datajson.getString("messageid"));
						cme.setSend_from_id(loginuname);
						cme.setSend_from_uid(loginuid);
						cme.setSend_to_id(showuname);
						cme.setSend_to_uid(showuid);
						cme.setStatus("1");
						Date dt = new Date();
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						cme.setMessage_time(df.format(dt));
						cme.setContent(content);
						cme.setIscom("1");
						allmDataArrays.add(cme);
						mAdapter.notifyDataSetChanged();
						scrollMyListViewToBottom();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
						content = "";
						et_sendmessage.setText("");
						Toast.makeText(context, "发送成功", Toast.LENGTH_LONG).show();
					} else {
						pd.dismiss();
						Toast.makeText(context, "发送失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pd.dismiss();
					Toast.makeText(context, "发送失败", Toast.LENGTH_LONG).show();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				pd.dismiss();
				Toast.makeText(context, "发送失败", Toast.LENGTH_LONG).show();
				t.printStackTrace();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private void initData() {
		// The first request sends no page parameter.
		String zhutieurl = MyConstants.Config.baseurl + "index.php?m=message&c=appmessage&a=ftmessage&app=1&key=" + MyConstants.Config.thekey + "&fromuid=" + loginuid + "&touid=" + showuid;
		fh.get(zhutieurl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The loading overlay is hidden on both success and failure.
				refreshing.setVisibility(View.GONE);
				zhutiepulltolv(t.toString());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				refreshing.setVisibility(View.GONE);
				Toast.makeText(context, context.getString(R.string.read_failed), Toast.LENGTH_LONG).show();
			}
		});
	}

	private void zhutiepulltolv(String json) {
		mDataArrays = JsonUtils_Sx.parseJsonSxFt(json);
		if (mDataArrays.size() > 0) {
			// Collects ids with status "1" as a comma list, so messages 12 and 15 give "12,15,"
			// and then "12,15,0" once the trailing "0" is added.
			String ids = "";
			for (int i = 0; i < mDataArrays.size(); i++) {
				if (mDataArrays.get(i).getStatus().equals("1")) {
					ids = ids + mDataArrays.get(i).getMessageid() + ",";
				}
			}
			if (!ids.equals("")) {
				ids = ids + "0";
				doupdate(ids);
			}
			allmDataArrays.addAll(mDataArrays);
			mAdapter.notifyDataSetChanged();
			onLoad();
			scrollMyListViewToBottom();
			// A first page with fewer than 20 entries is taken as the whole history, so pull-down
			// is turned off; an empty reply turns it off too.
			if (mDataArrays.size() < 20) {
				listview.setPullRefreshEnable(false);
			}
		} else {
			listview.setPullRefreshEnable(false);
		}
	}

	private void scrollMyListViewToBottom() {
		// post defers the selection until the list has handled notifyDataSetChanged, so the last
		// row is counted.
		listview.post(new Runnable() {
			@Override
			public void run() {
				// Select the last row so it will scroll into view...
				listview.setSelection(mAdapter.getCount() - 1);
			}
		});
	}

	private void loadmoredata() {
		// The counter moves forward before the request; onFailure moves it back so the next pull
		// asks for the same page again.
		page++;
		String url = MyConstants.Config.baseurl + "index.php?m=message&c=appmessage&a=ftmessage&app=1&key=" + MyConstants.Config.thekey + "&fromuid=" + loginuid + "&touid=" + showuid + "&page=" + page;
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				addtozhutie(t.toString());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				onLoad();
				page--;
				Toast.makeText(context, context.getString(R.string.read_failed), Toast.LENGTH_LONG).show();
			}
		});
	}

	private void addtozhutie(String morestr) {
		// Clearing the old page list does not touch rows already shown, because addAll copied its
		// elements into allmDataArrays.
		mDataArrays.clear();
		mDataArrays = JsonUtils_Sx.parseJsonSxFt(morestr);
		String ids = "";
		for (int i = 0; i < mDataArrays.size(); i++) {
			if (mDataArrays.get(i).getStatus().equals("1")) {
				ids = ids + mDataArrays.get(i).getMessageid() + ",";
			}
		}
		if (!ids.equals("")) {
			ids = ids + "0";
			doupdate(ids);
		}
		// The refresh spinner stops even when the page is empty; unlike the first load, an empty
		// older page leaves pull-down turned on.
		onLoad();
		if (mDataArrays.size() > 0) {
			// Inserting at index 0 places the older page above the current rows, and the view is
			// not scrolled.
			allmDataArrays.addAll(0, mDataArrays);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void onRefresh() {
		loadmoredata();
	}

	public void onLoadMore() {
	}

	/**
	 * Ends the pull-to-refresh animation; setRefreshTime gets an empty string, so no time is
	 * shown.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.setRefreshTime("");
	}

	private void doupdate(String messageid) {
		// The id list goes in the query string as it is, and the result is ignored, because both
		// callbacks only call super.
		String zhutieurl = MyConstants.Config.baseurl + "index.php?m=message&c=appmessage&a=setmessagestatus&messageid=" + messageid + "&app=1&key=" + MyConstants.Config.thekey;
		fh.get(zhutieurl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
