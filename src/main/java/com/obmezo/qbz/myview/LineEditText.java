/*
 * Draws a gray two-pixel line across the bottom of the visible box, over the normal EditText
 * drawing.
 */
package com.obmezo.qbz.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/** 文字下方画一条线的输入框。 */
public class LineEditText extends EditText {

	private final Paint mPaint = new Paint();

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Canvas coordinates include the scroll offset, so adding it keeps the line at the visible
		// bottom while the text scrolls.
		float y = getScrollY() + getHeight() - 2;
		canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, mPaint);
	}
}
