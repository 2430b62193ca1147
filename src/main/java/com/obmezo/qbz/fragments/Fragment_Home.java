/*
 * Builds the home screen: a strip of category tabs above a pager with one child fragment per
 * category, plus a popup editor for picking which categories appear. On create it reads the saved
 * category JSON from the "userinfo" preferences. If the network is up, it fetches the full
 * category list from the server and merges it with the saved choice. The result is saved back and
 * handed to initcat, which builds the fragments, the tab strip and the listeners that keep the
 * tabs and pages in step. The editor moves channels between two grids with a flying snapshot
 * animation. Closing it saves the user's list and calls initcat again, and the shared isMove flag
 * blocks taps while a flight runs.
 */
package com.obmezo.qbz.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.obmezo.qbz.bbs.MyFragmentPagerAdapter;
import com.obmezo.qbz.column.DragAdapter;
import com.obmezo.qbz.column.DragGrid;
import com.obmezo.qbz.column.OtherAdapter;
import com.obmezo.qbz.column.OtherGridView;
import com.google.gson.Gson;
import com.obmezo.qbz.utils.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class Fragment_Home extends Fragment {

	/**
	 * Root inflated from fragment_ajax; findViewById looks up every view through it, so it must be
	 * inflated before that call.
	 */
	private View contextView;
	private LinearLayout rl_tab;
	
	private RelativeLayout lvlayout,refreshing,errorlayout;
	
    private RelativeLayout rl_nav;
    private SyncHorizontalScrollView mHsv;
    private RadioGroup rg_nav_content;
    private ImageView iv_nav_indicator;
	private ImageView iv_nav_left;
	private ImageView iv_nav_right;
	
	/**
	 * A quarter of the screen width, set in initView and applied to the indicator under the tabs.
	 */
	private int indicatorWidth;
	private LayoutInflater mInflater;
	
	private ArrayList<Fragment> mFragmentList;
	private ParentViewpager mViewPager;
	private MyFragmentPagerAdapter mAdapter;

	/**
	 * The category list in use, replaced on every parse; initNavigationHSV builds one tab per
	 * entry.
	 */
	private List<News_Cate_Model> Catelist = new ArrayList<News_Cate_Model>();
	private News_Cate_Model ncm;
	/**
	 * Left edge of the last checked tab, used as the start x of the next indicator slide; 0
	 * matches the first tab.
	 */
	private int currentIndicatorLeft = 0;
	private SharedPreferences preferences;

	private Gson gson = new Gson();

	private ImageView displayeditcolumn;

	private OtherAdapter otherAdapter;
	private OtherGridView otherGridView;
	private DragAdapter userAdapter;
	private DragGrid userGridView;
	private PopupWindow editWindow;

	/**
	 * JSON of the user's chosen categories. An empty string means nothing is saved, so a
	 * successful fetch falls back to the server's default choices. It is rewritten after each
	 * fetch and each editor close.
	 */
	private String usercatstr;
	/**
	 * Channels not yet chosen, shown in the lower editor grid; rebuilt each time the editor opens.
	 */
	private ArrayList<News_Cate_Model> otherChannelList = new ArrayList<News_Cate_Model>();
	private ArrayList<News_Cate_Model> userChannelList = new ArrayList<News_Cate_Model>();
	/**
	 * Set when a channel flight starts and cleared when it ends or fails; both grid click handlers
	 * return early while it is true.
	 */
	boolean isMove = false;

	private View editview;

	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept so the editor listener can inflate its layout later.
		this.inflater = inflater;
		contextView = inflater.inflate(R.layout.fragment_ajax, null);
        
		preferences = getActivity().getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		// Default "[]" means a first run parses to an empty list, and the check below then turns
		// usercatstr into "", which selects the server-default branch in onSuccess.
		usercatstr = preferences.getString("catstr", "[]");
		Catelist = JsonUtils_Fragment.parseJsonNewsCate(usercatstr);
		if (Catelist.size()==0) {
			usercatstr = "";
		}
		findViewById();
		
		loaddata();
		return contextView;
	}
	
	/**
	 * Also called by tapping the error layout, so it serves as the retry path. The tab strip and
	 * list stay hidden until the fetch succeeds.
	 */
	private void loaddata() {
		if (Util.isNetworkAvailable(getActivity())) {
			rl_tab.setVisibility(View.GONE);
			lvlayout.setVisibility(View.GONE);
			initviewpager();
		} else {
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
			showerrorlayout();
		}
	}
	
	/**
	 * Hides everything except the error layout, whose tap handler retries the load.
	 */
	private void showerrorlayout() {
		rl_tab.setVisibility(View.GONE);
		lvlayout.setVisibility(View.GONE);
		refreshing.setVisibility(View.GONE);
		errorlayout.setVisibility(View.VISIBLE);
	}

	private void findViewById() {
		rl_tab = (LinearLayout) contextView.findViewById(R.id.rl_tab);
		
		lvlayout = (RelativeLayout) contextView.findViewById(R.id.lvlayout);
        errorlayout = (RelativeLayout) contextView.findViewById(R.id.errorlayout);
        
        errorlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loaddata();
			}
		});
		rl_nav = (RelativeLayout) contextView.findViewById(R.id.rl_nav);
		mHsv = (SyncHorizontalScrollView) contextView.findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) contextView.findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) contextView.findViewById(R.id.iv_nav_indicator);
		iv_nav_left = (ImageView) contextView.findViewById(R.id.iv_nav_left);
		iv_nav_right = (ImageView) contextView.findViewById(R.id.iv_nav_right);
		refreshing = (RelativeLayout) contextView.findViewById(R.id.refreshing);
		mViewPager = (ParentViewpager) contextView.findViewById(R.id.vPager);
		mViewPager.setOffscreenPageLimit(0);
		
		// The right arrow of the tab strip opens the channel editor.
		iv_nav_right.setOnClickListener(editcolumnlistener);
		
	}
	
	
	/**
	 * Each tap inflates a fresh editor layout and popup and rebuilds both grid adapters from
	 * usercatstr and homeformstr.
	 */
	OnClickListener editcolumnlistener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			
			editview = Fragment_Home.this.inflater.inflate(R.layout.channel, null);
			editWindow = new PopupWindow(editview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
			editWindow.setAnimationStyle(R.style.PopupAnimationDown);
			editWindow.setFocusable(true);
			editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// A background drawable together with setOutsideTouchable lets the popup close on
			// touches outside it.
			editWindow.setBackgroundDrawable(new PaintDrawable());
			editWindow.setOutsideTouchable(true);
			editWindow.showAtLocation(editview, Gravity.NO_GRAVITY, 0,
					0);
			editWindow.update();
			displayeditcolumn = (ImageView) editview.findViewById(R.id.iv_title_return);
			displayeditcolumn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editWindow.dismiss();
				}
			});
			// Any close, by the back arrow or otherwise, serializes the user grid's current list,
			// saves it as "catstr" and rebuilds the tabs and pages from it.
			editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					usercatstr = gson.toJson(Fragment_Home.this.userAdapter.getChannnelLst());
					SharedPreferences.Editor e = preferences.edit();
					e.putString("catstr", usercatstr);
					e.commit();
					initcat(usercatstr);
				}
			});

			userGridView = (DragGrid) editview.findViewById(R.id.userGridView);
			otherGridView = (OtherGridView) editview.findViewById(R.id.otherGridView);

			userChannelList = JsonUtils_Fragment.parseJsonNewsCate(usercatstr);
			// homeformstr holds the full server list and is only set by a successful fetch in
			// initviewpager.
			otherChannelList = JsonUtils_Fragment.parseJsonNewsCate(MyConstants.Config.homeformstr);
			// Keeps every server channel whose catid is absent from the user's list. For example,
			// a full list 1,2,3,4 and a user list 1,3 leave 2,4 in the lower grid.
			ArrayList<News_Cate_Model> temp = new ArrayList<News_Cate_Model>();
			for (int i = 0; i < otherChannelList.size(); i++) {
				boolean b = false;
				for (int j = 0; j < userChannelList.size(); j++) {
					if (userChannelList.get(j).getCatid().equals(otherChannelList.get(i).getCatid())) {
						b = true;
					}
				}
				if (!b) {
					temp.add(otherChannelList.get(i));
				}
			}
			otherChannelList = temp;
			userAdapter = new DragAdapter(getActivity(), userChannelList);
			userGridView.setAdapter(userAdapter);
			otherAdapter = new OtherAdapter(getActivity(), otherChannelList);
			otherGridView.setAdapter(otherAdapter);
			userGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
					// isMove is true from a move's click until its flight animation ends (cleared
					// in onAnimationEnd, or when the move fails), so clicks meanwhile are dropped.
					if (isMove) {
						return;
					}

					// The first user channel is fixed and cannot be moved out.
					if(position==0){
						return;
					}
					
					// A bitmap copy of the tapped cell is what flies; the cell itself stays in the
					// grid until the flight ends.
					final ImageView moveImageView = getView(view);
					if (moveImageView != null) {
						TextView newTextView = (TextView) view.findViewById(R.id.item_text);
						final int[] startLocation = new int[2];
						newTextView.getLocationInWindow(startLocation);
						final News_Cate_Model channel = ((DragAdapter) parent.getAdapter()).getItem(position);
						// The channel is appended to the target grid but kept hidden, giving the
						// flight a landing cell; onAnimationEnd reveals it.
						otherAdapter.setVisible(false);
						otherAdapter.addItem(channel);
						isMove = true;
						// The 50 ms delay lets the grid lay out the appended cell before its
						// window position is read. If reading it throws, isMove is reset so taps
						// work again.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								try {
									int[] endLocation = new int[2];
									otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
									MoveAnim(moveImageView, startLocation, endLocation, channel, userGridView);
									// This only marks the source position; the actual removal
									// happens in MoveAnim when the flight ends.
									userAdapter.setRemove(position);
								} catch (Exception e) {
									isMove = false;
								}
							}
						}, 50L);
					}
				}
			});
			// The reverse move, from the lower grid into the user grid; unlike the user grid, any
			// position may be moved.
			otherGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
					if (isMove) {
						return;
					}
					final ImageView moveImageView = getView(view);
					if (moveImageView != null) {
						TextView newTextView = (TextView) view.findViewById(R.id.item_text);
						final int[] startLocation = new int[2];
						newTextView.getLocationInWindow(startLocation);
						final News_Cate_Model channel = ((OtherAdapter) parent.getAdapter()).getItem(position);
						userAdapter.setVisible(false);
						userAdapter.addItem(channel);
						isMove = true;
						new Handler().postDelayed(new Runnable() {
							public void run() {
								try {
									int[] endLocation = new int[2];
									userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
									MoveAnim(moveImageView, startLocation, endLocation, channel, otherGridView);
									otherAdapter.setRemove(position);
								} catch (Exception e) {
									isMove = false;
								}
							}
						}, 50L);
					}
				}
			});
		}
	};

	/**
	 * Shows the loading layout and requests the category list as GBK text, with 3 retries and a 5
	 * second timeout.
	 */
	private void initviewpager() {
		refreshing.setVisibility(View.VISIBLE);
		errorlayout.setVisibility(View.GONE);
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		fh.configCharset("gbk");
		fh.get(MyConstants.Config.baseurl +"appapi/catlist60.php", new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				// A non-empty parse is stored as homeformstr, which the editor later reads as the
				// full channel list.
				Catelist = JsonUtils_Fragment.parseJsonNewsCate(t.toString());
				if (Catelist.size()!=0) {
					MyConstants.Config.homeformstr = t.toString();
					// Default choice: the categories whose select field is "1".
					ArrayList<News_Cate_Model> temp = new ArrayList<News_Cate_Model>();
					for (int i = 0;i<Catelist.size();i++) {
						if (Catelist.get(i).getSelect().equals("1")) {
							temp.add(Catelist.get(i));
						}
					}
					// With a saved choice, the defaults are dropped. Each saved category is kept,
					// in saved order, only if its catid still exists on the server, and it takes
					// the server's current cname and ftype. For example, saved 5,9 against a
					// server list holding a renamed 9 and no 5 yields just 9 with its new name. If
					// a catid appears twice on the server, the last match wins.
					if (!usercatstr.equals("")) {
						ArrayList<News_Cate_Model> cattemp = JsonUtils_Fragment.parseJsonNewsCate(usercatstr);
						temp.clear();
						for (int i = 0;i<cattemp.size();i++) {
							boolean b = false;
							String tempcname = "";
							String tempftype = "";
							for (int j = 0;j<Catelist.size();j++) {
								if (Catelist.get(j).getCatid().equals(cattemp.get(i).getCatid())) {
									tempcname = Catelist.get(j).getCname();
									tempftype = Catelist.get(j).getFtype();
									b = true;
								}
							}
							if (b) {
								cattemp.get(i).setCname(tempcname);
								cattemp.get(i).setFtype(tempftype);
								temp.add(cattemp.get(i));
							}
						}
						usercatstr = gson.toJson(temp);
					} else {
						usercatstr = gson.toJson(temp);
					}
					refreshing.setVisibility(View.GONE);
					errorlayout.setVisibility(View.GONE);
					rl_tab.setVisibility(View.VISIBLE);
					lvlayout.setVisibility(View.VISIBLE);
					// The merged choice is saved at once, so dropped categories also vanish from
					// storage.
					SharedPreferences.Editor e = preferences.edit();
					e.putString("catstr", usercatstr);
					e.commit();
					initcat(usercatstr);
				} else {
					// An empty or unparsable reply is treated like a failure.
					showerrorlayout();
					Toast.makeText(getActivity(), "网络通讯异常", Toast.LENGTH_LONG).show();
				}
				
			}
			
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showerrorlayout();
				Toast.makeText(getActivity(), "网络通讯异常", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Builds the pages and tabs for catstr. It must run after findViewById, because it uses the
	 * pager, the tab group and the indicator.
	 */
	private void initcat(String catstr) {
		
		Catelist = new ArrayList<News_Cate_Model>();
		Catelist = JsonUtils_Fragment.parseJsonNewsCate(catstr);
		
		if (Catelist.size()!=0) {
			mFragmentList = new ArrayList<Fragment>();
			for (int i = 0; i < Catelist.size(); i++) {
				ncm = Catelist.get(i);
				// Records catid to cname in the shared catmap; Integer.parseInt throws
				// NumberFormatException on a non-numeric catid.
				MyConstants.Config.catmap.put(Integer.parseInt(ncm.getCatid()), ncm.getCname());
				
				// Only ftype "news" gets News_List; every other value, including an empty one,
				// gets Hd_List. Both receive the same four arguments.
				if (ncm.getFtype().equals("news")) {
					Fragment fragment = new News_List();
					Bundle args = new Bundle();
					args.putString("catid", ncm.getCatid());
					args.putString("cname", ncm.getCname());
					args.putString("model", ncm.getModel());
					args.putString("qianglou", ncm.getQianglou());
					fragment.setArguments(args);
					mFragmentList.add(fragment);
				} else {
					Fragment fragment = new Hd_List();
					Bundle args = new Bundle();
					args.putString("catid", ncm.getCatid());
					args.putString("cname", ncm.getCname());
					args.putString("model", ncm.getModel());
					args.putString("qianglou", ncm.getQianglou());
					fragment.setArguments(args);
					mFragmentList.add(fragment);
				}
			}
			// Builds the tab strip before the adapter, so the tabs exist when the page listener
			// first fires.
			initView();

			// The first call creates the adapter on the child fragment manager; later calls, after
			// an edit, swap in the new list and notify.
			if (mAdapter == null) {
				mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), mFragmentList);
				mViewPager.setAdapter(mAdapter);
			} else {
				mAdapter.setFragments(mFragmentList);
				mAdapter.notifyDataSetChanged();
			}
			// Restores the page index kept in home_vp_index.
			mViewPager.setCurrentItem(MyConstants.Config.home_vp_index);

			// Runs on every rebuild; both setters replace the previous listeners rather than
			// adding more.
			setListener();

			mHsv.smoothScrollTo(0, 0);
		} else {
			showerrorlayout();
			Toast.makeText(getActivity(), "网络通讯异常", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * initNavigationHSV depends on mInflater, so it must be obtained first.
	 */
	private void initView() {
		indicatorWidth = MyConstants.Config.s_width / 4;
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
		cursor_Params.width = indicatorWidth;
		iv_nav_indicator.setLayoutParams(cursor_Params);
        
		mHsv.setSomeParam(rl_nav, iv_nav_left, iv_nav_right, getActivity());
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initNavigationHSV();
		

	}
	

	/**
	 * Clears and refills the tab group, so it can be called again after the category list changes.
	 */
	private void initNavigationHSV() {
		rg_nav_content.removeAllViews();
		RadioGroup.LayoutParams rb_lp;
		if (MyConstants.Config.s_width<480){
			if (Catelist.size()<5) {
				rb_lp = new RadioGroup.LayoutParams((MyConstants.Config.s_width-iv_nav_right.getWidth())/Catelist.size(), RadioGroup.LayoutParams.MATCH_PARENT);
			} else {
				rb_lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
				rb_lp.setMargins(8, 0, 8, 0);
			}
		} else {
			if (Catelist.size()<7) {
				rb_lp = new RadioGroup.LayoutParams((MyConstants.Config.s_width-iv_nav_right.getWidth())/Catelist.size(), RadioGroup.LayoutParams.MATCH_PARENT);
			} else {
				rb_lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
				rb_lp.setMargins(8, 0, 8, 0);
			}
		}
		for (int i = 0; i < Catelist.size(); i++) {
			ncm = Catelist.get(i);
			RadioButton rb  = (RadioButton) mInflater.inflate(R.layout.tab_rb, null);
			// Each tab's id is its index, so the check listener can use checkedId both as a child
			// index and as a page number.
			rb.setId(i);
			rb.setText(ncm.getCname());
			if (i == 0) {
				rb.setChecked(true);
			}
			rg_nav_content.addView(rb);
		}
	}
	
	
	private void setListener() {

		// Swiping to a page clicks the matching tab, which checks it and runs the check listener
		// below. The child-count check skips positions with no tab.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
                    ((RadioButton) rg_nav_content.getChildAt(position)).performClick();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

		// Slides the indicator from the previous tab's left edge to the new one in 100 ms.
		// fillAfter keeps it there because the view itself never moves. It then shows the page
		// with the same index.
		rg_nav_content.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (rg_nav_content.getChildAt(checkedId) != null) {
					
					TranslateAnimation animation = new TranslateAnimation(
							currentIndicatorLeft,
							((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);

					iv_nav_indicator.startAnimation(animation);

					mViewPager.setCurrentItem(checkedId);

					// Stored so the next slide starts where this one ends.
					currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkedId))
									.getLeft();
					// From the third tab on, the strip scrolls so the selected tab sits where the
					// third tab does. For tabs 0 and 1 the target is negative, which the scroll
					// view treats as 0, or 0 itself when there is no third tab.
					mHsv.smoothScrollTo((checkedId > 1 ? ((RadioButton) rg_nav_content.getChildAt(checkedId))
											.getLeft() : 0)
											- (rg_nav_content.getChildCount() > 2 ? ((RadioButton) rg_nav_content.getChildAt(2))
													.getLeft() : 0), 0);

				}
			}
		});
	}


    /**
     * After the normal detach, sets the support Fragment's private mChildFragmentManager field to
     * null by reflection. A missing field or a blocked access is rethrown as a RuntimeException.
     */
    @Override  
    public void onDetach() {  
        super.onDetach();  
        try {  
            Field childFragmentManager = Fragment.class  
                    .getDeclaredField("mChildFragmentManager");  
            childFragmentManager.setAccessible(true);  
            childFragmentManager.set(this, null);  
      
        } catch (NoSuchFieldException e) {  
            throw new RuntimeException(e);  
        } catch (IllegalAccessException e) {  
            throw new RuntimeException(e);  
        }  
    } 

	   /**
	    * Flies a snapshot of the tapped cell from startLocation to endLocation on a full-window
	    * overlay. At the end it drops the overlay, shows the hidden target item and removes the
	    * marked source item.
	    */
	   private void MoveAnim(View moveView, int[] startLocation, int[] endLocation, News_Cate_Model moveChannel, final GridView clickGridView)
	    {
	      // The snapshot is added to a new full-size layer over the activity's window and
	      // translated in window coordinates from the tapped cell to the hidden landing cell over
	      // 300 ms.
	      int[] initLocation = new int[2];
	      moveView.getLocationInWindow(initLocation);
	      final ViewGroup moveViewGroup = getMoveViewGroup();
	      final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
	      TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
	      moveAnimation.setDuration(300L);
	      AnimationSet moveAnimationSet = new AnimationSet(true);
	      // The snapshot does not keep its end position; it is removed when the flight ends
	      // anyway.
	      moveAnimationSet.setFillAfter(false);
	      moveAnimationSet.addAnimation(moveAnimation);
	      mMoveView.startAnimation(moveAnimationSet);
	      moveAnimationSet.setAnimationListener(new Animation.AnimationListener()
	      {
	        public void onAnimationEnd(Animation animation)
	        {
	          moveViewGroup.removeView(mMoveView);
	          ((ViewGroup) moveViewGroup.getParent()).removeView(moveViewGroup);
	          // A DragGrid source means the move went from the user grid to the lower grid. The
	          // lower grid's hidden cell is revealed and the user grid's marked cell removed;
	          // otherwise the roles are reversed.
	          if ((clickGridView instanceof DragGrid))
	          {
	            otherAdapter.setVisible(true);
	            otherAdapter.notifyDataSetChanged();
	            userAdapter.remove();
	          }
	          else
	          {
	            userAdapter.setVisible(true);
	            userAdapter.notifyDataSetChanged();
	            otherAdapter.remove();
	          }
	          isMove = false;
	        }
	        @Override
	        public void onAnimationRepeat(Animation animation)
	        {

	        }
	        @Override
	        public void onAnimationStart(Animation animation)
	        {

	          isMove = true;
	        }
	      });
	    }
	    
		  /**
		   * Places the snapshot in the layer by turning its window location into left and top
		   * margins.
		   */
		  private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation)
		    {
		      int x = initLocation[0];
		      int y = initLocation[1];
		      viewGroup.addView(view);
		      LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		      mLayoutParams.leftMargin = x;
		      mLayoutParams.topMargin = y;
		      view.setLayoutParams(mLayoutParams);
		      return view;
		    }
		    /**
		     * The new layer is added to the window's decor view; onAnimationEnd removes both the
		     * layer and the snapshot.
		     */
		    private ViewGroup getMoveViewGroup()
		    {
		      ViewGroup moveViewGroup = (ViewGroup)getActivity().getWindow().getDecorView();
		      LinearLayout moveLinearLayout = new LinearLayout(getActivity());
		      moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		      moveViewGroup.addView(moveLinearLayout);
		      return moveLinearLayout;
		    }
		    
		    
		    /**
		     * The old drawing cache is destroyed first, so a stale image is not reused. The bitmap
		     * is copied, so it stays valid after the cache is turned off.
		     */
		    private ImageView getView(View view)
		    {
		      view.destroyDrawingCache();
		      view.setDrawingCacheEnabled(true);
		      Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		      view.setDrawingCacheEnabled(false);
		      ImageView iv = new ImageView(getActivity());
		      iv.setImageBitmap(cache);
		      return iv;
		    }  

	@Override  
    public void onResume() {  
    	super.onResume();
        // Page timing for Baidu mobstat begins on resume and ends in onPause, with an empty page
        // name in both.
        StatService.onPageStart(getActivity(), "");  
    }  

    @Override  
    public void onPause() {  
    	super.onPause(); 
        StatService.onPageEnd(getActivity(), "");  
    }


}
