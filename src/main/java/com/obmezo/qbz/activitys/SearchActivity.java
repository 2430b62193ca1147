/*
 * Searches a remote site by keyword and shows the matching items in a paged list. A tap on the
 * search button reads the trimmed keyword and requests the first page through FinalHttp while a
 * progress dialog shows, and the parsed results replace the list the adapter reads. Pulling up at
 * the end of the list requests the next page and appends it to that same list. Both paths share
 * the page counter, the keyword and that list, and a page shorter than 20 items turns further
 * loading off. Tapping a row opens the item's detail screen.
 */
package com.obmezo.qbz.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.obmezo.qbz.bean.JsonUtils_News;
import com.obmezo.qbz.bean.Search_Model;
import com.obmezo.qbz.myview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class SearchActivity extends Activity implements XListView.IXListViewListener {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * One set of options serves every row's thumbnail: it shows the default drawable while
	 * loading, for an empty URI and on failure, and caches in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.news_moren) // resource or R_id
			.showImageForEmptyUri(R.drawable.news_moren) // resource or R_id
			.showImageOnFail(R.drawable.news_moren) // resource or R_id
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();

	/**
	 * Holds the item most recently bound or tapped; getView and the row click handler both
	 * overwrite it, so its value only matters inside one of those calls.
	 */
	private Search_Model hlm;

	private XListView PostListView;
	private EditText searchet;
	private TextView dosearch;
	private ImageView clearbtn;
	private Context context;
	private InputMethodManager imm;

	/**
	 * The same client sends both first-page and next-page requests.
	 */
	private FinalHttp fh = new FinalHttp();

	/**
	 * Number of the last page requested: search resets it to 1, each load-more raises it before
	 * sending, and a failed load-more lowers it again.
	 */
	private int page = 1;
	/**
	 * Holds only the page most recently parsed from a response, while zhutiealllist accumulates
	 * every page and is the list the adapter shows.
	 */
	private List<Search_Model> zhutielist = new ArrayList<Search_Model>();
	private List<Search_Model> zhutiealllist = new ArrayList<Search_Model>();

	private ItemAdapterWt zhutieadapter;

	/**
	 * Keyword of the current search; later page requests and the red highlighting in rows both
	 * read it, and the clear button resets it to empty.
	 */
	private String keystr = "";

	private ImageView backbutton;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlistview);
		imm = (InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE));
		context = this;
		// The adapter wraps zhutiealllist itself, so changes to that list appear after
		// notifyDataSetChanged without building a new adapter.
		zhutieadapter = new ItemAdapterWt(context, zhutiealllist);
		findviewbyid();
	}

	private void findviewbyid() {
		backbutton = (ImageView) findViewById(R.id.back_btn);
		backbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		searchet = (EditText) findViewById(R.id.search_key);
		clearbtn = (ImageView) findViewById(R.id.clear_search_key);
		clearbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				searchet.setText("");
				keystr = "";
			}
		});
		dosearch = (TextView) findViewById(R.id.dosearch);
		dosearch.setOnClickListener(searchlistener);
		PostListView = (XListView) findViewById(R.id.list_view_postlist);
		PostListView.setXListViewListener(this);
		// 分隔线高度
		PostListView.setDividerHeight(0); // 不要线
		PostListView.setPullRefreshEnable(false);// 禁用下拉刷新
		PostListView.setPullLoadEnable(true);// 启用上拉加载
	}
	private View.OnClickListener searchlistener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			search();
		}
	};

	private void search() {
		// An empty or all-whitespace keyword does nothing: no dialog and no request.
		keystr = searchet.getText().toString().trim();
		if (keystr.equals("")) {

		} else {
			page = 1;
			showdialog();
			// The first page uses the appsearch2 action with no page parameter; later pages use
			// appsearch with an explicit page number.
			String url = MyConstants.Config.baseurl
					+ "index.php?m=search&c=index&a=appsearch2&q="
					+ URLEncoder.encode(keystr);
			System.out.println(url);

			fh.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// On success the response is parsed into the list, then the keyboard is hidden
					// and the dialog closed.
					zhutiepulltolv(t.toString());
					imm.hideSoftInputFromWindow(searchet.getWindowToken(), 0);
					dismiassdialog();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dismiassdialog();
					Toast.makeText(context,
							context.getString(R.string.string_nodatashow),
							Toast.LENGTH_LONG).show();
				}

			});
		}
	}

	/**
	 * The key listener dismisses the dialog on Back but returns false, so the key event is not
	 * reported as consumed.
	 */
	private void showdialog() {
		pd = ProgressDialog.show(this, "", context.getString(R.string.stringloadingdata));
		pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_BACK) {
					pd.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * pd is null until showdialog has run; search always calls showdialog before sending the
	 * request that leads here.
	 */
	private void dismiassdialog() {
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * Replaces the list with a first page. With 20 items, load-more stays on with the "load more"
	 * footer; with 7 items, load-more is turned off; with 0 items, the previous results stay in
	 * the list, load-more is turned off and a toast is shown.
	 */
	private void zhutiepulltolv(String pullreslt) {

		zhutielist = JsonUtils_News.parseJsonSearch(pullreslt);
		if (zhutielist.size() > 0) {
			zhutiealllist.clear();
			zhutiealllist.addAll(zhutielist);
			// The list view gets its adapter here, so it has none until a search returns results.
			PostListView.setAdapter(zhutieadapter);
			zhutieadapter.notifyDataSetChanged();
			if (zhutielist.size() < 20) {
				PostListView.setPullLoadEnable(false);
			} else {
				PostListView.setPullLoadEnable(true);
				PostListView.setFooterText(context
						.getString(R.string.string_clickloadmore));
				onLoad();
			}
		} else {
			PostListView.setPullLoadEnable(false);
			Toast.makeText(context, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Tells the list view that any refresh or load-more has ended and clears its refresh-time
	 * text.
	 */
	private void onLoad() {
		PostListView.stopRefresh();
		PostListView.stopLoadMore();
		PostListView.setRefreshTime("");
	}

	/**
	 * Only the page counter is reset; pull refresh is switched off in findviewbyid.
	 */
	@Override
	public void onRefresh() {
		page = 1;
	}

	/**
	 * The counter is raised before the URL is built, so after page 1 the request asks for page=2.
	 * A failure lowers it again, so the next pull asks for the same page.
	 */
	private void initmorezhutie() {
		PostListView.setFooterText("\ufffd\ufffd\ufffd\u06bb\ufffd\u0221\ufffd\ufffd\ufffd\ufffd...");
		page = page + 1;
		String url = MyConstants.Config.baseurl
				+ "index.php?m=search&c=index&a=appsearch&page=" + page + "&q="
				+ URLEncoder.encode(keystr);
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
				PostListView.setFooterText(context
						.getString(R.string.string_clickloadmore));
				Toast.makeText(context,
						context.getString(R.string.string_nodatashow),
						Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * Appends a further page. onLoad runs first, so the load-more state ends whatever the page
	 * size. With 20 items the footer is reset for another load; with 12, load-more is turned off.
	 */
	private void addtozhutie(String addresult) {
		zhutielist = JsonUtils_News.parseJsonSearch(addresult);
		onLoad();
		zhutiealllist.addAll(zhutielist);
		zhutieadapter.notifyDataSetChanged();
		if (zhutielist.size() < 20) {
			PostListView.setPullLoadEnable(false);
		} else {
			PostListView.setFooterText(context
					.getString(R.string.string_clickloadmore));
		}
	}

	@Override
	public void onLoadMore() {
		initmorezhutie();
	}

	/**
	 * getCount reads alllist and getView reads zhutiealllist, but both name the same list passed
	 * in from onCreate.
	 */
	private class ItemAdapterWt extends BaseAdapter {

		@Override
		public int getCount() {
			return alllist.size();
		}

		/**
		 * Returns the position itself rather than the model, as getItemId does.
		 */
		@Override
		public Object getItem(int location) {
			return location;
		}

		@Override
		public long getItemId(int location) {
			return location;
		}

		private class ViewHolderWt {
			public ImageView newsimg;
			public TextView title;
			public TextView showtime;
		}

		private Context context = null;
		private List<Search_Model> alllist = new ArrayList<Search_Model>();

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public ItemAdapterWt(Context context, List<Search_Model> hdlist) {
			this.context = context;
			this.alllist = hdlist;
		}

		@Override
		public View getView(final int position, View contentview,
				ViewGroup arg2) {
			// A recycled row reuses the child views cached in its tag; a new row is inflated and
			// its children are looked up once.
			ItemAdapterWt.ViewHolderWt wtholder = null;
			hlm = zhutiealllist.get(position);
			if (contentview == null) {
				contentview = LayoutInflater.from(context).inflate(
						R.layout.layout_search_item, arg2, false);
				wtholder = new ViewHolderWt();
				wtholder.newsimg = (ImageView) contentview
						.findViewById(R.id.search_newsimg);
				wtholder.title = (TextView) contentview
						.findViewById(R.id.search_title);
				wtholder.showtime = (TextView) contentview
						.findViewById(R.id.search_showtime);
				contentview.setTag(wtholder);
			} else {
				wtholder = (ViewHolderWt) contentview.getTag();
			}

			// 标题中的搜索关键字标红
			String searchhl = hlm.getTitle();
			// Every occurrence of the keyword is wrapped in a red font tag before Html.fromHtml
			// renders it; keyword "cat" turns "cat news" into "<font color=red>cat</font> news".
			if (searchhl.indexOf(keystr) > -1) {
				searchhl = searchhl.replace(keystr, "<font color=red>"
						+ keystr + "</font>");
			}
			wtholder.title.setText(Html.fromHtml(searchhl));
			wtholder.showtime.setText(hlm.getWytime());

			// An empty thumbnail URL hides the image. Otherwise the image is made visible again,
			// because a recycled row may have been hidden before.
			if (hlm.getThumb().equals("")) {
				wtholder.newsimg.setVisibility(View.GONE);
			} else {
				wtholder.newsimg.setVisibility(View.VISIBLE);
				imageLoader.displayImage(hlm.getThumb(), wtholder.newsimg,
						options, animateFirstListener);
			}

			// A fresh listener is set on each bind, so a recycled view opens the item at its
			// current position.
			contentview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					hlm = alllist.get(position);
					Intent intent = new Intent();
					intent.setClass(context, NewsContentActivity.class);
					// The item's id, category id, title, thumbnail and category name travel to the
					// detail screen as extras.
					intent.putExtra("newsid", hlm.getId());
					intent.putExtra("catid", hlm.getCatid());
					intent.putExtra("title", hlm.getTitle());
					intent.putExtra("thumb", hlm.getThumb());
					intent.putExtra("catname", hlm.getCatname());
					startActivity(intent);
				}
			});

			return contentview;
		}

	}

	/**
	 * Fades an image in only the first time its URI loads. The static synchronized list remembers
	 * URIs for the whole process and across adapters, so later loads of the same URI appear
	 * without animation.
	 */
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

	/**
	 * onResume and onPause report the screen's visibility to the mobstat statistics service.
	 */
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
