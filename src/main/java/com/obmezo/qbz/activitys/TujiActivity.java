/*
 * Shows one news item's picture set in a swipeable pager, with a comment count, ding and cai vote
 * counters, and two share actions. onCreate reads the item's ids and text from the launching
 * Intent and builds the share link; initview wires the views, and getdata fetches JSON that
 * initdata stores in string fields and parses into imglist, which the adapter and page listener
 * then read by position. donewsdingcai sends a vote and on success bumps the matching badge
 * locally. Sharing runs sharelistener, then weixinlistener or wxpyqlistener, then downloadpic,
 * then doshare, which relies on fxdialog and pd having been set by the earlier steps.
 */
package com.obmezo.qbz.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.obmezo.qbz.bean.JsonUtils_News;
import com.obmezo.qbz.bean.Tuji_Model;
import com.obmezo.qbz.fragments.EnlargeFragment;
import com.obmezo.qbz.myview.BadgeView;
import com.obmezo.qbz.myview.Fx_Dialog;
import com.obmezo.qbz.myview.ZoomableImageView;
import com.obmezo.qbz.utils.PictureUtil;
import com.obmezo.qbz.utils.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class TujiActivity extends FragmentActivity{
	/**
	 * catid and newsid come from the Intent and go into every server URL built here; fxurl is the
	 * page link placed in shared messages.
	 */
	private String catid,newsid,fxurl,title,description,thumb;
	private Context context;
	/**
	 * Client shared by the page-data and vote requests; downloadpic makes its own instance.
	 */
	private FinalHttp fh=new FinalHttp();
	/**
	 * currentIndex is only read in the shown code, so it stays 0; lastPositon holds the last page
	 * whose image was reset and also starts at 0.
	 */
	private int currentIndex,lastPositon;
	private ViewPager viewPager;
	/**
	 * Replaced by the parsed list in initdata, which attaches the adapter afterwards; until then
	 * getCount returns 0.
	 */
	private List<Tuji_Model> imglist=new ArrayList<Tuji_Model>();
	private TextView indicate,titleview,descview,plimg;
	/**
	 * Server values are kept as strings and parsed with Integer.parseInt when incremented, e.g.
	 * dingstr "12" becomes "13" after a successful ding.
	 */
	private String imgsstr="" ,plsumstr="",dingstr="",caistr="";
	
	private ImageView writepl,dingimg,caiimg,shareimg;
	private TextView tv_ding,tv_cai;
	private Animation animation;
	private BadgeView dingbadge,caibadge;
	
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
		public static final String APP_ID = MyConstants.Config.APP_ID;
		
		private Fx_Dialog fxdialog;
		private RelativeLayout weixinlayout,wxpyqlayout;
		private TextView fxcancel;
		private ProgressDialog pd;
		/**
		 * Empty means no thumbnail has been downloaded yet; once set, later shares in this
		 * activity reuse the same file.
		 */
		private String downpicname="";
	 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuji);
		context=this;
		newsid=getIntent().getStringExtra("newsid");
		catid=getIntent().getStringExtra("catid");
		title=getIntent().getStringExtra("title");
		thumb=getIntent().getStringExtra("thumb");
		// A missing description becomes the empty string, so the share message gets a non-null
		// value.
		if(getIntent().getStringExtra("description")==null){
			description="";
		}else{
			description=getIntent().getStringExtra("description");
		}
		
		// With catid 5 and newsid 88, baseurl is followed by
		// index.php?m=content&c=index&a=show&catid=5&id=88&fx=1.
		fxurl=MyConstants.Config.baseurl+"index.php?m=content&c=index&a=show&catid="+catid+"&id="+newsid+"&fx=1";
		initview();
	}

	private void initview(){
		ImageView iv=(ImageView) findViewById(R.id.back);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); 
			}
		});
		
		viewPager=(ViewPager) findViewById(R.id.tujiviewPager);
		indicate=(TextView) findViewById(R.id.indicate);
		titleview=(TextView) findViewById(R.id.artictitle);
		descview=(TextView) findViewById(R.id.tv_desc);
		writepl=(ImageView) findViewById(R.id.imageView1);
		writepl.setOnClickListener(pllistener);
		plimg=(TextView) findViewById(R.id.plcount);
		shareimg=(ImageView) findViewById(R.id.imageView5);
		shareimg.setOnClickListener(sharelistener);
		dingimg=(ImageView) findViewById(R.id.imageView2);
		dingimg.setOnClickListener(newsdinglistener);
		caiimg=(ImageView) findViewById(R.id.imageView4);
		caiimg.setOnClickListener(newscailistener);
		tv_ding=(TextView) findViewById(R.id.dingcount);
		tv_cai=(TextView) findViewById(R.id.caicount);
		
		// One animation is shared by both vote hint labels.
		animation=AnimationUtils.loadAnimation(context, R.xml.alarm_anim);
		// Loading starts only after every view is found, because the callback writes to them.
		getdata();
	}
	
	private OnClickListener newsdinglistener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			donewsdingcai("ding");
		}
	};
	
	private OnClickListener newscailistener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			donewsdingcai("cai");
		}
	};

	/**
	 * act is "ding" or "cai" from the two vote listeners and is sent as the action parameter.
	 */
	private void donewsdingcai(final String act){
		String newsdc=MyConstants.Config.baseurl+"index.php?m=content&c=appcontent&a=dingcai&id="+newsid+"&action="+act;
		fh.get(newsdc, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject data = new JSONObject(t.toString());			
					// Only a succeed value of "1" changes the UI; any other value, or a JSON
					// error, leaves counts and buttons unchanged.
					if(data.getString("succeed").equals("1")){						
						if(act.equals("ding")){
							tv_ding.setVisibility(View.VISIBLE);
							tv_ding.startAnimation(animation);
							//1秒后隐藏提示
							new Handler().postDelayed(new Runnable(){
								@Override
								public void run() {
									tv_ding.setVisibility(View.GONE);
								}
							}, 1000);
							
							// The count is raised locally rather than re-read from the server,
							// keeping the badge and dingstr in step.
							dingbadge.setText((Integer.parseInt(dingstr)+1)+"");
							dingstr=(Integer.parseInt(dingstr)+1)+"";
							dingimg.setImageResource(R.drawable.iciconfont_yidingdibu);
							// Clearing both listeners allows one vote per visit to this screen:
							// after a ding, cai is blocked too.
							dingimg.setOnClickListener(null);
							caiimg.setOnClickListener(null);
						}
						if(act.equals("cai")){
							tv_cai.setVisibility(View.VISIBLE);
							tv_cai.startAnimation(animation);
							//1秒后隐藏提示
							new Handler().postDelayed(new Runnable(){
								@Override
								public void run() {
									tv_cai.setVisibility(View.GONE);
								}
							}, 1000);
							
							caibadge.setText((Integer.parseInt(caistr)+1)+"");
							caistr=(Integer.parseInt(caistr)+1)+"";
							caiimg.setImageResource(R.drawable.iciconfont_yicaidibu);
							dingimg.setOnClickListener(null);
							caiimg.setOnClickListener(null);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context, context.getString(R.string.error_net_text), Toast.LENGTH_LONG).show();
			}
		});
	}

	private void getdata(){
		String urlds=MyConstants.Config.baseurl+"index.php?m=content&c=index&a=gettuji&catid="+catid+"&id=+"+newsid;
		
		fh.get(urlds, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				initdata(t.toString());
			}
			
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(TujiActivity.this, getString(R.string.error_net_text), Toast.LENGTH_LONG).show();
			}
			});
	
	}
	
	/**
	 * A parse error leaves earlier values in place (empty strings on first load), and the steps
	 * after the try still run.
	 */
	private void initdata(String json){
		try {
			JSONObject datajson=new JSONObject(json);
			plsumstr=datajson.getString("plsum");
			dingstr=datajson.getString("ding");
			caistr=datajson.getString("cai");
			imgsstr=datajson.getString("imgs");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// setdata creates the badges that donewsdingcai later writes to, so it must run before any
		// vote succeeds.
		setdata();
		imglist=JsonUtils_News.parseJsonTuji(imgsstr);
		titleview.setText(title);
		// Since currentIndex is 0, eight images give the text "1/8".
		indicate.setText((currentIndex+1)+"/"+imglist.size());
		// The guard keeps an empty list from failing at get(0).
		if (imglist.size() > 0) {
			descview.setText(imglist.get(currentIndex).getAlt());
		}
		viewPager.setAdapter(fragmentPagerAdp);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {			
			
				// On a page change, the view tagged with that page's image URL is looked up and
				// reset, so a new page does not keep an earlier zoom.
				if (position != lastPositon)
	            {
	                ZoomableImageView img = (ZoomableImageView) (viewPager.findViewWithTag(imglist.get(position).getUrl()));
	                img.resetImage();
	                lastPositon = position;
	            }
				
				// Positions are zero-based, so position 2 of 8 shows "3/8".
				indicate.setText((position+1)+"/"+imglist.size());
				descview.setText(imglist.get(position).getAlt());
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
	}
	
	/**
	 * Shows the comment total and builds the two badges from the server strings as given.
	 */
	private void setdata(){
		plimg.setText(plsumstr);
		
		//顶赞
		dingbadge = new BadgeView(this, dingimg);
		dingbadge.setBadgePosition(4);
		dingbadge.setBadgeBackgroundColor(Color.rgb(250, 119, 47));
		dingbadge.setBadgeMargin(0, 0);
		dingbadge.setText(dingstr);
		dingbadge.show();
		
		//踩
		caibadge = new BadgeView(this, caiimg);
		caibadge.setBadgePosition(2);
		caibadge.setBadgeBackgroundColor(Color.rgb(250, 119, 47));
		caibadge.setBadgeMargin(0, 0);
		caibadge.setText(caistr);
		caibadge.show();
		
	}

	/**
	 * A state pager adapter creates one EnlargeFragment per position from that image's URL and
	 * reads imglist on each call.
	 */
	private FragmentStatePagerAdapter fragmentPagerAdp = new FragmentStatePagerAdapter(
			getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return imglist.size();
		}

		@Override
		public Fragment getItem(int position) {

			return EnlargeFragment.newInstance(imglist.get(position).getUrl());
		}
	};
	
	@Override
	protected void onResume() {
		// When returnpl is set, returnplsum is added to the shown comment total, e.g. "10" plus 2
		// gives "12", and both are reset so the next resume does not add it again.
		if(MyConstants.Config.returnpl){
			plsumstr=(Integer.parseInt(plsumstr)+MyConstants.Config.returnplsum)+"";
			plimg.setText(plsumstr);
			MyConstants.Config.returnpl=false;
			MyConstants.Config.returnplsum=0;
		}
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	View.OnClickListener pllistener=new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Passes the same item identity to the comment screen.
			Intent intent=new Intent();
			intent.setClass(context, TujiPlActivity.class);
			intent.putExtra("newsid", newsid);
			intent.putExtra("catid", catid);
			intent.putExtra("title", title);
			intent.putExtra("thumb", thumb);
			startActivity(intent);
			
		}
		
	};

private OnClickListener sharelistener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//加载分享对话框
			fxdialog=new Fx_Dialog(TujiActivity.this);
			fxdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			fxdialog.setCanceledOnTouchOutside(true);
			fxdialog.show();
			
			View dialogview=fxdialog.getCustomView();
			
			weixinlayout=(RelativeLayout) dialogview.findViewById(R.id.weixinlayout);
			weixinlayout.setOnClickListener(weixinlistener);
			
			wxpyqlayout=(RelativeLayout) dialogview.findViewById(R.id.wxpyqlayout);
			wxpyqlayout.setOnClickListener(wxpyqlistener);
			
			fxcancel=(TextView) dialogview.findViewById(R.id.fxcancel);
			fxcancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fxdialog.dismiss();
				}
			});
		}
	};
	
//分享到微信好友
	
private OnClickListener weixinlistener=new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// pd stays up until downloadpic dismisses it; the back key also dismisses it, and
			// returning false lets normal key handling continue.
			pd=ProgressDialog.show(v.getContext(),"", context.getString(R.string.wait_downpic));
			pd.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						pd.dismiss();
					}
					return false;
				}
			});
			// An empty thumb, or one without .jpg, .jpeg or .png in it, is replaced by the app
			// logo URL; the field itself is overwritten, so later taps use that URL too.
			if(thumb.equals("")){
				thumb=MyConstants.Config.baseurl+"appapi/fxapplogo.jpg";
				downloadpic(thumb,"weixin");				
			}else{
				if(thumb.indexOf(".jpg")>-1||thumb.indexOf(".jpeg")>-1||thumb.indexOf(".png")>-1){
					downloadpic(thumb,"weixin");
				}else{
					thumb=MyConstants.Config.baseurl+"appapi/fxapplogo.jpg";
					downloadpic(thumb,"weixin");
				}
			}
			
		}
	};	
	
//分享到微信朋友圈
	
	private OnClickListener wxpyqlistener=new OnClickListener() {
		@Override
		public void onClick(final View v) {	
			pd=ProgressDialog.show(v.getContext(),"", context.getString(R.string.wait_downpic));
			pd.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						pd.dismiss();
					}
					return false;
				}
			});
			// Same fallback as the friend share, but with action "wxpyq".
			if(thumb.equals("")){
				thumb=MyConstants.Config.baseurl+"appapi/fxapplogo.jpg";
				downloadpic(thumb,"wxpyq");
			}else{
				if(thumb.indexOf(".jpg")>-1||thumb.indexOf(".jpeg")>-1||thumb.indexOf(".png")>-1){
					downloadpic(thumb,"wxpyq");
				}else{
					thumb=MyConstants.Config.baseurl+"appapi/fxapplogo.jpg";
					downloadpic(thumb,"wxpyq");
				}
			}
			
		}
	};	
	
	/**
	 * The parameter thumb shadows the field. On the first call the image is saved under the album
	 * path with a random six-character name plus .jpg; later calls skip the download and share the
	 * saved file.
	 */
	private void downloadpic(String thumb, final String action){
		if(downpicname.equals("")){
			downpicname=Util.getRandomString(6)+".jpg";
			FinalHttp fh=new FinalHttp();
			fh.download(thumb, PictureUtil.getAlbumPath()+downpicname, new AjaxCallBack<File>() {
				@Override
				public void onSuccess(File t) {
					super.onSuccess(t);
					pd.dismiss();
					doshare(downpicname,action);
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					pd.dismiss();
					// 下载失败时清空文件名，以便下次重新下载
					downpicname="";
					Toast.makeText(getApplicationContext(), context.getString(R.string.cantgetshareimg), Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			pd.dismiss();
			doshare(downpicname,action);
		}
		
	}
	
	/**
	 * The two branches differ only in the scene sent: WXSceneSession for a chat, WXSceneTimeline
	 * for the timeline.
	 */
	private void doshare(String picname, String action){
		if (action.equals("weixin")){
			api = WXAPIFactory.createWXAPI(TujiActivity.this, APP_ID);
			api.registerApp(APP_ID);
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = fxurl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title=title;
			msg.description=description;
			// The downloaded image is scaled to 100 by 100 before conversion, and the full-size
			// bitmap is recycled once scaled; the bundled logo is used when no file name is given.
			if(!picname.equals("")){
				Bitmap bmp = BitmapFactory.decodeFile(PictureUtil.getAlbumPath()+picname);
				Bitmap thumbBmp = Util.zoomImage(bmp, 100, 100);
				bmp.recycle();
				msg.thumbData=Util.bmpToByteArray2(thumbBmp, true);
			}else{
				Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
				msg.thumbData = Util.bmpToByteArray(logo, true);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Each request gets a transaction id from Util.buildTransaction with the "webpage"
			// prefix.
			req.transaction = Util.buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			// The share dialog closes only after the request is handed to the API.
			fxdialog.dismiss();
		}
		
		if(action.equals("wxpyq")){
			api = WXAPIFactory.createWXAPI(TujiActivity.this, APP_ID);
			api.registerApp(APP_ID);
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = fxurl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title=title;
			msg.description=description;
			// Same thumbnail handling as the chat branch.
			if(!picname.equals("")){
				Bitmap bmp = BitmapFactory.decodeFile(PictureUtil.getAlbumPath()+picname);
				Bitmap thumbBmp = Util.zoomImage(bmp, 100, 100);
				bmp.recycle();
				msg.thumbData=Util.bmpToByteArray2(thumbBmp, true);
			}else{
				Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
				msg.thumbData = Util.bmpToByteArray(logo, true);
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = Util.buildTransaction("webpage");
			req.message = msg;
			// Same message as the chat branch, sent to the timeline scene instead.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
			fxdialog.dismiss();
		}
		
	}	
}
