/*
 * Adds drag state on top of the other-channels adapter. DragGrid calls setDragPosition on long
 * press and on release, and calls exchange for each cell the finger crosses. Both change the list
 * passed to the constructor in place, and getChannnelLst hands back that same list so the new
 * order can be saved.
 */
package com.obmezo.qbz.column;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obmezo.qbz.fragments.News_Cate_Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑栏目弹窗里“我的栏目”的格子，可由 DragGrid 长按拖动排序；拖动中的一格半透明。
 */
public class DragAdapter extends OtherAdapter {
	private int dragPosition = -1;

	public DragAdapter(Context context, ArrayList<News_Cate_Model> channelList) {
		super(context, channelList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// The alpha is set on every call, not just for the dragged cell, because recycled views
		// would otherwise keep 0.5 from an earlier drag.
		v.setAlpha(position == dragPosition ? 0.5f : 1f);
		return v;
	}

	/** 当前的栏目顺序 */
	public List<News_Cate_Model> getChannnelLst() {
		return channelList;
	}

	/** 标记正在拖动的一格，-1 为无 */
	public void setDragPosition(int position) {
		dragPosition = position;
		notifyDataSetChanged();
	}

	/** 把 from 处的栏目移到 to 处 */
	public void exchange(int from, int to) {
		// Removing first shifts the later items down before inserting; for example [A,B,C,D] with
		// exchange(1,3) becomes [A,C,D] and then [A,C,D,B].
		channelList.add(to, channelList.remove(from));
		dragPosition = to;
		notifyDataSetChanged();
	}
}
