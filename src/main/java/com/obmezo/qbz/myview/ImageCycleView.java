/*
 * Builds its layout in code: a FrameLayout holding a ViewPager, with a semi-transparent
 * single-line title strip at the bottom. setImageResources copies the URL and title lists,
 * installs a new CycleAdapter, jumps to the start page and starts the timer. A main-thread Handler
 * runs mCycle every CYCLE_DELAY milliseconds while the view is attached, and each run moves one
 * page forward. The page listener keeps the title in step with both swipes and automatic turns.
 * Images load through the Universal Image Loader singleton, which throws if it was not initialised
 * before the first page is created.
 */
package com.obmezo.qbz.myview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 轮播图：ViewPager翻页显示图片（Universal Image Loader加载），底部显示当前图片标题，每隔几秒自动翻到下一张。
 */
public class ImageCycleView extends LinearLayout {

	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);
	}

	/**
	 * 4000 ms, so the pages turn every 4 seconds.
	 */
	private static final long CYCLE_DELAY = 4000;

	private ViewPager mPager;
	private TextView mTitle;
	private ArrayList<String> mUrls = new ArrayList<String>();
	private ArrayList<String> mTitles = new ArrayList<String>();
	private ImageCycleViewListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mCycle = new Runnable() {
		@Override
		public void run() {
			if (mUrls.size() > 1) {
				// Wraps after the last page; for example, with 3 images and page 2 showing,
				// (2+1)%3 = 0 scrolls back to the first page.
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mUrls.size(), true);
			}
			// Reposting keeps the loop going until startCycle or onDetachedFromWindow removes the
			// callback.
			mHandler.postDelayed(this, CYCLE_DELAY);
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		FrameLayout frame = new FrameLayout(context);
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPager = new ViewPager(context);
		frame.addView(mPager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		// ARGB colour: black with alpha 0x88, roughly half transparent.
		mTitle.setBackgroundColor(0x88000000);
		mTitle.setSingleLine(true);
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		mTitle.setPadding(pad * 2, pad, pad * 2, pad);
		frame.addView(mTitle, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
	}

	/** x：起始显示的序号 */
	public void setImageResources(ArrayList<String> imageUrls, ArrayList<String> titles,
			ImageCycleViewListener l, int x) {
		// Copies the lists so later changes to the caller's lists cannot change getCount behind
		// the ViewPager's back, which ViewPager rejects with an exception.
		mUrls = new ArrayList<String>(imageUrls);
		mTitles = new ArrayList<String>(titles);
		mListener = l;
		mPager.setAdapter(new CycleAdapter());
		// ViewPager clamps an out-of-range x to the valid pages, which is why the title is read
		// from getCurrentItem rather than from x.
		mPager.setCurrentItem(x);
		showTitle(mPager.getCurrentItem());
		startCycle();
	}

	private void showTitle(int position) {
		// A title list shorter than the URL list shows an empty strip for the extra pages.
		mTitle.setText(position < mTitles.size() ? mTitles.get(position) : "");
	}

	private void startCycle() {
		// Removing first means repeated calls (attach plus setImageResources) never run two loops
		// at double speed; one image or none posts nothing.
		mHandler.removeCallbacks(mCycle);
		if (mUrls.size() > 1) {
			mHandler.postDelayed(mCycle, CYCLE_DELAY);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detaching removed the callback, so reattaching has to start the loop again.
		startCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mCycle);
		super.onDetachedFromWindow();
	}

	private class CycleAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so a plain identity
			// check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// position is the adapter position captured when the page was created.
						mListener.onImageClick(position, v);
					}
				}
			});
			container.addView(iv);
			ImageLoader.getInstance().displayImage(mUrls.get(position), iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Called when a page falls outside ViewPager's offscreen limit; its ImageView is
			// dropped and a new one is made if the page comes back.
			container.removeView((View) object);
		}
	}
}
