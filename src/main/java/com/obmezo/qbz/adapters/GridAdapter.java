/*
 * Supplies a grid with 28 fixed app icons, one per cell, taken from a fixed array of drawable
 * resources. The cell count is the array length, getView indexes the array by position, and
 * recycled cells are reused through a holder kept in the view's tag.
 */
package com.obmezo.qbz.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obmezo.qbz.R;

public class GridAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Array order is grid order: position n shows element n.
	 */
	private Integer[] mThumbIds = {
			R.drawable.appicon_01,
			R.drawable.appicon_02,
			R.drawable.appicon_03,
			R.drawable.appicon_04,
			R.drawable.appicon_05,
			R.drawable.appicon_06,
			R.drawable.appicon_07,
			R.drawable.appicon_08,
			R.drawable.appicon_09,
			R.drawable.appicon_10,
			R.drawable.appicon_11,
			R.drawable.appicon_12,
			R.drawable.appicon_13,
			R.drawable.appicon_14,
			R.drawable.appicon_15,
			R.drawable.appicon_16,
			R.drawable.appicon_17,
			R.drawable.appicon_18,
			R.drawable.appicon_19,
			R.drawable.appicon_20,
			R.drawable.appicon_21,
			R.drawable.appicon_22,
			R.drawable.appicon_23,
			R.drawable.appicon_24,
			R.drawable.appicon_25,
			R.drawable.appicon_26,
			R.drawable.appicon_27,
			R.drawable.appicon_28,
	};

	public GridAdapter(Context c) {
		mContext = c;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mThumbIds.length;
	}

	public Object getItem(int position) {
		// No data object backs a cell and every item id is 0, so click handlers have to work from
		// the position.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder;
		// Inflates and looks up the image view only for new cells; a recycled cell reuses its
		// holder and only gets a new image.
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.t_apps_item, null);
			holder=new GridHolder();
			holder.appImage=(ImageView) convertView.findViewById(R.id.t_appsicon);
			convertView.setTag(holder);
		}else{
			holder=(GridHolder) convertView.getTag();
		}
		holder.appImage.setImageResource(mThumbIds[position]);
		return convertView;
	}

	private class GridHolder{
		ImageView appImage;
	}
}
