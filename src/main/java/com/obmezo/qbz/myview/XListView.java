/*
 * Touch handling drives both features. dispatchTouchEvent records where the finger went down. Each
 * move either grows the header by half the finger's travel while the first row is visible, or
 * notes an upward pull at the end of the list. Up or cancel decides the outcome: a header taller
 * than mThreshold starts a refresh and is held at that height, a shorter one collapses, and a
 * noted pull starts a load. onRefresh and onLoadMore are called on the UI thread. The list then
 * stays refreshing or loading until the caller calls stopRefresh or stopLoadMore.
 */
package com.obmezo.qbz.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmezo.qbz.R;

/**
 * 下拉刷新、上拉加载更多的ListView。头部在构造时加入，拉出的高度超过阈值松手即调用onRefresh；
 * 底部是一个TextView，只在setPullLoadEnable(true)后加入，滑到底再上拉或点击它调用onLoadMore。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;

	private View mHeaderContent;
	private TextView mHeaderHint, mHeaderTime;
	private TextView mFooter;
	private CharSequence mFooterText;
	/**
	 * 60dp in pixels; at density 2 that is 120px, the header height needed to trigger a refresh.
	 */
	private int mThreshold;

	/**
	 * mRefreshing blocks new pulls and a second onRefresh; mLoading likewise stops onLoadMore from
	 * firing again before stopLoadMore.
	 */
	private boolean mRefreshEnable = true, mRefreshing;
	private boolean mLoadEnable, mLoading, mFooterAdded, mPulledUp;
	/**
	 * -1 means no start point has been recorded yet.
	 */
	private float mLastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Added in the constructor, so the header is always in place before any adapter is set;
		// false keeps it from being selected.
		addHeaderView(header, null, false);
		// The header starts collapsed and only opens while it is pulled or refreshing.
		setHeaderHeight(0);
		mFooter = (TextView) inflater.inflate(R.layout.xlistview_footer, null);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
		// While refreshing, the header stays at threshold height until stopRefresh.
		if (!enable && !mRefreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		if (enable && !mFooterAdded) {
			// The footer is not selectable as a list item; taps reach it only through its own
			// click listener.
			addFooterView(mFooter, null, false);
			mFooterAdded = true;
		} else if (!enable && mFooterAdded) {
			removeFooterView(mFooter);
			mFooterAdded = false;
		}
	}

	public void setFooterText(String text) {
		mFooter.setText(text);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		// 界面没有换上自己的文字时，放回加载前的文字
		if ("正在加载...".contentEquals(mFooter.getText())) {
			// mFooterText is the text saved by startLoadMore.
			mFooter.setText(mFooterText);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 按下可能被子项消费而到不了onTouchEvent，在这里记下起点
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Raw screen Y is used because the growing header moves the list content, which would
			// distort view-relative deltas.
			mLastY = ev.getRawY();
			mPulledUp = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			// A move that arrives with no recorded start point only records one.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
				break;
			}
			// dy is positive when the finger moves down; for example, 50px down grows the header
			// by 25px in the branch below.
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderContent.getLayoutParams().height;
			// height > 0 lets the user push a partly opened header back up; with a closed header,
			// an upward move (dy < 0) falls to the load-more check instead.
			if (mRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				// 阻尼：手指移动的一半作为头部增长
				setHeaderHeight(Math.max(0, height + (int) (dy / 2)));
				// The hint flips as soon as the header passes the threshold, matching the check
				// made on release.
				mHeaderHint.setText(mHeaderContent.getLayoutParams().height > mThreshold ? "松开刷新" : "下拉刷新");
				// Keeps the list pinned to its top so the growing header stays in view.
				setSelection(0);
			} else if (mLoadEnable && dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				mPulledUp = true;
			}
			break;
		// Reached by up and cancel, and also by second-finger events, since getAction for those
		// carries the pointer index and never equals MOVE.
		default:
			mLastY = -1;
			if (!mRefreshing) {
				// For example, with a 120px threshold, releasing at 130px starts a refresh, while
				// releasing at 100px collapses the header.
				if (mRefreshEnable && mHeaderContent.getLayoutParams().height > mThreshold) {
					mRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					// The header is held at threshold height while refreshing, so the "正在刷新..."
					// hint stays visible.
					setHeaderHeight(mThreshold);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			// Loading starts only once the finger lifts, and at most once per gesture.
			if (mPulledUp) {
				mPulledUp = false;
				startLoadMore();
			}
			break;
		}
		// Always passed on to ListView so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Clicks on the footer during a load, or with loading disabled, do nothing.
		if (mLoadEnable && !mLoading) {
			mLoading = true;
			// Saved so stopLoadMore can put the old text back.
			mFooterText = mFooter.getText();
			mFooter.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height) {
		// The header content's layout params must be LinearLayout params, which depends on its
		// parent in xlistview_header.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}
}
