/*
 * List adapter for map place-search results that shows each PoiItem's title and snippet. The
 * caller swaps in new results with upDateAdapter.
 */
package com.jallarex.callbus_ryujo.control.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.jallarex.callbus_ryujo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点搜索结果列表：名称和地址
 */
public class IntercitycarAddressSelectAdapter extends BaseAdapter {

	private Context context;
	private List<PoiItem> poiItems = new ArrayList<PoiItem>();

	public IntercitycarAddressSelectAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the caller's list itself and sends no change notice, so the list redraws only after
	 * the caller calls notifyDataSetChanged.
	 */
	public void upDateAdapter(List<PoiItem> poiItems) {
		this.poiItems = poiItems;
	}

	@Override
	public int getCount() {
		return poiItems.size();
	}

	@Override
	public Object getItem(int position) {
		return poiItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when no recycled view is offered; both texts are overwritten on
		// every call.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_listview_addressselect_item, null);
		}
		((TextView) convertView.findViewById(R.id.textView_title)).setText(poiItems.get(position).getTitle());
		((TextView) convertView.findViewById(R.id.textView_subtitle)).setText(poiItems.get(position).getSnippet());
		return convertView;
	}
}
