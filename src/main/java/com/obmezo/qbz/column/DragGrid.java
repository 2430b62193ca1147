/*
 * Long press on any cell but the first starts a drag. From then on onTouchEvent takes every event
 * itself instead of passing it to GridView. Each move over a different cell other than cell 0
 * calls DragAdapter.exchange, so the list is reordered live under the finger. Up or cancel clears
 * the drag state in both the grid and the adapter. The adapter must be a DragAdapter, since both
 * paths cast to it.
 */
package com.obmezo.qbz.column;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * “我的栏目”格子：长按一格后拖动，手指下的格子位置即为它的新位置，松手结束。
 * 第一个栏目不能拖动，其它栏目也不能移到第一位。全部行都显示（同 OtherGridView）。
 */
public class DragGrid extends OtherGridView {
	private int dragPosition = INVALID_POSITION;

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					return false;
				}
				dragPosition = position;
				// Stops the scrolling parent from taking the following vertical moves as a scroll
				// while the cell is dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
				((DragAdapter) getAdapter()).setDragPosition(position);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		DragAdapter adapter = (DragAdapter) getAdapter();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// pointToPosition returns INVALID_POSITION (-1) between cells or outside the grid, so
			// position > 0 skips that case and slot 0 alike.
			if (position > 0 && position != dragPosition) {
				adapter.exchange(dragPosition, position);
				dragPosition = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			adapter.setDragPosition(INVALID_POSITION);
			// GridView gets the up or cancel so it can finish the gesture it began with the down
			// event.
			super.onTouchEvent(ev);
			break;
		}
		return true;
	}
}
