/*
 * The constructor styles the badge (white 11sp text, red rounded background, 4dp side padding,
 * hidden) and then moves target into a new FrameLayout. That container takes target's place and
 * layout params in its parent, holds target at full size, and has the badge drawn on top. mParams
 * is the badge's only LayoutParams object, so setBadgePosition and setBadgeMargin edit it and
 * apply it again. target must already be a child of a ViewGroup.
 */
package com.obmezo.qbz.myview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：把目标View包进一个FrameLayout（放在目标原来的位置），角标叠在上面。show()之前不显示。
 */
public class BadgeView extends TextView {

	private final FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	private final GradientDrawable mBackground = new GradientDrawable();

	public BadgeView(Context context, View target) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (4 * density);
		setPadding(pad, 0, pad, 0);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		mBackground.setCornerRadius(8 * density);
		mBackground.setColor(Color.RED);
		setBackground(mBackground);
		setVisibility(View.GONE);
		// This runs before the badge is added, so mParams already carries the top-right gravity
		// when addView uses it below.
		setBadgePosition(2);

		// A target without a parent gives null here, and the indexOfChild call then throws.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// Reusing target's index and layout params puts the container exactly where target was.
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, mParams);
	}

	/** 2 右上角，4 右下角 */
	public void setBadgePosition(int position) {
		// 2 gives RIGHT|TOP and 4 gives RIGHT|BOTTOM; any other value also gives top-right.
		mParams.gravity = Gravity.RIGHT | (position == 4 ? Gravity.BOTTOM : Gravity.TOP);
		setLayoutParams(mParams);
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		mParams.setMargins(horizontal, vertical, horizontal, vertical);
		setLayoutParams(mParams);
	}

	public void setBadgeBackgroundColor(int color) {
		mBackground.setColor(color);
		// Redraws the view so the new background colour shows.
		invalidate();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
