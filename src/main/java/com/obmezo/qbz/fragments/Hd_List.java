/*
 * Shows one category's posts in a pull-to-refresh list. When the view is created, the list is
 * filled from a per-category database cache. When the page is visible and the last network load is
 * over 120 seconds old, page 1 is fetched, the list is replaced and the cache is rewritten.
 * Load-more asks for the next page, passing the last item's id, and appends it. Each row handles
 * up and down votes (at most one per post while the fragment lives, tracked in two maps), a
 * private-message link and sharing to WeChat chat or timeline once a thumbnail has been
 * downloaded.
 */
package com.obmezo.qbz.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.obmezo.qbz.activitys.HdContentActivity;
import com.obmezo.qbz.activitys.HdFatieActivity;
import com.obmezo.qbz.activitys.SixinActivity;
import com.obmezo.qbz.activitys.UserLoginActivity;
import com.obmezo.qbz.bean.Hd_List_Model;
import com.obmezo.qbz.bean.JsonUtils_Hd;
import com.obmezo.qbz.myview.Fx_Dialog;
import com.obmezo.qbz.myview.XListView;
import com.obmezo.qbz.utils.MyDataBase;
import com.obmezo.qbz.utils.PictureUtil;
import com.obmezo.qbz.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.t.Weibo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Hd_List extends Fragment implements XListView.IXListViewListener{
	private Context context;
	private DisplayMetrics dm;
	private MyDataBase dataBase;
	private View rootview;
	private Cursor cr;
	/**
	 * One FinalHttp client serves list loads and votes; onCreateView sets it to GBK so responses
	 * are read in that charset.
	 */
	private FinalHttp fh = new FinalHttp();
	private ProgressDialog pd;
	private Animation animation;
	/**
	 * catgoryid and cname come from the fragment arguments; lastid is the id of the last shown
	 * post, sent with load-more; zxcachecontent holds the raw JSON last read from or written to
	 * the cache.
	 */
	private String catgoryid,lastid,cname,zxcachecontent;
	/**
	 * Unix time in seconds of the last successful network load of page 1; it starts at 0, so the
	 * first lazyLoad always fetches.
	 */
	private int zxlastupdate;
	private RelativeLayout refreshing,weixinlayout,wxpyqlayout;
	private TextView fxcancel,refreshtoast;
	private XListView HdListView;
	private Fx_Dialog fxdialog;
	/**
	 * WeChat app id passed to WXAPIFactory and registerApp before each share request.
	 */
	public static final String APP_ID = MyConstants.Config.APP_ID;
	private IWXAPI api;
	private ItemAdapter zxitemadapter;
	
	/**
	 * Options for poster avatars: the logo appears when the URI is empty or loading fails, and the
	 * stub appears while loading.
	 */
	private DisplayImageOptions optionsheader =new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_stub)
	.showImageForEmptyUri(R.drawable.logo)
	.showImageOnFail(R.drawable.logo)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.build();
	/**
	 * Options for post thumbnails, which show the stub image for loading, empty URI and failure
	 * alike.
	 */
	private DisplayImageOptions options =new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_stub)
	.showImageForEmptyUri(R.drawable.ic_stub)
	.showImageOnFail(R.drawable.ic_stub)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.build();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Maps each post id to whether this fragment has recorded an up vote for it. getView unboxes
	 * get() directly, so every id in zxalllist must have an entry before its row is drawn.
	 */
	private HashMap<String, Boolean> ZxZanMap = new HashMap<String, Boolean>();
	/**
	 * Same as ZxZanMap, but for down votes. A post counts as voted once either map holds true for
	 * it.
	 */
	private HashMap<String, Boolean> ZxCaiMap = new HashMap<String, Boolean>();
	/**
	 * Scratch model, overwritten both by getView and by item clicks.
	 */
	private Hd_List_Model hlm = new Hd_List_Model();
	/**
	 * Posts parsed from the latest response only, whether cache, page 1 or a later page.
	 */
	private List<Hd_List_Model> zxhdlist = new ArrayList<Hd_List_Model>();
	/**
	 * Backing list of the adapter (the same object is passed to ItemAdapter), so it is cleared and
	 * refilled, never reassigned.
	 */
	private List<Hd_List_Model> zxalllist = new ArrayList<Hd_List_Model>();
	/**
	 * Page number of the last request: set to 1 by a refresh and raised by 1 before each load-more
	 * request.
	 */
	private int zxpage=1; 
	/**
	 * isVisible and isViewCreated together gate lazyLoad; whichever of setUserVisibleHint and
	 * onCreateView comes second triggers the fetch.
	 */
	private boolean isVisible=false;
	private boolean isViewCreated=false;
	/**
	 * "1" hides the new-post button; the value comes from the arguments.
	 */
	private String qianglou="";
	private ImageView fatieimg;
	private SharedPreferences preferences;
	private Weibo mWeibo = null;
	/**
	 * Stays true until the first scroll-state change, so onScroll calls made during layout do not
	 * hide the post button.
	 */
	private boolean firstscroll = true;
	
	@SuppressWarnings("static-access")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order of steps matters: the adapter exists before findviewbyid attaches it, and dm
		// is measured before rows that use it are drawn.
		rootview = inflater.inflate(R.layout.hd_list,
				container, false);
		context = this.getActivity();
		fh.configCharset("gbk");
		cname = getArguments().getString("cname");
		catgoryid = getArguments().getString("catid");
		qianglou =getArguments().getString("qianglou");
		// Login state is read from the "userinfo" preferences.
		preferences = context.getSharedPreferences("userinfo", context.MODE_PRIVATE); 
		zxitemadapter = new ItemAdapter(context, zxalllist);

		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		findviewbyid();
		
		dataBase = new MyDataBase(context);
		// The cache row for this list is keyed by the category id plus "b". Its "result" column
		// holds the raw JSON of the last page-1 response.
		cr = dataBase.query(catgoryid+"b");
		// When there is no row, an empty one is inserted so later modMethod calls have a row to
		// update.
		if (!cr.moveToFirst()) {
			dataBase.addMethod(catgoryid+"b", "", "");
			zxlastupdate = 0;
			zxcachecontent="";
		} else {
			// The stored time column is not read, so zxlastupdate keeps its current value (0 on a
			// new fragment) and lazyLoad still decides whether to fetch.
			zxcachecontent = cr.getString(cr.getColumnIndex("result"));
			zxhdlist = JsonUtils_Hd.parseJsonHdList(zxcachecontent);
			// The cached JSON is parsed only to check that it is non-empty. The raw string is then
			// handed to initDateZx, which parses it again and appends it to zxalllist, emptied
			// first because a view made again keeps this fragment's list.
			if (zxhdlist.size() > 0) {
				zxhdlist.clear();
				zxalllist.clear();
				initDateZx(catgoryid, false, zxcachecontent);
			}
		}
		cr.close();
		isViewCreated=true;
		// Covers the case where setUserVisibleHint(true) arrived before the view existed.
		lazyLoad();
		return rootview;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			lazyLoad();
		} else {
			isVisible = false;
		}
	}

	private void lazyLoad() {
		if (!isViewCreated || !isVisible) {
			return;
		}
		// 距上次更新超过120秒才重新获取
		if(((System.currentTimeMillis() / 1000) - zxlastupdate) > 120){
			// The full-screen refreshing overlay covers the automatic load; onLoad hides it on
			// every outcome.
			refreshing.setVisibility(View.VISIBLE);
			initDateZx(catgoryid, true, "");
		}
	}

	private void findviewbyid() {
		refreshing = (RelativeLayout) rootview.findViewById(R.id.refreshing);
		HdListView = (XListView) rootview.findViewById(R.id.mylist);
		// Load-more stays disabled until puttolistviewZx has shown at least one post.
		HdListView.setPullLoadEnable(false);
		HdListView.setXListViewListener(this);
		HdListView.setAdapter(zxitemadapter);
		fatieimg = (ImageView) rootview.findViewById(R.id.fatieimg);
		fatieimg.setOnClickListener(fatielistener);
		refreshtoast = (TextView) rootview.findViewById(R.id.refreshtoast);
		// Alpha 200 out of 255 makes the toast background slightly see-through.
		refreshtoast.getBackground().setAlpha(200);
		if(qianglou.equals("1")){
			fatieimg.setVisibility(View.GONE);
		}
		animation = AnimationUtils.loadAnimation(context, R.anim.zaning);
		
		//设置滑动监听
		HdListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            	// The button stays hidden when qianglou is "1" hid it in findviewbyid.
            	if(!qianglou.equals("1")){
            		fatieimg.setVisibility(View.VISIBLE);
            	}
            	firstscroll=false;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            	// After the first scroll-state change, each scroll callback hides the post button,
            	// so it stays hidden while the list moves and shows again on the next state
            	// change.
            	if(firstscroll==false){
            		fatieimg.setVisibility(View.GONE);
            	}
            }
        });
	}

	/**
	 * With updated true this fetches page 1 from the network (when available) and lets
	 * puttolistviewZx replace the list; with updated false it parses the given cached string and
	 * appends it. Every failure path calls onLoad so the refresh indicators stop.
	 */
	private void initDateZx(String cateid, boolean updated, String result) {
		if (updated) {
			if (Util.isNetworkAvailable(this.getActivity())) {
				// A refresh restarts paging, so the next load-more asks for page 2.
				zxpage = 1;
				String url = MyConstants.Config.baseurl + "index.php?m=content&c=index&a=lists&catid="+catgoryid+"&page=1&jinghua=0";
				fh.get(url, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							puttolistviewZx(t.toString(), false, catgoryid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
	
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						onLoad();
						Toast.makeText(context, "网络通讯异常", Toast.LENGTH_LONG).show();
					}
				});
			} else {
				onLoad();
				Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
			}
		} else {
			try {
				puttolistviewZx(result, true, cateid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses result and, if it holds posts, shows them. For network data (cacehe false) the list
	 * is replaced, the raw JSON and the current time in seconds are saved under catid plus "b",
	 * and zxlastupdate is set. For cached data the posts are appended, so callers clear zxalllist
	 * first. An empty or unparsable result leaves the list as it is and shows a network-error
	 * toast.
	 */
	public void puttolistviewZx(String result, boolean cacehe, String catid)throws JSONException {
		zxhdlist = JsonUtils_Hd.parseJsonHdList(result);
		if (zxhdlist.size() > 0) {
			if (!cacehe) {
				zxcachecontent = result;
				if (zxalllist != null) {
					zxalllist.clear();
				}
				dataBase.modMethod(catid+"b", result, (System.currentTimeMillis() / 1000)+"");
				zxlastupdate = (int) (System.currentTimeMillis() / 1000);
			}
			zxalllist.addAll(zxhdlist);
			// Adds false vote entries only for ids not yet seen, so votes made earlier in this
			// session survive a refresh.
			for (int i = 0; i < zxhdlist.size(); i++) {
				if (!ZxZanMap.containsKey(zxhdlist.get(i).getId())) {
					ZxZanMap.put(zxhdlist.get(i).getId(), false);
				}
				if (!ZxCaiMap.containsKey(zxhdlist.get(i).getId())) {
					ZxCaiMap.put(zxhdlist.get(i).getId(), false);
				}
			}
			zxitemadapter.notifyDataSetChanged();
			onLoad();
			HdListView.setPullLoadEnable(true);
			HdListView.setFooterText(context.getString(R.string.loadmore_success));
			// The item click listener is attached only after data first arrives.
			HdListView.setOnItemClickListener(ItemClickListener);
		} else {
			onLoad();
			Toast.makeText(context, context.getString(R.string.error_net_text), Toast.LENGTH_LONG).show();
		}
	}
	
	AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// id comes from ItemAdapter.getItemId, which returns the adapter position, so it
			// indexes zxalllist directly; the position argument is not used.
			hlm = zxalllist.get((int) id);
			Intent intent = new Intent();
			intent.setClass(Hd_List.this.getActivity(), HdContentActivity.class);
			intent.putExtra("id",hlm.getId());	
			intent.putExtra("title",hlm.getTitle());	
			intent.putExtra("catid",catgoryid);
			intent.putExtra("cname", cname);
			intent.putExtra("posterid",hlm.getPosterid());	
			intent.putExtra("postername",hlm.getPostername());	
			intent.putExtra("plsum",hlm.getPlsum());
			intent.putExtra("ding",hlm.getDing());
			intent.putExtra("cai",hlm.getCai());
			intent.putExtra("videourl",hlm.getVideourl());	
			intent.putExtra("inputtime",hlm.getInputtime());	
			intent.putExtra("thumb",hlm.getThumb());	
			startActivity(intent);
		}
	};
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh hides the overlay and starts a page-1 reload like the automatic one.
		refreshing.setVisibility(View.GONE);
		initDateZx(catgoryid, true, "");
	}

	@Override
	public void onLoadMore() {
		initMoreDateZx();
	}
	
	/**
	 * Raises the page number before the request and sends the last shown post's id as lastid. With
	 * an empty list, lastid keeps its previous value. Example: after a refresh zxpage is 1, so the
	 * first load-more requests page=2.
	 */
	private void initMoreDateZx(){
		if (Util.isNetworkAvailable(this.getActivity())) {
			zxpage = zxpage+1;
			if(zxalllist.size()>0){
				lastid = zxalllist.get(zxalllist.size()-1).getId();
			}
			String url = MyConstants.Config.baseurl + "index.php?m=content&c=index&a=lists&catid="+catgoryid+"&jinghua=0&page="+zxpage+"&lastid="+lastid;
			fh.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					addtolistviewZx(t.toString());
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					onLoad();
					Toast.makeText(getActivity(), context.getString(R.string.error_net_text), Toast.LENGTH_LONG).show();
				}
			});
		} else{
			onLoad();
			Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Appends a load-more page, adding vote-map entries before the rows can be drawn. An empty
	 * page changes the footer to the no-more text; pull-load stays enabled.
	 */
	private void addtolistviewZx(String morestr){
		zxhdlist = JsonUtils_Hd.parseJsonHdList(morestr);
		if (zxhdlist.size() != 0) {
			for (int i = 0; i < zxhdlist.size(); i++) {
				if (!ZxZanMap.containsKey(zxhdlist.get(i).getId())) {
					ZxZanMap.put(zxhdlist.get(i).getId(), false);
				}
				if (!ZxCaiMap.containsKey(zxhdlist.get(i).getId())) {
					ZxCaiMap.put(zxhdlist.get(i).getId(), false);
				}
			}
			zxalllist.addAll(zxhdlist);
			if(zxitemadapter != null){
				zxitemadapter.notifyDataSetChanged();
			}
			onLoad();
		} else {
			onLoad();
			HdListView.setFooterText(context.getString(R.string.loadmore_none));
		}
	}
	
	/**
	 * Binds each post to a row, using a ViewHolder stored in the row's tag. Data and vote state
	 * are read from the fragment's zxalllist and maps rather than from alllist, which refers to
	 * the same list.
	 */
	private class ItemAdapter extends BaseAdapter {
		private Context context = null;
		private List<Hd_List_Model> alllist = new ArrayList<Hd_List_Model>();
	
		public ItemAdapter(Context context, List<Hd_List_Model> hdlist) {
			this.context = context;
			this.alllist = hdlist;
		}
	
		@Override
		public int getCount() {
			return alllist.size();
		}
	
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the model; item clicks rely on getItemId instead.
			return position;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * One listener per adapter; its list of shown URIs is static, so it is shared across all
		 * instances.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
		/**
		 * The click listeners capture position, so they are set again on every call to match the
		 * row's current post when a recycled row is reused.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			hlm = zxalllist.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.hd_list_item, parent, false);
				holder = new ViewHolder();
				holder.headerview = (ImageView) convertView.findViewById(R.id.headerview);
				holder.author = (TextView) convertView.findViewById(R.id.todayposts_username);
				holder.dateline = (TextView) convertView.findViewById(R.id.todayposts_dateline);
				holder.message = (TextView) convertView.findViewById(R.id.todayposts_message);
				holder.contentimg = (ImageView) convertView.findViewById(R.id.contentimg);
				holder.replies = (TextView) convertView.findViewById(R.id.todayposts_replies);
				holder.showzan = (TextView) convertView.findViewById(R.id.ding);
				holder.tv_ding = (TextView) convertView.findViewById(R.id.tv_ding);
				holder.zantishi = (TextView) convertView.findViewById(R.id.zantishi);
				holder.zantishi.getBackground().setAlpha(180);
				holder.showcai = (TextView) convertView.findViewById(R.id.cai);
				holder.tv_cai = (TextView) convertView.findViewById(R.id.tv_cai);
				holder.shareimg = (ImageView) convertView.findViewById(R.id.cmt_item_share);
				holder.postsx = (TextView) convertView.findViewById(R.id.todayposts_sx);
				holder.hotimg = (ImageView) convertView.findViewById(R.id.new_item_hot);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// rod gets a new 6-character random string on each call, so successive requests for
			// the same poster use different URIs.
			imageLoader.displayImage(MyConstants.Config.baseurl+"userheadshow.php?rod="+Util.getRandomString(6)+"&userid="+hlm.getPosterid(),
					holder.headerview, optionsheader, animateFirstListener);
			holder.author.setText(hlm.getPostername());
			holder.dateline.setText(hlm.getInputtime());
			// Quote and emoticon markup are filtered first; img tags left in the HTML are resolved
			// by imageGetter as drawable resource ids.
			holder.message.setText(Html.fromHtml(Util.filterEm(Util.filterquto(hlm.getContent())), imageGetter, null));
			holder.replies.setText(hlm.getPlsum());
			holder.showzan.setText(hlm.getDing());
			holder.showcai.setText(hlm.getCai());
			holder.shareimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doshare("b",position);
				}
			});
			
			if (ZxZanMap.get(zxalllist.get(position).getId())) {
				drawable = getResources().getDrawable(R.drawable.ding_on);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.showzan.setCompoundDrawables(drawable, null, null, null);
			} else {
				drawable = getResources().getDrawable(R.drawable.ding_un);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.showzan.setCompoundDrawables(drawable, null, null, null);
			}
			// The vote hint appears only on posts whose numeric id is divisible by 3 and that have
			// no vote yet: id "12" shows it unless voted, "13" never does. Ids must be numeric
			// strings, as parseInt requires.
			if (Integer.parseInt(zxalllist.get(position).getId()) % 3 == 0) {
				if (ZxZanMap.get(zxalllist.get(position).getId())|| ZxCaiMap.get(zxalllist.get(position).getId())) {
					holder.zantishi.setVisibility(View.GONE);
				} else {
					holder.zantishi.setVisibility(View.VISIBLE);
				}
			} else {
				holder.zantishi.setVisibility(View.GONE);
			}
			if (ZxCaiMap.get(zxalllist.get(position).getId())) {
				drawable = getResources().getDrawable(R.drawable.cai_on);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.showcai.setCompoundDrawables(drawable, null, null, null);
			} else {
				drawable = getResources().getDrawable(R.drawable.cai_un);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.showcai.setCompoundDrawables(drawable, null, null, null);
			}
	
			if (hlm.getThumb().equals("")) {
				holder.contentimg.setVisibility(View.GONE);
			} else {
				holder.contentimg.setVisibility(View.VISIBLE);
				android.view.ViewGroup.LayoutParams Params = holder.contentimg.getLayoutParams();
				// The thumbnail spans the screen width at 60% of it as height; a 1080-pixel-wide
				// screen gives 1080 by 648.
				Params.height = (int) (dm.widthPixels*0.6);
				Params.width = dm.widthPixels;
				holder.contentimg.setLayoutParams(Params);
				imageLoader.displayImage(hlm.getThumb(),holder.contentimg, options, animateFirstListener);
			}
	
			holder.showzan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final TextView tv = (TextView) ((ViewGroup) v.getParent()).findViewById(R.id.tv_ding); // 飘加一
					boolean voted = false;
					// One vote per post: an earlier down vote also blocks the up vote, and in that
					// case no request is sent.
					if (ZxZanMap.get(zxalllist.get(position).getId()) || ZxCaiMap.get(zxalllist.get(position).getId())) {
						voted = true;
					}
					String id = zxalllist.get(position).getId();
					if (!voted) {
						String url = MyConstants.Config.baseurl	+ "index.php?m=content&c=appcontent&a=dingcai&id=" + id + "&action=ding";
						fh.get(url, new AjaxCallBack<Object>() {
							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								try {
									JSONObject obj = new JSONObject(t.toString());
									// The server reports success as the string "1" under
									// "succeed"; any other value leaves the count and state
									// unchanged.
									if (obj.getString("succeed").equals("1")) {
										((ViewGroup) v.getParent().getParent()
												.getParent()).findViewById(R.id.zantishi).setVisibility(View.GONE);
										tv.setText("+1");
										tv.setVisibility(View.VISIBLE);
										tv.startAnimation(animation);
										// The floating "+1" is hidden after 1000 ms, once the
										// animation has played.
										new Handler().postDelayed(new Runnable() {
											public void run() {
												tv.setVisibility(View.GONE);
											}
										}, 1000);
										((TextView) v).setText((Integer.parseInt(zxalllist.get(position).getDing()) + 1) + "");
										// The count is kept as a string in the model, so it is
										// parsed, raised by one and stored back; the model must be
										// updated too, or a redraw of the row would show the old
										// count.
										zxalllist.get(position).setDing((Integer.parseInt(zxalllist.get(position).getDing()) + 1)+ "");
										// Recording the vote in the map makes redraws show the
										// active icon and blocks further votes on this post.
										ZxZanMap.put(zxalllist.get(position).getId(), true);
										drawable = getResources().getDrawable(R.drawable.ding_on);
										drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
										((TextView) v).setCompoundDrawables(drawable, null, null, null);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
	
							@Override
							public void onFailure(Throwable t, int errorNo,	String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								Toast.makeText(context, context.getString(R.string.error_net_text), Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			});
			holder.showcai.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final TextView tv = (TextView) ((ViewGroup) v.getParent()).findViewById(R.id.tv_cai);
					boolean voted;
					// Same rule as the up vote: a vote in either map blocks the down vote.
					if (ZxZanMap.get(zxalllist.get(position).getId())) {
						voted = true;
					} else if (ZxCaiMap.get(zxalllist.get(position).getId())) {
						voted = true;
					} else {
						voted = false;
					}
					String id = zxalllist.get(position).getId();
					if (!voted) {
						// Same endpoint as the up vote, with action=cai.
						String url = MyConstants.Config.baseurl + "index.php?m=content&c=appcontent&a=dingcai&id=" + id + "&action=cai";
						fh.get(url, new AjaxCallBack<Object>() {
							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								try {
									JSONObject obj = new JSONObject(t.toString());
									if (obj.getString("succeed").equals("1")) {
										((ViewGroup) v.getParent().getParent().getParent()).findViewById(R.id.zantishi).setVisibility(View.GONE);
										tv.setText("+1");
										tv.setVisibility(View.VISIBLE);
										tv.startAnimation(animation);
										new Handler().postDelayed(new Runnable() {
											public void run() {
												tv.setVisibility(View.GONE);
											}
										}, 1000);
	
										((TextView) v).setText((Integer.parseInt(zxalllist.get(position).getCai()) + 1) + "");
										zxalllist.get(position).setCai((Integer.parseInt(zxalllist.get(position).getCai()) + 1) + "");
										ZxCaiMap.put(zxalllist.get(position).getId(), true);
										drawable = getResources().getDrawable(R.drawable.cai_on);
										drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
										((TextView) v).setCompoundDrawables(drawable, null, null, null);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							@Override
							public void onFailure(Throwable t, int errorNo,	String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								Toast.makeText(context, context.getString(R.string.error_net_text), Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			});
	
			holder.postsx.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("static-access")
				@Override
				public void onClick(View v) {
					SharedPreferences preferences = context.getSharedPreferences("userinfo", context.MODE_PRIVATE); 
					// A uid of "0", also the default when none is stored, means not logged in; the
					// user is then sent to the login screen with layoutshow "1" instead of the
					// message screen.
					String loginuid = preferences.getString("uid", "0");
					preferences.getString("username", "");
					if (!loginuid.equals("0")) {
						Intent i = new Intent();
						i.setClass(context, SixinActivity.class);
						i.putExtra("uid", zxalllist.get(position).getPosterid());
						i.putExtra("uname", zxalllist.get(position).getPostername());
						startActivity(i);
					} else {
						Intent i = new Intent();
						i.setClass(context, UserLoginActivity.class);
						i.putExtra("layoutshow", "1");
						startActivity(i);
					}
				}
			});
	
			if (hlm.getHot().equals("1")) {
				holder.hotimg.setVisibility(View.VISIBLE);
			} else {
				holder.hotimg.setVisibility(View.GONE);
			}
			return convertView;
		}
		private class ViewHolder {
			public TextView author;// 姓名
			public TextView dateline;
			public TextView message;// 文字
			public TextView replies;// 帖子回复数
			public TextView showzan;// 显示赞
			public TextView tv_ding;// 飘1赞动画效果
			public TextView zantishi;// 赞，加1提示
			public TextView showcai;// 显示踩
			public TextView tv_cai;// 飘1踩动画效果
			public ImageView contentimg;// 显示文中的图片
			public ImageView shareimg;// 分享图片
			public ImageView hotimg;// 热贴
			public ImageView headerview;
			public TextView postsx;// 私信
		}
	}
	
	/**
	 * Called on every success and failure path so the overlay and both XListView indicators never
	 * stay active.
	 */
	private void onLoad() {
		refreshing.setVisibility(View.GONE);
		HdListView.stopRefresh();
		HdListView.stopLoadMore();
	}
	
	@SuppressWarnings("unused")
	private void doshare(final String act,final int pos) {
		fxdialog = new Fx_Dialog(getActivity());
		fxdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		fxdialog.setCanceledOnTouchOutside(true);
		fxdialog.show();
		View dialogview = fxdialog.getCustomView();
		
		weixinlayout = (RelativeLayout) dialogview.findViewById(R.id.weixinlayout);
		weixinlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadpic(act,pos,"weixin");
			}
		}); 
		wxpyqlayout = (RelativeLayout) dialogview.findViewById(R.id.wxpyqlayout);
		wxpyqlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadpic(act,pos,"wxpyq");
			}
		}); 
		fxcancel = (TextView) dialogview.findViewById(R.id.fxcancel);
		fxcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fxdialog.dismiss();
			}
		});
	}

	/**
	 * Downloads the share image into the album folder under a random 6-character name ending in
	 * .jpg, then passes that name to the second doshare. A progress dialog covers the download and
	 * is dismissed on success, on failure, or by the back key.
	 */
	private void downloadpic(final String act,final int pos,final String action){
		pd = ProgressDialog.show(getActivity(), "", context.getString(R.string.wait_downpic));
		pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pd.dismiss();
				}
				return false;
			}
		});
		downpicname = Util.getRandomString(6)+".jpg";
		fximgurl = zxalllist.get(pos).getThumb();
		// An empty thumbnail URL, or one containing none of .jpg, .jpeg or .png (for example a
		// .gif), falls back to the app logo image on the server.
		if(fximgurl.equals("")){
			fximgurl = MyConstants.Config.baseurl + "appapi/fxapplogo.jpg";
		}else{
			if(fximgurl.indexOf(".jpg") > -1 || fximgurl.indexOf(".jpeg") > -1 || fximgurl.indexOf(".png") > -1){
				
			}else{
				fximgurl = MyConstants.Config.baseurl + "appapi/fxapplogo.jpg";
			}
		}
		// A separate client is used for the download, so the list client's GBK setting does not
		// apply here.
		FinalHttp fh = new FinalHttp();
		fh.download(fximgurl, PictureUtil.getAlbumPath()+downpicname, new AjaxCallBack<File>() {
			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
				pd.dismiss();
				doshare(act,downpicname,action,pos);
			}
		
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pd.dismiss();
				Toast.makeText(getActivity(), context.getString(R.string.cantgetshareimg), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Fields that carry the share state from downloadpic to doshare.
	 */
	private String downpicname = "";
	private String fximgurl = "";
	private String fxtitle = "";
	private String fxurl = "";
	
	@SuppressWarnings("unused")
	private void doshare(String act,String picname,String action,int pos) {
		fxtitle = zxalllist.get(pos).getTitle();
		fxurl = MyConstants.Config.baseurl + "index.php?m=content&c=index&a=show&catid="+catgoryid+"&id="+zxalllist.get(pos).getId()+"&fx=1";
		
		if(action.equals("weixin")){
			api = WXAPIFactory.createWXAPI(context, APP_ID);
			api.registerApp(APP_ID);

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = fxurl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = fxtitle;
			msg.description = fxtitle;
			if(!picname.equals("")){
				// The full image is decoded, scaled to 100 by 100, then recycled, so only the
				// small thumbnail is kept for thumbData.
				Bitmap bmp = BitmapFactory.decodeFile(PictureUtil.getAlbumPath()+picname);
				Bitmap thumbBmp = Util.zoomImage(bmp, 100, 100);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray2(thumbBmp, true);
			}else{
				// The bundled logo is used only when no file name is given.
				Bitmap logo = BitmapFactory.decodeResource(getResources(),R.drawable.logo);
				msg.thumbData = Util.bmpToByteArray(logo, true);
			}
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = Util.buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;   //WXSceneSession，是分享到微信对话环境
			api.sendReq(req);
			fxdialog.dismiss();
		}
		if(action.equals("wxpyq")){
			api = WXAPIFactory.createWXAPI(context, APP_ID);
			api.registerApp(APP_ID);

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = fxurl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = fxtitle;
			msg.description = fxtitle;
			if(!picname.equals("")){
				Bitmap bmp = BitmapFactory.decodeFile(PictureUtil.getAlbumPath()+picname);
				Bitmap thumbBmp = Util.zoomImage(bmp, 100, 100);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray2(thumbBmp, true);
			}else{
				Bitmap logo = BitmapFactory.decodeResource(getResources(),R.drawable.logo);
				msg.thumbData = Util.bmpToByteArray(logo, true);
			}
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = Util.buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;   //WXSceneTimeline，是分享到朋友圈
			api.sendReq(req);
			fxdialog.dismiss();
		}	
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Synchronized because load callbacks can arrive from image-loader threads.
		 */
		final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			// Fades each URI in over 500 ms the first time it finishes loading; later loads of the
			// same URI appear without animation.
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
	
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// The img source must be a numeric resource id; the drawable is sized to its intrinsic
			// width and height so Html can lay it out.
			int id = Integer.parseInt(source);
			Drawable drawable = getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
			return drawable;
		}
	};
	
	private View.OnClickListener fatielistener =new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Hd_List.this.getActivity(), HdFatieActivity.class);
			intent.putExtra("cname",cname);
			intent.putExtra("catid",catgoryid);
			// Opens the new-post screen for this category with request code 9.
			Hd_List.this.startActivityForResult(intent, 9);
		}
	};
	
	/**
	 * Scratch drawable shared by the row binding and the vote callbacks.
	 */
	private Drawable drawable;
	
	@Override
	public void onResume() {
	    super.onResume();
	    // 发帖或退出登录返回（MainActivity 收到 8）后刷新当前论坛列表
	    if (isVisible && MyConstants.Config.hdlistrefresh) {
	    	// The flag is cleared before the reload, so each time it is set causes only one
	    	// refresh.
	    	MyConstants.Config.hdlistrefresh = false;
	    	initDateZx(catgoryid, true, "");
	    }
	    // Page statistics are tracked under the name "tucao", started here and ended in onPause.
	    StatService.onPageStart(this.getActivity(), "tucao");
	}
	 
	@Override
	public void onPause() {
	    super.onPause();
	    StatService.onPageEnd(this.getActivity(), "tucao");
	}
}
