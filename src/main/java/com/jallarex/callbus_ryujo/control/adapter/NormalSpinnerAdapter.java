/*
 * Supplies cities to a spinner, with each row showing the city name and id. refreshData swaps in a
 * whole new list and redraws.
 */
package com.jallarex.callbus_ryujo.control.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.model.CityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市下拉列表，一行一个城市
 */
public class NormalSpinnerAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Empty until refreshData is called, so the spinner starts with no rows.
	 */
	private List<CityModel> cityList = new ArrayList<CityModel>();

	public NormalSpinnerAdapter(Context context) {
		this.context = context;
	}

	public void refreshData(List<CityModel> cityList) {
		// Stores the list reference as it is and notifies observers right away, so the spinner
		// redraws with the new cities.
		this.cityList = cityList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_spinner_city_item, null);
		}
		((TextView) convertView.findViewById(R.id.tvCityName)).setText(cityList.get(position).getName());
		((TextView) convertView.findViewById(R.id.tvCityCode)).setText(cityList.get(position).getId());
		return convertView;
	}
}
