/*
 * Makes the GridView as tall as all its rows, so it never scrolls inside its parent.
 */
package com.obmezo.qbz.column;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 全部行都显示出来的 GridView（放在弹窗的滚动区域里）。
 */
public class OtherGridView extends GridView {

	public OtherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
		// size that fits; AT_MOST with it lets GridView measure every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
