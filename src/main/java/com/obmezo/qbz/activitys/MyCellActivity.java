/*
 * Shows a paged list of the items a user has saved, fetched from the server. Each row can be
 * swiped to remove it, and tapping a row opens a detail screen. onCreate reads the signed-in uid
 * from preferences and the uid to show from the intent, wires the XListView, then initdata loads
 * page 1. Every response ends up in zhutiealllist, the one list the adapter reads. Pull-to-refresh
 * reloads page 1, pull-to-load requests the next page and appends it, and a page of fewer than 20
 * entries turns off further loading.
 */
package com.obmezo.qbz.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.obmezo.qbz.bean.Cell_Model;
import com.obmezo.qbz.bean.JsonUtils_Pc;
import com.obmezo.qbz.myview.XListView;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MyCellActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * Shared image loader; the adapter passes it the options below and a fade-in listener.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private ImageView backbutton;
	private RelativeLayout refreshing;
	private XListView PostListView;
	/**
	 * Built over zhutiealllist itself, so any change to that list appears after
	 * notifyDataSetChanged.
	 */
	private ItemAdapterWt zhutieadapter;
	/**
	 * Shows the same placeholder while loading, for an empty URI and on failure, and caches
	 * results in memory and on disk.
	 */
	@SuppressWarnings("deprecation")
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.news_zhanweitu)
			.showImageForEmptyUri(R.drawable.news_zhanweitu)
			.showImageOnFail(R.drawable.news_zhanweitu).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();
	private FinalHttp httpClient = new FinalHttp();
	/**
	 * Last page requested: 1 after the first load, raised before each load-more request and
	 * lowered again if that request fails.
	 */
	private int page = 1;
	/**
	 * Whose items are listed, taken from the intent; uid below is the signed-in user (default "0")
	 * and is sent only with cancel requests.
	 */
	private String showuid;
	/**
	 * Holds only the most recently parsed page; zhutiealllist holds every row on screen.
	 */
	private List<Cell_Model> zhutielist = new ArrayList<Cell_Model>();
	private List<Cell_Model> zhutiealllist = new ArrayList<Cell_Model>();
	private String uid;
	private SharedPreferences preferences;
	private Cell_Model selectedCell = new Cell_Model();
	/**
	 * Treats an img source as a numeric drawable resource id, so a non-numeric source throws
	 * NumberFormatException; bounds are set to the intrinsic size so Html can lay the image out.
	 */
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycell);
		// Cleared here so a value left from an earlier screen cannot remove a row from this list
		// in onResume.
		MyConstants.Config.cancelcellnewsid = "";
		context = MyCellActivity.this;
		preferences = getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		uid = preferences.getString("uid", "0");
		// Created before initdata runs, because a successful first load attaches it to the list
		// view.
		zhutieadapter = new ItemAdapterWt(context, zhutiealllist);
		Intent intent = getIntent();
		showuid = intent.getStringExtra("uid");
		findviewbyid();
		initdata();
	}

	private void findviewbyid() {
		backbutton = (ImageView) findViewById(R.id.back_imageview);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyCellActivity.this.finish();
			}
		});
		refreshing = (RelativeLayout) findViewById(R.id.r_refreshing);

		PostListView = (XListView) findViewById(R.id.mycell_listview);
		PostListView.setXListViewListener(this);
		PostListView.setDividerHeight(0);
		// Both start enabled; the first response decides whether load-more stays on.
		PostListView.setPullRefreshEnable(true);
		PostListView.setPullLoadEnable(true);

	}

	private void initdata() {
		// The overlay stays visible until the request either succeeds or fails.
		refreshing.setVisibility(View.VISIBLE);
		// Always asks for page 1, whatever the page field holds.
		String zhutieurl = MyConstants.Config.baseurl  + "index.php?m=content&c=appcontent&a=getmycell"
				+ "&uid=" + showuid + "&page=1";
			httpClient.get(zhutieurl, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					refreshing.setVisibility(View.GONE);
					zhutiepulltolv(t.toString());
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					refreshing.setVisibility(View.GONE);
					// Ends any pull-to-refresh animation that started this request.
					onLoad();
					Toast.makeText(context,
							context.getString(R.string.errorinfo_newwork), Toast.LENGTH_LONG)
							.show();
				}

			});

	}

	private void zhutiepulltolv(String str) {
		zhutielist = JsonUtils_Pc.parseJsonmyCell(str);
		// An empty reply leaves the rows already shown in place and only disables load-more.
		if (zhutielist.size() > 0) {
			zhutiealllist.clear();
			zhutiealllist.addAll(zhutielist);
			// Attached again on every non-empty refresh, replacing the rows with the new first
			// page.
			PostListView.setAdapter(zhutieadapter);
			zhutieadapter.notifyDataSetChanged();
			// 20 counts as a full page: 20 entries keep load-more on with the "more" footer, 7
			// entries turn it off.
			if (zhutielist.size() < 20) {
				PostListView.setPullLoadEnable(false);
				onLoad();
			} else {
				PostListView.setPullLoadEnable(true);
				PostListView.setFooterText(context
						.getString(R.string.morefresh));
				onLoad();
			}
		} else {
			PostListView.setPullLoadEnable(false);
			onLoad();
		}
	}

	/**
	 * Ends both the header and footer animations; each response path calls it so neither spinner
	 * is left running.
	 */
	private void onLoad() {
		PostListView.stopRefresh();
		PostListView.stopLoadMore();
		PostListView.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		initdata();
		// Resetting after the request starts is harmless because initdata does not read page.
		page = 1;
	}

	private void initmorezhutie() {
		PostListView.setFooterText("正在获取数据...");
		// Raised before the URL is built: after the first load page is 1, so this requests page 2.
		page++;
		String url = MyConstants.Config.baseurl  + "index.php?m=content&c=appcontent&a=getmycell"
				+ "&uid=" + showuid + "&page=" + page;
			httpClient.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					addtozhutie(t.toString());
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					onLoad();
					// Undoes the increment: if page 3 fails, page returns to 2 and the next pull
					// asks for 3 again.
					page--;
					PostListView.setFooterText(context
							.getString(R.string.morefresh));
					Toast.makeText(context,
							context.getString(R.string.errorinfo_newwork), Toast.LENGTH_LONG)
							.show();
				}

			});

	}

	private void addtozhutie(String morestr) {
		zhutielist = JsonUtils_Pc.parseJsonmyCell(morestr);
		onLoad();
		// Appended after the existing rows; an empty page adds nothing and, since 0 < 20, stops
		// further loading.
		zhutiealllist.addAll(zhutielist);
		zhutieadapter.notifyDataSetChanged();
		if (zhutielist.size() < 20) {
			PostListView.setPullLoadEnable(false);
		} else {
			PostListView.setFooterText(context
					.getString(R.string.morefresh));
		}
	}

	@Override
	public void onLoadMore() {
		initmorezhutie();
	}

	/**
	 * Asks the server to remove newsid for this user, and removes the row at pos locally only when
	 * the reply has succ equal to "ok". A reply without a succ field throws JSONException, which
	 * is only printed, so no row is removed and no message appears.
	 */
	private void cancelcell(String newsid, final int pos) {
		String cellurl = MyConstants.Config.baseurl    + "index.php?m=content&c=appcontent&a=cancelcell"
					+ "&key=" + MyConstants.Config.thekey 
					+ "&userid=" + uid 
					+ "&newsid=" + newsid;
		httpClient.get(cellurl,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						JSONObject obj;
						try {
							obj = new JSONObject(t.toString());
							if (obj.getString("succ").equals("ok")) {
								zhutiealllist.remove(pos);
								zhutieadapter.notifyDataSetChanged();
								Toast.makeText(
										context,
										context.getString(R.string.mystring112),
										Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(context,
										context.getString(R.string.mystring113), Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(context,
								context.getString(R.string.mystring113), Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record covers every listener instance for the life of the process; each
		 * URI fades in only the first time it is shown.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is skipped and never recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Drop an item whose bookmark was cancelled on another screen
		if (!MyConstants.Config.cancelcellnewsid.equals("")) {
			for (int i = 0; i < zhutiealllist.size(); i++) {
				if (zhutiealllist.get(i).getNewsid()
						.contentEquals(MyConstants.Config.cancelcellnewsid)) {
					zhutiealllist.remove(i);
					MyConstants.Config.cancelcellnewsid = "";
					zhutieadapter.notifyDataSetChanged();
					break;
				}
			}
		}
		// Paired with StatService.onPause so the statistics service can time this screen.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * BaseSwipeAdapter inflates a row in generateView and binds data in fillValues; both find the
	 * swipe layout by the id from getSwipeLayoutResourceId.
	 */
	private class ItemAdapterWt extends BaseSwipeAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private List<Cell_Model> alllist = new ArrayList<Cell_Model>();

		public ItemAdapterWt(Context context, List<Cell_Model> hdlist) {
			this.alllist = hdlist;
		}

		@Override
		public int getCount() {
			return alllist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the model; rows read zhutiealllist directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			// Every row uses the same swipe container id.
			return R.id.cell_swipe;
		}

		@Override
		public View generateView(final int position, ViewGroup parent) {
			View v = LayoutInflater.from(MyCellActivity.this).inflate(
					R.layout.mycellitem, parent, false);
			final SwipeLayout swipeLayout = (SwipeLayout) v
					.findViewById(getSwipeLayoutResourceId(position));
			// These swipe and double-click listeners have empty bodies, so opening or
			// double-tapping a row does nothing extra.
			swipeLayout.addSwipeListener(new SimpleSwipeListener() {

				@Override
				public void onOpen(SwipeLayout layout) {
				}
			});
			swipeLayout
					.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {

						@Override
						public void onDoubleClick(SwipeLayout layout,
								boolean surface) {
						}
					});
			return v;
		}

		@Override
		public void fillValues(final int position, View view) {
			// 视图会被复用，点击事件按本次绑定的位置设置
			final SwipeLayout swipeLayout = (SwipeLayout) view
					.findViewById(getSwipeLayoutResourceId(position));
			view.findViewById(R.id.cell_del_bt).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Sends the row's newsid and position, then closes the swipe right
							// away without waiting for the server reply.
							cancelcell(zhutiealllist.get(position)
									.getNewsid(), position);
							swipeLayout.close();
						}
					});
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						selectedCell = zhutiealllist.get(position);
						Intent intent = new Intent();
						// An atype of "news" opens NewsContentActivity with id, category and title
						// extras; any other value opens HdContentActivity with the item's url.
						if (selectedCell.getAtype().equals("news")) {
							intent.setClass(MyCellActivity.this,
									NewsContentActivity.class);
							intent.putExtra("newsid",
									selectedCell.getNewsid());
							intent.putExtra("catid",
									selectedCell.getCatid());
							intent.putExtra("title",
									selectedCell.getTitle());
							intent.putExtra("thumb",
									selectedCell.getThumb());
							intent.putExtra("model", "news");
							intent.putExtra("catname",
									selectedCell.getCatname());
							intent.putExtra("pubtime", "");

						} else {
							intent.setClass(MyCellActivity.this,
									HdContentActivity.class);
							System.out.println(selectedCell.getUrl());
							intent.putExtra("url", selectedCell.getUrl());
							intent.putExtra("title",
									selectedCell.getTitle());
							intent.putExtra("thumb",
									selectedCell.getThumb());
						}
						startActivity(intent);
				}
			});
			TextView title = (TextView) view.findViewById(R.id.updown_title);
			TextView processtime = (TextView) view
					.findViewById(R.id.item_post_content_listview_time);
			ImageView newsimg = (ImageView) view
					.findViewById(R.id.cellitem_news_img);
			// Screens 480 px wide or narrower get a 15sp title.
			if (MyConstants.Config.s_width <= 480) {
				title.setTextSize(15);
			}
				// selectedCell is also set by the row click handler, so it holds whichever row was
				// bound or tapped last.
				selectedCell = zhutiealllist.get(position);
				title.setText(selectedCell.getTitle());
				processtime
						.setText(selectedCell.getWytime());
				// An empty thumb hides the image view; otherwise the view is shown and the image
				// loads with the fade-in listener.
				if (selectedCell.getThumb().equals("")) {
					newsimg.setVisibility(View.GONE);
				} else {
					newsimg.setVisibility(View.VISIBLE);
					imageLoader.displayImage(selectedCell.getThumb(),
							newsimg, options, animateFirstListener);
				}
		}
	}
}
