/*
 * Lists complaint options with one radio button each and keeps the choice in states, keyed by the
 * position as a string. A tap sets every known entry to false, records the tapped row and calls
 * notifyDataSetChanged. Each rebind then checks only the radio whose entry is true, so at most one
 * option is shown selected. Rows are recycled through convertView and the holder stored as its
 * tag.
 */
package com.jallarex.callbus_ryujo.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.model.OrderComplainOptionModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderComplainOptionAdapter extends BaseAdapter {

	private Context context;
	private List<OrderComplainOptionModel> complainOptionList = new ArrayList<OrderComplainOptionModel>();
	/**
	 * Package access. Keys are String.valueOf(position), and a missing key means not selected.
	 */
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	public OrderComplainOptionAdapter(Context context, List<OrderComplainOptionModel> list) {
		this.context = context;
		this.complainOptionList = list;
	}

	@Override
	public int getCount() {
		return complainOptionList.size();
	}

	@Override
	public Object getItem(int position) {
		return complainOptionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_listview_ordercomplainoption_item, null);

			holder = new ViewHolder();
			holder.tvComplainOptionName = (TextView) convertView.findViewById(R.id.tvComplainOptionName);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Found on each bind, not at inflation, and stored in the holder for the listener and
		// setChecked below.
		final RadioButton radio = (RadioButton) convertView.findViewById(R.id.rgComplain);
		holder.rgComplain = radio;

		holder.tvComplainOptionName.setText(complainOptionList.get(position).getName());

		// Set on every bind so a recycled row's radio reports its current position.
		holder.rgComplain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {// 重置，确保最多只有一项被选中
				for (String key : states.keySet()) {
					states.put(key, false);
				}
				// The tapped RadioButton stays checked after the tap, so this usually stores true.
				states.put(String.valueOf(position), radio.isChecked());
				OrderComplainOptionAdapter.this.notifyDataSetChanged();
			}

		});

		boolean res = false;
		// A null entry is stored as false, so later taps also clear rows that were only displayed.
		if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
			res = false;
			states.put(String.valueOf(position), false);
		} else
			res = true;

		holder.rgComplain.setChecked(res);

		return convertView;
	}

	private class ViewHolder {
		private TextView tvComplainOptionName;
		private RadioButton rgComplain;
	}
}
