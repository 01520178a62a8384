/*
 * Lists entries stored as maps, showing each map's "page" and "rows" values as text in the two
 * TextViews of a row. The TextViews are found once per inflated row and reused through a
 * ViewHolder kept in the view's tag.
 */
package com.jallarex.callbus_ryujo.control.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;

import java.util.List;
import java.util.Map;

public class OrderNumberAdapter extends BaseAdapter {

	//此集合存储的数据和list_item数据一一对应
	private List<Map<String, Object>> orderNumList;
	private Context context;

	public OrderNumberAdapter(List<Map<String, Object>> orderNumList, Context context) {
		this.orderNumList = orderNumList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return orderNumList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderNumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves and have no link to the map contents.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		//如果convertView为空，也就是缓存中没有子布局
		if (null == convertView)
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.layout_listview_ordernumber_item, null);
			viewHolder.tv_orderNumList_Money = (TextView) convertView.findViewById(R.id.orderNumList_Money);
			viewHolder.tv_orderNumList_MoneyView = (TextView) convertView.findViewById(R.id.orderNumList_MoneyView);
			
			//进行标签化（即为convertView添加标签）
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}	
		
		// toString needs both keys present with non-null values, or binding throws
		// NullPointerException. An Integer 20 under "rows" is shown as "20".
		viewHolder.tv_orderNumList_Money.setText(orderNumList.get(position).get("page").toString());
		viewHolder.tv_orderNumList_MoneyView.setText(orderNumList.get(position).get("rows").toString());
	
		return convertView;
	}

	class ViewHolder{
		TextView tv_orderNumList_Money;
		TextView tv_orderNumList_MoneyView;
	}
}
