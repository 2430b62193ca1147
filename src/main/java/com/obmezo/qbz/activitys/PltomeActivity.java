package com.obmezo.qbz.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class PltomeActivity extends Activity implements XListView.IXListViewListener{
	private Context context;
	private RelativeLayout refreshing;
	
	protected ImageLoader imageLoader=ImageLoader.getInstance();
	private DisplayImageOptions options;
	private Bitmap noimgbitmap;
	
	private ItemAdapterWt zhutieadapter;
	private XListView PostListView;
	private ImageView backbutton;
	private TextView topbartxt;
	
	private FinalHttp fh=new FinalHttp();
	private int page = 1;
	private boolean firstload = true;
	private List<Hd_Pl_Model> zhutielist = new ArrayList<Hd_Pl_Model>();
	private List<Hd_Pl_Model> zhutiealllist = new ArrayList<Hd_Pl_Model>();
	private Hd_Pl_Model hlm = new Hd_Pl_Model();
	private HashMap<String, Boolean> HtZanMap=new HashMap<String, Boolean>();
	
	private String showuid;
	Drawable drawable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pltome);
		context=this;
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub)
		.showImageForEmptyUri(R.drawable.ic_stub)
		.showImageOnFail(R.drawable.ic_stub)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
		
		zhutieadapter=new ItemAdapterWt(context, zhutiealllist);
			noimgbitmap=readBitMap(context,R.drawable.noimg);
			drawable=getResources().getDrawable(R.drawable.new_anim01);
		showuid=getIntent().getStringExtra("uid");
		
		findviewbyid();
		initdata();
	}
	private void findviewbyid()
	{
		backbutton=(ImageView)findViewById(R.id.fanhuibtn);
		backbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topbartxt=(TextView)findViewById(R.id.topbar);
		topbartxt.setText("评论我的");
		refreshing=(RelativeLayout)findViewById(R.id.refreshing);
		PostListView=(XListView)findViewById(R.id.zhutielistview);
		PostListView.setXListViewListener(this);
		PostListView.setDividerHeight(0);
		PostListView.setPullRefreshEnable(true);
		PostListView.setPullLoadEnable(true);
	}
	private void initdata()
	{
		if (firstload) {
			refreshing.setVisibility(View.VISIBLE);
			firstload = false;
		}
		String zhutieurl = MyConstants.Config.baseurl
				+ "index.php?m=comment&c=newscomment&a=getpltome&uid="+showuid
				+ "&page=1"+"&commentid=content_1-1-1";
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
				Toast.makeText(context,
						context.getString(R.string.error_net_text),
						Toast.LENGTH_LONG).show();
			}
		});
	}
	private void zhutiepulltolv(String str) {
		zhutielist = JsonUtils_Hd.parseJsonHdPl(str);
		if (zhutielist.size() > 0) {
			zhutiealllist.clear();
			ArrayList<String> idarray=new ArrayList<String>();
			for(int i=0;i<zhutielist.size();i++)
			{
				HtZanMap.put(zhutielist.get(i).getId(), false);
				if(zhutielist.get(i).getReaded().equals("0"))
				{
					idarray.add(zhutielist.get(i).getId());
				}
			}
			updateatstatus(idarray);
			zhutiealllist.addAll(zhutielist);
			PostListView.setAdapter(zhutieadapter);
			zhutieadapter.notifyDataSetChanged();
			PostListView.setFooterText(context
					.getString(R.string.loadmore_success));
			if (zhutielist.size() < 20) {
				PostListView.setFooterText("没有更多评论了");
			}
			onLoad();
		} else {
			onLoad();
			PostListView.setFooterText("暂无评论");
		}
	}
	  private void updateatstatus(final ArrayList<String> ids)
	  {
		  if(ids.size()>0)
		  {
			  String idstr="";
			  for(int i=0;i<ids.size();i++)
			  {
				  idstr+=ids.get(i)+",";
			  }
			  idstr+="0";
			  String zhutieurl=MyConstants.Config.baseurl+"index.php?m=comment&c=newscomment&a=setcommentstatus&commentid=content_1-1-1&key="+MyConstants.Config.thekey+"&plid="+idstr;
			  fh.get(zhutieurl, new AjaxCallBack<Object>()
			  {
				@Override
				public void onSuccess(Object t) { 
					super.onSuccess(t);
					MyConstants.Config.mypltome=MyConstants.Config.mypltome-ids.size();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
				  
			  });
		  }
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
		page = 1;
	}
	private void initmorezhutie() {
		PostListView.setFooterText("正在获取数据...");
		page = page + 1;
		String url=MyConstants.Config.baseurl+"index.php?m=comment&c=newscomment&commentid=content_7-8-1&a=getpltome&uid="+showuid+"&page="+page;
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
						.getString(R.string.loadmore_success));
				Toast.makeText(context,
						context.getString(R.string.error_net_text),
						Toast.LENGTH_LONG).show();
			}
		});
	}
	private void addtozhutie(String morestr) {
		zhutielist = JsonUtils_Hd.parseJsonHdPl(morestr);
		onLoad();
		if (zhutielist.size() > 0) {
			zhutiealllist.addAll(zhutielist);
			ArrayList<String> idarray=new ArrayList<String>();
			for(int i=0;i<zhutielist.size();i++)
			{
				HtZanMap.put(zhutielist.get(i).getId(), false);
				if(zhutielist.get(i).getReaded().equals("0"))
				{
					idarray.add(zhutielist.get(i).getId());
				}
			}
			updateatstatus(idarray);
			zhutieadapter.notifyDataSetChanged();
			PostListView.setFooterText(context
					.getString(R.string.loadmore_success));
			if (zhutielist.size() < 20) {
				PostListView.setFooterText("没有更多评论了");
			}
		} else {
			PostListView.setFooterText("没有更多评论了");
		}
	}
	@Override
	public void onLoadMore() {
		initmorezhutie();// 分页获取数据，在后台运行
	}
	private class ItemAdapterWt extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private Context context = null;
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
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			hlm = zhutiealllist.get(position);
			ViewHolderWt wtholder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.pltome_item, parent, false);
				wtholder = new ViewHolderWt();
				wtholder.uname = (TextView) convertView.findViewById(R.id.unameinpl);
				wtholder.plcontent = (TextView) convertView.findViewById(R.id.plcontent);
				wtholder.message = (TextView) convertView.findViewById(R.id.message);
				wtholder.contentimg = (ImageView) convertView.findViewById(R.id.contentimg);
				wtholder.datetime = (TextView) convertView.findViewById(R.id.datetime);
				wtholder.writepl = (TextView) convertView.findViewById(R.id.writepl);
				wtholder.zan = (TextView) convertView.findViewById(R.id.zan);
				convertView.setTag(wtholder);
			} else {
				wtholder = (ViewHolderWt) convertView.getTag();
			}
			String s="<font color=\"#69A0C7\">"+hlm.getUsername()+"</font>\\u56de\\u590d\uff1a";//回复：
			wtholder.uname.setText(Html.fromHtml(Util.filterEm(Util.filterquto(Util.unicodeToUtf8(s))),imageGetter, null));
			if(hlm.getReaded().equals("0"))
			{
				//设置图片大小，必须写
				drawable.setBounds(0, 0,
						drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				//设置图片在文字左侧
				wtholder.uname.setCompoundDrawables(drawable,
					         null, null, null);
			}
			else
			{
				wtholder.uname.setCompoundDrawables(null,
					         null, null, null);
			}
			wtholder.plcontent.setText(Html.fromHtml(Util.filterEm(Util.filterquto(Util.unicodeToUtf8(hlm.getContent()))),imageGetter, null));
			wtholder.message.setText(hlm.getTitle());
			wtholder.datetime.setText(hlm.getCreat_at());
			wtholder.writepl.setText(hlm.getReplysum());
			wtholder.zan.setText(hlm.getZan());
			if(hlm.getThumb().equals("")||hlm.getThumb().equals("http://news.example/appapi/applogo.png"))
			{
				wtholder.contentimg.setImageBitmap(noimgbitmap);
			}	
			else
			imageLoader.displayImage(hlm.getThumb(), wtholder.contentimg,options, animateFirstListener);
			if (HtZanMap.get(zhutiealllist.get(position).getId())) {
				Drawable drawable = getResources().getDrawable(R.drawable.btn_add_praise);
				// 设置图片大小，必须写
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				// 设置图片在文字左侧
				wtholder.zan.setCompoundDrawables(drawable, null, null, null);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.btn_cancel_praise);
				// 设置图片大小，必须写
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				// 设置图片在文字左侧
				wtholder.zan.setCompoundDrawables(drawable, null, null, null);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hlm = alllist.get(position);
					String[] info=hlm.getCommentid().split("_")[1].split("-");
					if(hlm.getNewstype().equals("news"))
					{
						Intent intent=new Intent();
						intent.setClass(context, NewsContentActivity.class);
						intent.putExtra("newsid", info[1]);
						intent.putExtra("catid", info[0]);
						intent.putExtra("title", hlm.getTitle());
						intent.putExtra("thumb", hlm.getThumb());
						intent.putExtra("catname", "");
						startActivity(intent);
					}
					if(hlm.getNewstype().equals("bbs"))
					{
						Intent intent=new Intent();
						intent.setClass(context, HdContentActivity.class);
						intent.putExtra("id", info[1]);
						intent.putExtra("title", hlm.getTitle());
						intent.putExtra("catid", info[0]);
						intent.putExtra("cname", "");
						startActivity(intent);
					}
					
				}
			});
			return convertView;

		}

		private class ViewHolderWt {
			// 内容缩略图
			public ImageView contentimg;
			// 用户昵称
			public TextView uname;
			public TextView plcontent;
			// 	回帖数
			public TextView writepl;
			public TextView zan;
			// 时间
			public TextView datetime;
			public TextView message;
		}
	}
	Html.ImageGetter imageGetter = new Html.ImageGetter() {  
        @Override  
        public Drawable getDrawable(String source) {  
            Drawable drawable = null;  
            int id=Integer.parseInt(source);
            drawable=getResources().getDrawable(id);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
            return drawable;  
        }  
    };
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
	public Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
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
