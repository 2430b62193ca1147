/*
 * Adds no behaviour to ViewPager, and only has the two-argument constructor, so it can be made
 * from layout XML.
 */
package com.obmezo.qbz.fragments;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页的栏目 ViewPager（外层），子页里的轮播图由 ViewPager 自身的 canScroll 让先滑动。
 */
public class ParentViewpager extends ViewPager {

	public ParentViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
