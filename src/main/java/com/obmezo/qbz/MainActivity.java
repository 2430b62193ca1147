package com.obmezo.qbz;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.activitys.AppSetActivity;
import com.obmezo.qbz.activitys.MobileLoginActivity;
import com.obmezo.qbz.activitys.MyCellActivity;
import com.obmezo.qbz.activitys.SearchActivity;
import com.obmezo.qbz.activitys.UpdateActivity;
import com.obmezo.qbz.activitys.UserLoginActivity;
import com.obmezo.qbz.activitys.UserShowActivity;
import com.obmezo.qbz.fragments.Fragment_Home;
import com.obmezo.qbz.myview.BadgeView;
import com.obmezo.qbz.myview.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushManager;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends FragmentActivity{
	private TextView mycoll;//我的车圈
	private ImageView weixin;
	private ImageView qqzhanghao;
	private ImageView shoujihao;
	private CharSequence mTitle;
	FinalHttp fh = new FinalHttp();
	private boolean servicestart = false;
	BroadcastMain broadcastMain;
	private Context context;
	private TextView showtitle;
	private ImageView leftbtn;
	private RelativeLayout rbtnlay;
	private CircularImage Rightbtn,cover_user_photo;
	private TextView newsserch;
	private DrawerLayout mDrawerLayout;
	private LinearLayout mRightLayout;
	private Drawable arrow;
	private Drawable arrow_un;
	private BadgeView bbadge,sbadge;
	private TextView username,tishistr;//用户名
	private LinearLayout logintop,loginbottom;
	private TextView pccenter;//个人中心
	private TextView appset;//设置
	private SharedPreferences tspreferences;
	private ImageView iv;
	private WindowManager wManager;
	public static int EquipmentWidth;
	public static int EquipmentHeight;
	private FinalBitmap fb;
	private SharedPreferences preferences;
	private String loginuid;
	private String loginuname;
	private String userhead;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainpage);
		context = this;
		tspreferences = getSharedPreferences("appset", 0);    
		if(tspreferences.getString("push", "1").equals("1")){
			XGPushManager.registerPush(getApplicationContext());//信鸽推送
		}
		
			String value = "";
			try {
				ApplicationInfo appInfo = getPackageManager()
						.getApplicationInfo(getPackageName(),
								PackageManager.GET_META_DATA);
				value = appInfo.metaData.getString("BaiduMobAd_CHANNEL");
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			StatService.setAppChannel(this,value, true);
			fb = FinalBitmap.create(context);//用于加载网络图片
		    DisplayMetrics dm=new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
		    EquipmentWidth=dm.widthPixels;
		    EquipmentHeight=dm.heightPixels;
		    
			mDrawerLayout =((DrawerLayout) findViewById(R.id.drawer_layout));
	        // 设置侧边栏阴影
	        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
	        
	        
	        arrow = getResources().getDrawable(R.drawable.ic_drawer);
	    	arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight()); 
	    	arrow_un=getResources().getDrawable(R.drawable.ic_drawerpetch_bg);
	    	arrow_un.setBounds(0, 0, arrow_un.getMinimumWidth(), arrow_un.getMinimumHeight()); 
	        mRightLayout =((LinearLayout) findViewById(R.id.right_drawer));
	        
	        getActionBar().setDisplayHomeAsUpEnabled(false);
	        getActionBar().setHomeButtonEnabled(true);
	        getActionBar().setDisplayShowHomeEnabled(false);// 显示或者隐藏 应用程序图标
			getActionBar().setDisplayShowTitleEnabled(false);
			initActionBar();
			// 拦截侧边栏上的触摸事件
			mRightLayout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
					
			tishistr=(TextView)findViewById(R.id.tishistr); 
			logintop=(LinearLayout)findViewById(R.id.logintop); 
			loginbottom=(LinearLayout)findViewById(R.id.loginbottom); 
			
			mycoll=(TextView)findViewById(R.id.mycoll);
			
			newsserch=(TextView)findViewById(R.id.newsserch);
			newsserch.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(MainActivity.this, SearchActivity.class);
					MainActivity.this.startActivity(i);
				}
			});
			
			weixin=(ImageView)findViewById(R.id.weixin);
			weixin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dologin("weixin","0");
				}
			});
			
			qqzhanghao=(ImageView)findViewById(R.id.qqzhanghao);
			qqzhanghao.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dologin("qq","0");
				}
			});
			
			shoujihao=(ImageView)findViewById(R.id.shoujihao);
			shoujihao.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(MainActivity.this, MobileLoginActivity.class);
					MainActivity.this.startActivity(i);
				}
			});
			
		
			cover_user_photo=(CircularImage)findViewById(R.id.cover_user_photo);
			bbadge = new BadgeView(MainActivity.this, cover_user_photo);    
			bbadge.setBadgePosition(2);    
			bbadge.setBadgeMargin(0, 0);
			
			
			username=(TextView)findViewById(R.id.username); 
			pccenter=(TextView)findViewById(R.id.pccenter);
			appset=(TextView)findViewById(R.id.appset);
			//点击设置
			appset.setOnClickListener(new OnClickListener() {
				//进入设置
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, AppSetActivity.class);
					//用于进行activity return
					MainActivity.this.startActivityForResult(intent, 9);
				}
			});
			
			int firstopenmain = tspreferences.getInt("firstopenmain", 1);
			if(firstopenmain==1){
				showguidlayout(R.drawable.mainhelp);
				
			    SharedPreferences.Editor e = tspreferences.edit();
			    e.putInt("firstopenmain", 0);
			    e.commit();
			}
			//初始化
			FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.mycontent, new Fragment_Home());
			transaction.commit();
			checkver();
	}


	//用户登录
	private void dologin(String act,String layoutshow){
		Intent i = new Intent();
		i.setClass(context, UserLoginActivity.class);//用户登录
		i.putExtra("layoutshow",layoutshow);
		i.putExtra("act",act);
	    startActivity(i);
	}
	private void ParseData(String s) {
		try {
			JSONObject datajson = new JSONObject(s);
			MyConstants.Config.myat = Integer.parseInt(datajson.getString("atsum"));//@了我
			MyConstants.Config.mymessage = Integer.parseInt(datajson.getString("messagesum"));//我的消息-由系统发送
			MyConstants.Config.mypltome = Integer.parseInt(datajson.getString("pltomesum"));//回复我的条数
			setrp();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private void setrp() {
		if(MyConstants.Config.myat==0&&MyConstants.Config.mymessage==0&&MyConstants.Config.mypltome==0){
			bbadge.hide();
			sbadge.hide();
		}else{
			int sum = MyConstants.Config.myat + MyConstants.Config.mymessage + MyConstants.Config.mypltome;
			bbadge.setText(sum+"");
			bbadge.show();
			
			sbadge.setText(sum+"");
			sbadge.show();
		}
	}

	@Override
	public void onResume() {//这里用于数据加载 
		preferences = getSharedPreferences("userinfo", 0); 
		loginuid = preferences.getString("uid", "0");
		loginuname = preferences.getString("username", "");
		userhead = preferences.getString("userhead", "");
		if(userhead.equals("")){
			userhead = MyConstants.Config.baseurl+"userhead.php?userid="+loginuid;
		}
		
		if(!loginuid.equals("0")){//已登录
			
			if(servicestart==false){
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, GetDataService.class);
				startService(intent);
				
				broadcastMain = new BroadcastMain();
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.obmezo.qbz");
				registerReceiver(broadcastMain, filter);
				servicestart = true;
			}
			
			
			fb.display(cover_user_photo, userhead);
			
			cover_user_photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openusershow();
				}
			});
			username.setVisibility(View.VISIBLE);
			username.setText(loginuname);
			username.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openusershow();
				}
			});
			tishistr.setVisibility(View.GONE);
			logintop.setVisibility(View.GONE);
			loginbottom.setVisibility(View.GONE);
			
			pccenter.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openusershow();
				}
			});
			
			mycoll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(context, MyCellActivity.class);
					i.putExtra("uname", loginuname);
					i.putExtra("uid", loginuid);
					MainActivity.this.startActivity(i);
				}
			});
			
			
			setrp();
		}else{//未登录
			cover_user_photo.setImageDrawable(getResources().getDrawable(R.drawable.user_photo));
			username.setVisibility(View.GONE);
			username.setText("未登录");
			tishistr.setVisibility(View.VISIBLE);
			logintop.setVisibility(View.VISIBLE);
			loginbottom.setVisibility(View.VISIBLE);
			qqzhanghao.setClickable(true);
			
			pccenter.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
				}
			});
			
			mycoll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
				}
			});
		}
		
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();		
		StatService.onPause(this);
	}
	
    //进入用户主界面
    private void openusershow(){
    	Intent i = new Intent();
		i.setClass(context, UserShowActivity.class);
		i.putExtra("uid", loginuid);
		System.out.println("loginuid=>"+loginuid);
	    startActivity(i);
    }
    
	@SuppressLint("CutPasteId")
	private void initActionBar() {
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.cha_actionbar_bg));
		// 再将自定义布局设置到actionBar上
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_home, null);
		getActionBar().setCustomView(actionbarLayout);
		leftbtn = (ImageView)actionbarLayout.findViewById(R.id.cha_actionBar_leftbtn);
		showtitle = (TextView)actionbarLayout.findViewById(R.id.cha_actionBar_title);
		
		Rightbtn=(CircularImage)actionbarLayout.findViewById(R.id.right_bbs_btn);
		
		rbtnlay=(RelativeLayout)actionbarLayout.findViewById(R.id.rbtnlay);
		
		sbadge = new BadgeView(MainActivity.this, rbtnlay);    
		sbadge.setBadgePosition(2);    
		sbadge.setBadgeMargin(0, 0);
		
		leftbtn.setOnClickListener(new OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(mRightLayout)) {
					mDrawerLayout.closeDrawer(Gravity.END);
				}
			}
		});
		
		Rightbtn.setOnClickListener(new OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(mRightLayout)) {
					mDrawerLayout.closeDrawer(Gravity.END);
				}else{
					mDrawerLayout.openDrawer(Gravity.END);
				}	
				int firstopenright = tspreferences.getInt("firstopenright", 1);
				if(firstopenright==1){
					showguidlayout(R.drawable.mainhelp1);
					SharedPreferences.Editor e = tspreferences.edit();
				    e.putInt("firstopenright", 0);
				    e.commit();
				}
			}
		});
	}
	
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		showtitle.setText(mTitle);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 再按一次退出
			exit();
			break;
		case KeyEvent.KEYCODE_MENU:
			// 关闭右侧菜单，然后交给默认处理
			if (mDrawerLayout.isDrawerOpen(mRightLayout)) {
				mDrawerLayout.closeDrawer(Gravity.END);
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	private static Boolean isExit = false;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), context.getString(R.string.exitstr),
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);  
            intent.addCategory(Intent.CATEGORY_HOME);  
            startActivity(intent);  
            //重置保存的位置
            SharedPreferences tspreferences = getSharedPreferences("appset", 0);  
            final SharedPreferences.Editor edit = tspreferences.edit();
            edit.putInt("homeposition", 0);
            edit.putInt("bbsposition", 0);
            edit.commit();
            Intent i = new Intent();//关闭后台数据服务
    	    i.setClass(this, GetDataService.class);
    	    stopService(i);
			System.exit(0);
		}
	}
		
	private void checkver(){
		FinalHttp fh =  new FinalHttp();//下面是检查版本
		String updateurl = MyConstants.Config.baseurl + "appapi/apk/versionCode.html";
    	fh.get(updateurl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject datajson = new JSONObject(t.toString());
					if(MyConstants.Config.versionCode<Integer.parseInt(datajson.getString("vercode"))){
						//弹出更新
						AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
						alert.setTitle(context.getString(R.string.newver)).setMessage(context.getString(R.string.newverto))
						.setPositiveButton(context.getString(R.string.positivebtn), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//开始下载
								UpdateActivity ua =  new UpdateActivity();
								ua.downLoadApk(MainActivity.this);
							}
						}).setNegativeButton(context.getString(R.string.negativebtn), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alert.create().show(); 
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});        
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		if(resultCode == 8) {
			MyConstants.Config.hdlistrefresh = true;
		}
        super.onActivityResult(requestCode, resultCode, data); 
    } 
	
	//fragment点击使用
	public static class PlanetFragment extends Fragment {
        public static final String ARG_PLANET_NUMBER = "planet_number";

        public PlanetFragment() {
            // Empty constructor required for fragment subclasses
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_planet, container, false);
            int i = getArguments().getInt(ARG_PLANET_NUMBER);
            String planet = getResources().getStringArray(R.array.planets_array)[i];
            ((TextView) rootView.findViewById(R.id.image)).setText("选择第"+(i+1)+"菜单");
            
            getActivity().setTitle(planet);
            return rootView;
        }
    }
	@Override
    protected void onSaveInstanceState(Bundle outState) {
    }
	@Override
	protected void onDestroy() {
		Intent intent = new Intent();//关闭后台数据服务
	    intent.setClass(this, GetDataService.class);
	    stopService(intent);
		if(wManager!=null && iv!=null){
			wManager.removeView(iv);
		}
		if(broadcastMain!=null){
			unregisterReceiver(broadcastMain);
		}
		super.onDestroy();
	}
	
	public class BroadcastMain extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					Bundle  b = new Bundle();
					b.putString("jsonstr", intent.getStringExtra("jsonstr"));
					msg.setData(b);
					handler.sendMessage(msg);
		}
	}	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					ParseData(msg.getData().getString("jsonstr"));
					break;
			}
		}
	};
	
	Handler payhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					openusershow();
					break;
			}
		}
	};
	
	public class BroadcastPay extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = payhandler.obtainMessage();
			msg.what = 1;
			payhandler.sendMessage(msg);
		}	
	}

	public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565; 
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
   }
	//显示图片介绍 用于指导 
	@SuppressWarnings("deprecation")
	private void showguidlayout(int resid){ 
		wManager = (WindowManager) getSystemService(WINDOW_SERVICE);
 
		// A guide shown earlier is removed before iv is taken by the new one.
		if(iv!=null){
			wManager.removeView(iv);
		}
		iv = new ImageView(this);
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.width = WindowManager.LayoutParams.FILL_PARENT;
		wmParams.height = WindowManager.LayoutParams.FILL_PARENT;
		wmParams.format = PixelFormat.RGBA_8888;
		iv.setLayoutParams(wmParams);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageBitmap(readBitMap(this, resid));
		iv.setAlpha(200);
		wManager.addView(iv, wmParams);
		
		iv.setOnTouchListener(new OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	iv.setVisibility(View.GONE);
	            return false;
	        }
	    });
	}
	
}
