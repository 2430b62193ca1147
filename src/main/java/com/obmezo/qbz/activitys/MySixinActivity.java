package com.obmezo.qbz.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.obmezo.qbz.bean.ChatMsgEntity;
import com.obmezo.qbz.bean.JsonUtils_Sx;
import com.obmezo.qbz.myview.XListView;
import com.obmezo.qbz.myview.XListView.IXListViewListener;
import com.obmezo.qbz.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MySixinActivity extends Activity implements IXListViewListener {
	private XListView PostListView = null;
	private ItemAdapterWt zhutieadapter;
	private TextView topbartxt;
	private RelativeLayout refreshing;
	private ImageView backbutton;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.messages_bubble_bg)
			.showImageForEmptyUri(R.drawable.messages_bubble_bg)
			.showImageOnFail(R.drawable.messages_bubble_bg).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();
	private FinalHttp fh = new FinalHttp();
	private int zhutiepage = 1;
	private boolean firstload = true;
	private List<ChatMsgEntity> zhutielist = new ArrayList<ChatMsgEntity>();
	private List<ChatMsgEntity> zhutiealllist = new ArrayList<ChatMsgEntity>();
	private ChatMsgEntity hlm = new ChatMsgEntity();
	// Appended to avatar URLs so they are not served from a stale cache
	private String rondomstr = Util.getRandomString(6);
	private Context context;
	private SharedPreferences preferences;
	private String loginuid, showuid, showuname;
	private Drawable drawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_listview);
		context = MySixinActivity.this;
		zhutieadapter = new ItemAdapterWt(context, zhutiealllist);
		preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		loginuid = preferences.getString("uid", "0");
		Intent intent = getIntent();
		showuname = intent.getStringExtra("uname");
		showuid = intent.getStringExtra("uid");
		drawable = getResources().getDrawable(R.drawable.new_anim01);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		findviewbyid();
		initdata();
	}

	private void findviewbyid() {
		backbutton = (ImageView) findViewById(R.id.topbackiv);
		backbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MySixinActivity.this.finish();
			}
		});
		topbartxt = (TextView) findViewById(R.id.topbartxt);
		refreshing = (RelativeLayout) findViewById(R.id.refreshing);
		PostListView = (XListView) findViewById(R.id.listview);
		PostListView.setXListViewListener(MySixinActivity.this);
		PostListView.setDividerHeight(0);
		PostListView.setPullRefreshEnable(true);
		PostListView.setPullLoadEnable(true);
	}

	private void initdata() {
		if (firstload) {
			refreshing.setVisibility(View.VISIBLE);
			firstload = false;
		}
		String zhutieurl = MyConstants.Config.baseurl
				+ "index.php?m=message&c=appmessage&a=mymessage&uid=" + showuid
				+ "&page=1&app=1";
		fh.get(zhutieurl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				zhutiepulltolv(t.toString());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				onLoad();
				Toast.makeText(context, context.getString(R.string.nonetwork),
						Toast.LENGTH_LONG).show();
			}
		});
	}

	private void zhutiepulltolv(String str) {
		zhutielist = JsonUtils_Sx.parseJsonSxFt(str);
		if (zhutielist.size() > 0) {
			zhutiealllist.clear();
			zhutiealllist.addAll(zhutielist);
			PostListView.setAdapter(zhutieadapter);
			zhutieadapter.notifyDataSetChanged();
			if (zhutielist.size() == 20) {
				PostListView.setPullLoadEnable(true);
				PostListView.setFooterText(context.getString(R.string.loadmore));
			} else {
				PostListView.setPullLoadEnable(false);
			}
			onLoad();
		} else {
			onLoad();
			PostListView.setFooterText("暂无私信");
		}
	}

	private void updatestatus(int pos) {
		zhutiealllist.get(pos).setStatus("0");
		MyConstants.Config.mymessage--;
		zhutieadapter.notifyDataSetChanged();
	}

	private void onLoad() {
		refreshing.setVisibility(View.GONE);
		PostListView.stopRefresh();
		PostListView.stopLoadMore();
		PostListView.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		initdata();
		zhutiepage = 1;
	}

	private void initmorezhutie() {
		PostListView.setFooterText("正在获取数据...");
		zhutiepage++;
		String url = MyConstants.Config.baseurl
				+ "index.php?m=message&c=appmessage&a=mymessage&app=1&uid="
				+ showuid + "&page=" + zhutiepage;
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
				zhutiepage--;
				PostListView.setFooterText(context.getString(R.string.loadmore));
				Toast.makeText(context, context.getString(R.string.nonetwork),
						Toast.LENGTH_LONG).show();
			}
		});
	}

	private void addtozhutie(String morestr) {
		zhutielist = JsonUtils_Sx.parseJsonSxFt(morestr);
		onLoad();
		if (zhutielist.size() > 0) {
			zhutiealllist.addAll(zhutielist);
			PostListView.setFooterText(context.getString(R.string.loadmore));
			if (zhutielist.size() < 20) {
				PostListView.setFooterText("没有私信了");
			}
			zhutieadapter.notifyDataSetChanged();
		} else {
			PostListView.setFooterText("没有更多私信了");
		}
	}

	@Override
	public void onLoadMore() {
		initmorezhutie();
	}

	private class ItemAdapterWt extends BaseAdapter {
		private Context context = null;
		private List<ChatMsgEntity> alllist = new ArrayList<ChatMsgEntity>();

		public ItemAdapterWt(Context context, List<ChatMsgEntity> hdlist) {
			this.context = context;
			this.alllist = hdlist;
		}

		@Override
		public int getCount() {
			return alllist.size();
		}

		@Override
		public Object getItem(final int position) {
			return position;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolderWt wtholder;
			hlm = zhutiealllist.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.myzhutie_item, parent, false);
				wtholder = new ViewHolderWt();
				wtholder.userhead = (ImageView) convertView
						.findViewById(R.id.headimg);
				wtholder.uname = (TextView) convertView.findViewById(R.id.wtuid);
				wtholder.datetime = (TextView) convertView
						.findViewById(R.id.datetv);
				wtholder.content = (TextView) convertView.findViewById(R.id.txt);
				convertView.setTag(wtholder);
			} else {
				wtholder = (ViewHolderWt) convertView.getTag();
			}
			// Show the other party of the conversation, not the viewed user
			if (hlm.getSend_from_uid().equals(showuid)) {
				wtholder.uname.setText(hlm.getSend_to_id());
				imageLoader.displayImage(MyConstants.Config.baseurl
						+ "userheadshow.php?rod=" + rondomstr + "&userid="
						+ hlm.getSend_to_uid(), wtholder.userhead, options,
						animateFirstListener);
			} else {
				wtholder.uname.setText(hlm.getSend_from_id());
				imageLoader.displayImage(MyConstants.Config.baseurl
						+ "userheadshow.php?rod=" + rondomstr + "&userid="
						+ hlm.getSend_from_uid(), wtholder.userhead, options,
						animateFirstListener);
			}
			wtholder.datetime.setText(hlm.getMessage_time());
			wtholder.content
					.setText(Util.unicodeToUtf8(hlm.getContent()));
			// Status "1" marks an unread message
			if (hlm.getStatus().equals("1")) {
				wtholder.content.setCompoundDrawables(drawable, null, null, null);
			} else {
				wtholder.content.setCompoundDrawables(null, null, null, null);
			}
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hlm = alllist.get(position);
					if (hlm.getStatus().equals("1")) {
						updatestatus(position);
					}
					Intent intent = new Intent();
					intent.setClass(context, SixinActivity.class);
					if (hlm.getSend_from_uid().equals(showuid)) {
						intent.putExtra("uid", hlm.getSend_to_uid());
						intent.putExtra("uname",hlm.getSend_to_id());
					} else {
						intent.putExtra("uid", hlm.getSend_from_uid());
						intent.putExtra("uname",hlm.getSend_from_id());
					}
					MySixinActivity.this.startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolderWt {
			public ImageView userhead;
			public TextView uname, datetime, content;
		}
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	// Fades an image in only the first time its URI is displayed
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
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
