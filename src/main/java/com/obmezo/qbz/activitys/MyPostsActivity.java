/*
 * Shows a paged list of comments written by one user, fetched from the server by that user's uid,
 * and lets the logged-in user like each item. onCreate reads the shown user from the Intent and
 * the login uid from preferences, builds the views, then initdata requests page 1. The XListView's
 * pull-to-refresh and load-more gestures call back into onRefresh and onLoadMore, which replace or
 * append to zhutiealllist; the inner adapter renders that same list object. Liked state lives in
 * HtZanMap keyed by item id and is reset to false whenever an item is loaded. The field hlm is
 * shared scratch state, overwritten by getView, the click handlers and dohuitieplding.
 */
package com.obmezo.qbz.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.obmezo.qbz.bean.Hd_Pl_Model;
import com.obmezo.qbz.bean.JsonUtils_Hd;
import com.obmezo.qbz.myview.XListView;
import com.obmezo.qbz.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPostsActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Built once in onCreate over zhutiealllist itself, so changes to that list appear after
	 * notifyDataSetChanged with no re-binding.
	 */
	private ItemAdapterWt zhutieadapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private FinalHttp fh = new FinalHttp();
	/**
	 * Page number of the last load-more request; initdata always asks for page 1 whatever this
	 * holds.
	 */
	private int page = 1;
	/**
	 * The full-screen loading overlay is shown only on the first fetch; later refreshes rely on
	 * the list's own header.
	 */
	private boolean firstload = true;
	/**
	 * Holds only the most recently parsed page, while zhutiealllist accumulates every page shown.
	 */
	private List<Hd_Pl_Model> zhutielist = new ArrayList<Hd_Pl_Model>();
	private List<Hd_Pl_Model> zhutiealllist = new ArrayList<Hd_Pl_Model>();
	/**
	 * Shared model reference; any code reading it must assign it first, because getView reassigns
	 * it for every row drawn.
	 */
	private Hd_Pl_Model hlm = new Hd_Pl_Model();
	private RelativeLayout refreshing;
	private ImageView backbutton;
	private TextView topbartxt;
	private XListView PostListView;
	private String loginuid;
	private String loginuname;
	private String showuname;
	private String showuid;
	private Context context;
	/**
	 * Decoded once and reused for every row whose thumbnail is empty or matches the fixed
	 * placeholder URL.
	 */
	private Bitmap noimgbitmap;
	// 是否已赞
	private HashMap<String, Boolean> HtZanMap = new HashMap<String, Boolean>();
	// 赞动画
	private Animation animation;
	private SharedPreferences preferences;
	private String userhead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypost);
		context = MyPostsActivity.this;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.get_pic)
				.showImageForEmptyUri(R.drawable.get_pic)
				.showImageOnFail(R.drawable.get_pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		zhutieadapter = new ItemAdapterWt(context, zhutiealllist);
		noimgbitmap = readBitMap(context, R.drawable.noimg);
		preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Read here as well as in onResume because findviewbyid, called next, compares it with
		// showuid to choose the title; the default is "0".
		loginuid = preferences.getString("uid", "0");
		Intent intent = getIntent();
		showuname = intent.getStringExtra("uname");
		showuid = intent.getStringExtra("uid");
		// Must run before initdata, which uses refreshing and whose callbacks use PostListView.
		findviewbyid();
		initdata();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so a login made on another screen is picked up before a like is
		// posted with these values.
		preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		loginuid = preferences.getString("uid", "0");
		loginuname = preferences.getString("username", "");
		userhead = preferences.getString("userhead", "");
		// 百度统计
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 百度统计
		StatService.onPause(this);
	}

	private void findviewbyid() {
		backbutton = (ImageView) findViewById(R.id.backbutton_mpost);
		backbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		topbartxt = (TextView) findViewById(R.id.topbartxt);
		// The same uid as the logged-in user gets the own-replies title; otherwise the shown
		// user's name is prefixed.
		if (loginuid.equals(showuid)) {
			topbartxt.setText("我的回帖");
		} else {
			topbartxt.setText(showuname + "的回贴");
		}
		refreshing = (RelativeLayout) findViewById(R.id.listloading_mpost);
		PostListView = (XListView) findViewById(R.id.postlistview);
		PostListView.setXListViewListener(this);
		PostListView.setDividerHeight(0);
		PostListView.setPullRefreshEnable(true);
		// Together with the refresh flag, this enables the gestures that call onRefresh and
		// onLoadMore.
		PostListView.setPullLoadEnable(true);
		// 预加载动画
		animation = AnimationUtils.loadAnimation(context, R.anim.zaning);
	}

	private void initdata() {
		if (firstload) {
			refreshing.setVisibility(View.VISIBLE);
			firstload = false;
		}
		// Always page 1, because a successful result replaces the whole list rather than
		// appending.
		String zhutieurl = MyConstants.Config.baseurl
				+ "index.php?m=comment&c=index&commentid=content_7-8-1&a=getmycomment&uid="
				+ showuid + "&page=1";
		fh.get(zhutieurl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				zhutiepulltolv(t.toString());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The list is left as it was; onLoad only stops the overlay and the refresh and
				// load-more indicators.
				onLoad();
				Toast.makeText(context, context.getString(R.string.hdpl_str),
						Toast.LENGTH_LONG).show();
			}
		});
	}

	private void zhutiepulltolv(String str) {
		zhutielist = JsonUtils_Hd.parseJsonHdPl(str);
		// An empty result keeps the old items and only changes the footer text, so a failed or
		// empty refresh never blanks the list.
		if (zhutielist.size() > 0) {
			// Cleared before adding, and every id is reset to not-liked, so likes made earlier in
			// this screen no longer show after a refresh.
			zhutiealllist.clear();
			for (int i = 0; i < zhutielist.size(); i++) {
				HtZanMap.put(zhutielist.get(i).getId(), false);
			}
			zhutiealllist.addAll(zhutielist);
			// The adapter is attached here, not in onCreate, so the list has no adapter until the
			// first non-empty page arrives.
			PostListView.setAdapter(zhutieadapter);
			zhutieadapter.notifyDataSetChanged();
			PostListView.setFooterText(context.getString(R.string.lvdown));
			onLoad();
		} else {
			onLoad();
			PostListView.setFooterText("暂无数据");
		}
	}

	/**
	 * Posts a like for row pos; v is the row group holding the tapped count view, used to find the
	 * "+1" label and the count text.
	 */
	private void dohuitieplding(final int pos, final ViewGroup v) {
		hlm = zhutiealllist.get(pos);
		String plding = MyConstants.Config.baseurl
				+ "index.php?m=comment&c=index&a=appzan&commentid="
				+ hlm.getCommentid();
		// Takes the text between the first "_" and the first "-": for "content_7-8-1",
		// indexOf("_") is 7 and indexOf("-") is 9, so substring(8, 9) gives "7".
		String catid = hlm.getCommentid().substring(
				hlm.getCommentid().indexOf("_") + 1,
				hlm.getCommentid().indexOf("-"));
		String urlstr = MyConstants.Config.baseurl
				+ "index.php?m=content&c=index&a=show&catid=" + catid + "&id="
				+ zhutiealllist.get(pos).getId();
		AjaxParams params = new AjaxParams();
		params.put("id", zhutiealllist.get(pos).getId());
		params.put("title", zhutiealllist.get(pos).getTitle());
		params.put("url", urlstr);
		params.put("posterid", hlm.getUserid());
		params.put("postername", hlm.getUsername());
		// Identity comes from the values refreshed in onResume, not from onCreate.
		params.put("zanposterid", loginuid);
		params.put("zanpostername", loginuname);
		params.put("type", "android");
		params.put("newstype", hlm.getNewstype());
		fh.post(plding, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject obj = new JSONObject(t.toString());
					String succeed = obj.getString("succeed");
					// Only the string "1" counts as success; any other value leaves the row and
					// the map unchanged without a message.
					if (succeed.equals("1")) {
						((TextView) v.findViewById(R.id.tv_ding)).setText("+1");
						v.findViewById(R.id.tv_ding)
								.setVisibility(View.VISIBLE);
						v.findViewById(R.id.tv_ding).startAnimation(animation); // 立即播放动画
						// Hides the "+1" label 1000 ms after its animation starts.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								v.findViewById(R.id.tv_ding).setVisibility(
										View.GONE);
							}
						}, 1000);
						TextView dingtext = (TextView) v
								.findViewById(R.id.content_tv_zan);
						// The count is incremented from the model, not from the view text, so a
						// later redraw shows the same number; for example "4" becomes 5.
						int s = Integer.parseInt(zhutiealllist.get(pos)
								.getZan());
						s++;
						dingtext.setText(s + "");
						zhutiealllist.get(pos).setZan(s + "");
						Drawable drawable = getResources().getDrawable(
								R.drawable.btn_add_praise);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						dingtext.setCompoundDrawables(drawable, null, null,
								null);
						// Once true, the row's click handler ignores further taps on this item.
						HtZanMap.put(zhutiealllist.get(pos).getId(), true);
						// 行视图可能已复用给别的帖子，按数据重画
						zhutieadapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					// Reached when the reply is not JSON or has no "succeed" key.
					Toast.makeText(context,
							context.getString(R.string.str_httperr),
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				t.printStackTrace();
				Toast.makeText(context,
						context.getString(R.string.str_httperr),
						Toast.LENGTH_LONG).show();
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}

	/**
	 * Shared finish step for success and failure of both the page-1 and load-more requests.
	 */
	private void onLoad() {
		refreshing.setVisibility(View.GONE);
		PostListView.stopRefresh();
		PostListView.stopLoadMore();
		PostListView.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		initdata();
		// Setting this after initdata is enough because initdata uses a literal page 1; the next
		// load-more then asks for page 2.
		page = 1;
	}

	private void initmorezhutie() {
		PostListView.setFooterText("正在获取数据...");
		// Incremented before the request; onFailure decrements it back so a retry asks for the
		// same page.
		page++;
		String url = MyConstants.Config.baseurl
				+ "index.php?m=comment&c=index&commentid=content_7-8-1&a=getmycomment&uid="
				+ showuid + "&page=" + page;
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
				PostListView.setFooterText(context.getString(R.string.lvdown));
				Toast.makeText(context, context.getString(R.string.hdpl_str),
						Toast.LENGTH_LONG).show();
			}
		});
	}

	private void addtozhutie(String morestr) {
		zhutielist = JsonUtils_Hd.parseJsonHdPl(morestr);
		onLoad();
		// Appended without checking for duplicates; ids already present are reset to not-liked by
		// the loop below.
		zhutiealllist.addAll(zhutielist);
		for (int i = 0; i < zhutielist.size(); i++) {
			HtZanMap.put(zhutielist.get(i).getId(), false);
		}
		zhutieadapter.notifyDataSetChanged();
		// A page of 20 or more items keeps the load-more footer; fewer switches it to the no-more
		// text.
		if (zhutielist.size() >= 20) {
			PostListView.setFooterText(context.getString(R.string.lvdown));
		} else {
			PostListView.setFooterText("没有更多评论了");
		}
	}

	@Override
	public void onLoadMore() {
		initmorezhutie();
	}

	private class ItemAdapterWt extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private Context context = null;
		/**
		 * After construction this is the same list object as zhutiealllist, so both names see the
		 * same items.
		 */
		private List<Hd_Pl_Model> alllist = new ArrayList<Hd_Pl_Model>();

		public ItemAdapterWt(Context context, List<Hd_Pl_Model> hdlist) {
			this.context = context;
			alllist = hdlist;
		}

		@Override
		public int getCount() {
			return alllist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the model; callers needing the item read zhutiealllist
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reads from the outer list and overwrites the shared hlm for this row.
			hlm = zhutiealllist.get(position);
			final ViewHolderWt wtholder;
			View v = convertView;
			// Inflates and caches child views only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				v = LayoutInflater.from(context).inflate(
						R.layout.iteminfo_mypost, parent, false);
				wtholder = new ViewHolderWt();
				wtholder.plcontent = (TextView) v
						.findViewById(R.id.content_tv_plcontent);
				wtholder.contentlayout = (LinearLayout) v
						.findViewById(R.id.newscontentlayout);
				wtholder.message = (TextView) v
						.findViewById(R.id.content_tv_messag);
				wtholder.contentimg = (ImageView) v
						.findViewById(R.id.content_img);
				wtholder.datetime = (TextView) v
						.findViewById(R.id.content_tv_author);
				wtholder.writepl = (TextView) v
						.findViewById(R.id.content_tv_writepl);
				wtholder.zan = (TextView) v.findViewById(R.id.content_tv_zan);
				wtholder.tv_ding = (TextView) v.findViewById(R.id.tv_ding);
				v.setTag(wtholder);
			} else {
				wtholder = (ViewHolderWt) v.getTag();
			}
			// Builds colored shown-user name markup, escaped text and the comment body, then
			// passes it through Util.unicodeToUtf8 and two Util filters before Html.fromHtml
			// renders it with imageGetter for img tags.
			String htstr = "<font color=\"#69A0C7\">" + showuname
					+ "</font>\\u56de\\u590d：" + hlm.getContent();
			String html = Util.unicodeToUtf8(htstr);
			html = Util.filterquto(html);
			html = Util.filterEm(html);
			wtholder.plcontent.setText(Html.fromHtml(html, imageGetter, null));
			wtholder.message.setText(hlm.getTitle());
			wtholder.datetime.setText(hlm.getCreat_at());
			wtholder.writepl.setText(hlm.getReplysum());
			wtholder.zan.setText(hlm.getZan());
			// Items with no thumbnail or with this fixed URL get the local placeholder instead of
			// a network load.
			if (hlm.getThumb().equals("")
					|| hlm.getThumb().equals(
							"http://app-server.example/appapi/applogo.png")) {
				wtholder.contentimg.setImageBitmap(noimgbitmap);
			} else {
				imageLoader.displayImage(hlm.getThumb(), wtholder.contentimg,
						options, animateFirstListener);
			}

			// Both branches set a drawable because a recycled row would otherwise keep the
			// previous item's icon.
			if (HtZanMap.get(zhutiealllist.get(position).getId())) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.btn_add_praise);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				wtholder.zan.setCompoundDrawables(drawable, null, null, null);
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.btn_cancel_praise);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				wtholder.zan.setCompoundDrawables(drawable, null, null, null);
			}

			// Listeners are set on every call because rows are recycled and each listener captures
			// the current position.
			wtholder.zan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!HtZanMap.get(zhutiealllist.get(position).getId())) {
						// The count view's parent is passed as the row group so dohuitieplding can
						// find the sibling "+1" label.
						dohuitieplding(position, (ViewGroup) arg0.getParent());
					}
				}
			});
			wtholder.writepl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Reassigned here because getView has usually moved hlm to another row by the
					// time of the tap.
					hlm = zhutiealllist.get(position);
					Intent i = new Intent();
					i.setClass(context, UserHuiTieActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("hpm", hlm);
					i.putExtras(b);
					startActivity(i);
				}
			});

			wtholder.contentlayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					hlm = alllist.get(position);
					// For "content_7-8-1", splitting gives ["7", "8", "1"]: info[0] "7" is sent as
					// the category and info[1] "8" as the item id.
					String[] info = hlm.getCommentid().split("_")[1]
							.split("-");
					// "news" opens NewsContentActivity and "bbs" opens HdContentActivity; any
					// other type makes the tap do nothing.
					if (hlm.getNewstype().equals("news")) {
						Intent intent = new Intent();
						intent.setClass(context, NewsContentActivity.class);
						intent.putExtra("newsid", info[1]);
						intent.putExtra("catid", info[0]);
						intent.putExtra("title", hlm.getTitle());
						intent.putExtra("thumb", hlm.getThumb());
						intent.putExtra("catname", "");
						startActivity(intent);
					}
					if (hlm.getNewstype().equals("bbs")) {
						Intent intent = new Intent();
						intent.setClass(context, HdContentActivity.class);
						intent.putExtra("id", info[1]);
						intent.putExtra("title", hlm.getTitle());
						intent.putExtra("catid", info[0]);
						intent.putExtra("cname", "");
						startActivity(intent);
					}
				}
			});
			return v;
		}

		private class ViewHolderWt {
			public TextView plcontent;
			public TextView datetime;
			public TextView message;
			public ImageView contentimg;
			public TextView writepl;
			public TextView zan;
			public TextView tv_ding;
			public LinearLayout contentlayout;
		}
	}

	public Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888 and has no alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);
		try {
			// Closed after decoding; a close failure is only logged and the decoded bitmap is
			// still returned.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so one list is shared by every listener for the life of the process; it grows by
		 * one entry per distinct URI and is not cleared in this class.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only a URI's first display fades in over 500 ms; later scrolls back to the same
				// image show it at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		/**
		 * Html获取drawable表情的方法 source为表情资源id
		 */
		@Override
		public Drawable getDrawable(String source) {

			// The src attribute must hold a decimal resource id; Integer.parseInt throws
			// NumberFormatException for anything else.
			int id = Integer.parseInt(source);

			Drawable drawable = getResources().getDrawable(id);
			// Bounds are set to the intrinsic size because Html places the drawable at whatever
			// bounds it has.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());

			return drawable;
		}
	};
}
