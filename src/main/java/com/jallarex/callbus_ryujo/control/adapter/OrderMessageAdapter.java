/*
 * Lists order message entries stored as maps, showing each map's "ordernum" and "orderMon" values
 * as text in two TextViews. The views are held in a tag-stored ViewHolder and reused across
 * recycled rows.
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

public class OrderMessageAdapter extends BaseAdapter {

	//此集合存储的数据和list_item数据一一对应
	private List<Map<String, Object>> orderMsgList;
	private Context context;

	public OrderMessageAdapter(List<Map<String, Object>> orderMsgList, Context context) {
		this.orderMsgList = orderMsgList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return orderMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A row is inflated and its TextViews found only when no recycled view is given; otherwise
		// the holder comes back from the tag.
		ViewHolder viewHolder;
		//如果convertView为空，也就是缓存中没有子布局
		if (null == convertView)
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.layout_listview_ordermessage_item, null);
			viewHolder.tv_orderMsgList_Money = (TextView) convertView.findViewById(R.id.orderMsgList_Money);
			viewHolder.tv_orderMsgList_MoneyView = (TextView) convertView.findViewById(R.id.orderMsgList_MoneyView);
			
			//进行标签化（即为convertView添加标签）
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}	
		
		// toString is called on both values, so each map must hold non-null "ordernum" and
		// "orderMon" entries, or binding throws NullPointerException. A number such as 3 is shown
		// as "3".
		viewHolder.tv_orderMsgList_Money.setText(orderMsgList.get(position).get("ordernum").toString());
		viewHolder.tv_orderMsgList_MoneyView.setText(orderMsgList.get(position).get("orderMon").toString());
	
		return convertView;
	}

	class ViewHolder{
		TextView tv_orderMsgList_Money;
		TextView tv_orderMsgList_MoneyView;
	}
}
