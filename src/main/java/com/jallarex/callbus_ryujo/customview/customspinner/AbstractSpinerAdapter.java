/*
 * Base adapter for dropdown lists. It holds a list of items and a selected index, shows each
 * item's String.valueOf text in a one-text row, and highlights the selected row in light gray.
 * refreshData replaces both and redraws the list.
 */
package com.jallarex.callbus_ryujo.customview.customspinner;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;

/**
 * 下拉框列表适配器：每行显示一项的文字，选中项带底色
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	protected LayoutInflater mInflater;
	protected List<T> mObjects = new ArrayList<T>();
	/**
	 * Index of the highlighted row, with no range check, so an index outside 0..size-1 highlights
	 * nothing.
	 */
	protected int mSelectItem = 0;

	public AbstractSpinerAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void refreshData(List<T> objects, int selIndex) {
		// Keeps the caller's list itself, so later changes to that list show after the next
		// notify.
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is offered; the background is set on every call so a
		// recycled row does not keep an old highlight.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_listview_spinner_item, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		// String.valueOf shows a null item as the text "null" instead of throwing.
		textView.setText(String.valueOf(mObjects.get(pos)));
		convertView.setBackgroundColor(pos == mSelectItem ? Color.LTGRAY : Color.TRANSPARENT);
		return convertView;
	}
}
