/*
 * Shows one TextView per channel name from a list it stores without copying, so the caller's list
 * and this adapter change together. Visibility is worked out again in every getView call because
 * cells are recycled. The move animation needs an order of calls: setVisible(false) before addItem
 * so the new last cell appears hidden, and setRemove before remove so the removed cell is hidden
 * until it is really deleted.
 */
package com.obmezo.qbz.column;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmezo.qbz.R;
import com.obmezo.qbz.fragments.News_Cate_Model;

import java.util.ArrayList;

/**
 * 编辑栏目弹窗里“其它栏目”的格子。移动动画期间：新加的最后一项先隐藏（setVisible(false)），
 * 被移走的一项先标记（setRemove）并隐藏，动画结束后 remove() 真正删去。
 */
public class OtherAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Protected so DragAdapter can reorder the same list.
	 */
	protected ArrayList<News_Cate_Model> channelList;
	private boolean isVisible = true;
	/**
	 * -1 means no cell is marked; remove() needs setRemove first, because list.remove(-1) would
	 * throw IndexOutOfBoundsException.
	 */
	private int remove_position = -1;

	public OtherAdapter(Context context, ArrayList<News_Cate_Model> channelList) {
		this.context = context;
		this.channelList = channelList;
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public News_Cate_Model getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.channel_item, parent, false);
		}
		TextView item_text = (TextView) convertView.findViewById(R.id.item_text);
		item_text.setText(getItem(position).getCname());
		// For example, with 5 items and isVisible false, position 4 is hidden; with
		// remove_position 2, position 2 is hidden as well.
		boolean hide = (!isVisible && position == channelList.size() - 1) || position == remove_position;
		convertView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	public void addItem(News_Cate_Model channel) {
		channelList.add(channel);
		notifyDataSetChanged();
	}

	public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	public void remove() {
		channelList.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
	}

	public void setVisible(boolean visible) {
		// No notifyDataSetChanged here, so the change shows on the next refresh of the grid.
		isVisible = visible;
	}
}
