/*
 * Ties the left arrow's visibility to the horizontal scroll offset. setSomeParam stores the arrow
 * and sets it at once for the current offset, and each later scroll checks it again.
 */
package com.obmezo.qbz.fragments;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 栏目标签条：左边还有标签时显示左箭头。右箭头同时是编辑栏目的按钮，所以一直显示。
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
	private ImageView leftImage;

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSomeParam(View view, ImageView leftImage, ImageView rightImage, Activity context) {
		this.leftImage = leftImage;
		showArrows(getScrollX());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Before setSomeParam there is no arrow, so scrolls are ignored.
		if (leftImage != null) {
			showArrows(l);
		}
	}

	private void showArrows(int l) {
		// Offset 0 is the leftmost position, so the arrow is GONE; any positive offset shows it.
		leftImage.setVisibility(l > 0 ? View.VISIBLE : View.GONE);
	}
}
