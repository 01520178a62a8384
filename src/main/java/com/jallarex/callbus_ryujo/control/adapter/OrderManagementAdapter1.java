/*
 * Shows one row per OrderListModel with its date, real price, start and end addresses and status
 * name, and styles each row from the order's status and type codes. The price shows only for
 * status 4, the end-address row is hidden for order type 1, and statuses 7 and 8 draw all texts in
 * the gray color with the address_return_icon_p arrow. Views are found once per inflated row and
 * kept in a ViewHolder tag.
 */
package com.jallarex.callbus_ryujo.control.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.model.OrderListModel;

import java.util.List;

public class OrderManagementAdapter1 extends BaseAdapter {

	private List<OrderListModel> orderList;
	private Context context;

	public OrderManagementAdapter1(List<OrderListModel> orderList, Context context) {
		this.orderList = orderList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflation and lookups happen only when the ListView gives no recycled view. Otherwise
		// the ViewHolder saved in the tag is reused, which relies on every row from this adapter
		// carrying one.
		ViewHolder viewHolder;
		//如果convertView为空，也就是缓存中没有子布局
		if (null == convertView)
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.layout_listview_ordermanagement_item, null);
			viewHolder.tv_orderItem_date = (TextView) convertView.findViewById(R.id.orderItem_date);
			viewHolder.tv_orderItem_price = (TextView) convertView.findViewById(R.id.orderItem_price);
			viewHolder.tv_orderItem_site1 = (TextView) convertView.findViewById(R.id.orderItem_site1);
			viewHolder.llEndSite = (LinearLayout) convertView.findViewById(R.id.llEndSite);
			viewHolder.tv_orderItem_site = (TextView) convertView.findViewById(R.id.orderItem_site);
			viewHolder.tv_orderItem_statu = (TextView) convertView.findViewById(R.id.orderItem_statu);
			viewHolder.ivArrowRight = (ImageView)convertView.findViewById(R.id.ivArrowRight);
		
			//进行标签化（即为convertView添加标签）
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}	
		
		viewHolder.tv_orderItem_date.setText(orderList.get(position).getOrderDate());
		// Appending an empty string passes the price as text. An int given to setText directly
		// would be read as a string resource id.
		viewHolder.tv_orderItem_price.setText( orderList.get(position).getRealPrice() + "");
		viewHolder.tv_orderItem_site1.setText(orderList.get(position).getStartAddress());
		viewHolder.tv_orderItem_site.setText(orderList.get(position).getEndAddress());
		viewHolder.tv_orderItem_statu.setText(orderList.get(position).getStatesName());

		// Each style rule below sets both outcomes, because a recycled row keeps whatever
		// visibility, color and icon it had for its previous order.
		if (orderList.get(position).getStatus() == 4){
			viewHolder.tv_orderItem_price.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tv_orderItem_price.setVisibility(View.GONE);
		}
		if (orderList.get(position).getOrderType() == 1){
			viewHolder.llEndSite.setVisibility(View.GONE);
		}else{
			viewHolder.llEndSite.setVisibility(View.VISIBLE);
		}
		// Statuses 7 and 8 share the gray styling. Every other status, including 4, uses the
		// normal text color and the address_return_icon_n arrow.
		if (orderList.get(position).getStatus() == 7 || orderList.get(position).getStatus() == 8){
			viewHolder.tv_orderItem_date.setTextColor(context.getResources().getColor(R.color.common_text_gray_color));
			viewHolder.tv_orderItem_price.setTextColor(context.getResources().getColor(R.color.common_text_gray_color));
			viewHolder.tv_orderItem_site1.setTextColor(context.getResources().getColor(R.color.common_text_gray_color));
			viewHolder.tv_orderItem_site.setTextColor(context.getResources().getColor(R.color.common_text_gray_color));
			viewHolder.tv_orderItem_statu.setTextColor(context.getResources().getColor(R.color.common_text_gray_color));
			viewHolder.ivArrowRight.setBackgroundResource(R.drawable.address_return_icon_p);
		}else{
			viewHolder.tv_orderItem_date.setTextColor(context.getResources().getColor(R.color.common_text_color));
			viewHolder.tv_orderItem_price.setTextColor(context.getResources().getColor(R.color.common_text_color));
			viewHolder.tv_orderItem_site1.setTextColor(context.getResources().getColor(R.color.common_text_color));
			viewHolder.tv_orderItem_site.setTextColor(context.getResources().getColor(R.color.common_text_color));
			viewHolder.tv_orderItem_statu.setTextColor(context.getResources().getColor(R.color.common_text_color));
			viewHolder.ivArrowRight.setBackgroundResource(R.drawable.address_return_icon_n);
		}	
		return convertView;
	}

	class ViewHolder{
		TextView tv_orderItem_date;
		TextView tv_orderItem_price;
		TextView tv_orderItem_site1;
		LinearLayout llEndSite;
		TextView tv_orderItem_site;
		TextView tv_orderItem_statu;
		ImageView ivArrowRight;
	}
}
