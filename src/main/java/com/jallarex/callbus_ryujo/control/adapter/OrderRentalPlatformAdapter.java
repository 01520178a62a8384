/*
 * Fills a grid of rental-platform menu cells from two parallel arrays, with one title and one
 * image resource per cell.
 */
package com.jallarex.callbus_ryujo.control.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;

/**
 * 租车平台菜单格子：图标和标题
 */
public class OrderRentalPlatformAdapter extends BaseAdapter {

	private String[] titles;
	private int[] images;
	private Context context;

	public OrderRentalPlatformAdapter(String[] titles, int[] images, Context context) {
		this.titles = titles;
		this.images = images;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The titles array sets the count, so images needs at least as many entries for getView to
		// stay within its bounds.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_gridview_orderrentalplatform_item, null);
		}
		((ImageView) convertView.findViewById(R.id.orderGridview_MsgImg)).setImageResource(images[position]);
		((TextView) convertView.findViewById(R.id.orderGridview_MsgTv)).setText(titles[position]);
		return convertView;
	}
}
