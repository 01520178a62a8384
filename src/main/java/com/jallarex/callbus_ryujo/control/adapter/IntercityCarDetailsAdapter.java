/*
 * Binds a list of TravelRecordModel trip records to ListView rows, each with content text, a date,
 * a timeline dot and a status icon. Each position's row is inflated once and kept in the views and
 * viewHolders arrays, so getView ignores convertView and returns the same View for a position
 * every time. updateListView swaps in new records and the caller's position, then refreshes. The
 * status code of a record (1, 2 or 3) picks its icon and what a tap does: dial the status value,
 * open the driver map screen with the stored position and driver phone, or open the order message
 * screen.
 */
package com.jallarex.callbus_ryujo.control.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.map.CheckDriverPositionMapActivity2;
import com.jallarex.callbus_ryujo.control.activity.order.OrderMessageActivity;
import com.jallarex.callbus_ryujo.model.TravelRecordModel;

import java.util.Arrays;
import java.util.List;

/**
 * 订单流程信息 ListView控件适配器
 * 
 * @ClassName: IntercityCarDetailsAdapter
 * 
 */
public class IntercityCarDetailsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Indexed by list position; an entry stays null until getView first builds that row.
	 */
	private ViewHolder[] viewHolders;
	private View[] views;
	private List<TravelRecordModel> list;	
	/**
	 * Starts null and is filled on the first map tap from a status-1 record; it then stays set for
	 * later map taps, even after the list is replaced.
	 */
	private String drivePhone;
	/**
	 * These three stay null until updateListView sets them, and are only read when a status-2 icon
	 * is tapped.
	 */
	private Double myPositionLatPoint;
	private Double myPositionLngPoint;
	private String myPositionAddress;
	/**
	 * Each row's view and holder are cached per position in arrays sized from this first list;
	 * updateListView makes them longer for a longer list.
	 */
	public IntercityCarDetailsAdapter(Context context, List<TravelRecordModel> list) {
		this.context = context;
		this.list = list;
		this.viewHolders = new ViewHolder[list.size()];
		this.views = new View[list.size()];
	}
	/**
	 * 修改Adapter模型数据并执行刷新界面显示
	 * 
	 * @param list
	 *            修改的数据源
	 */
	public void updateListView(List<TravelRecordModel> list,Double myPositionLatPoint,Double myPositionLngPoint,String myPositionAddress) {
		// Only the list and position fields change here; the cached row views and holders stay in
		// place, and the arrays grow to a longer list.
		if (list != null && list.size() > views.length) {
			this.viewHolders = Arrays.copyOf(viewHolders, list.size());
			this.views = Arrays.copyOf(views, list.size());
		}
		this.list = list;
		this.myPositionLatPoint = myPositionLatPoint;
		this.myPositionLngPoint = myPositionLngPoint;
		this.myPositionAddress = myPositionAddress;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A position reuses its cached row whatever convertView is, so the arrays must be at least
		// as long as getCount(); the constructor and updateListView keep them so.
		if (views[position] == null) {
			views[position] = LayoutInflater.from(context).inflate(R.layout.layout_listview_intercitycar_detail_item, null);
			viewHolders[position] = new ViewHolder();
			viewHolders[position].viewSline = views[position].findViewById(R.id.viewSline);
			viewHolders[position].ivIcons = (ImageView) views[position].findViewById(R.id.ivIcons);
			viewHolders[position].viewEline = views[position].findViewById(R.id.viewEline);
			viewHolders[position].ivStatusIcon = (ImageView) views[position].findViewById(R.id.ivStatusIcon);
			viewHolders[position].tvContent = (TextView) views[position].findViewById(R.id.tvContent);
			viewHolders[position].tvDate = (TextView) views[position].findViewById(R.id.tvDate);
		} 
		// Text, colours and icons are set again on every call, so a cached row shows the record
		// now at its position, not the one it was built for.
		viewHolders[position].tvContent.setText(list.get(position).getContent());
		viewHolders[position].tvDate.setText(list.get(position).getCreateDate());
		
		//内容显示
		viewHolders[position].ivIcons.setBackgroundResource(R.drawable.circle_icon);
		viewHolders[position].ivStatusIcon.setContentDescription(list.get(position).getStatusValue());
		// Both branches give position 0 the green dot and green text. Every other row gets the
		// plain dot and the sub-text colour, which also resets a cached row that was green before.
		if(list.size() == 1){
			viewHolders[position].ivIcons.setBackgroundResource(R.drawable.circle_green_icon);
			viewHolders[position].tvContent.setTextColor(context.getResources().getColor(R.color.green_color));
			viewHolders[position].tvDate.setTextColor(context.getResources().getColor(R.color.green_color));
		}else{
			if(position == 0){
				viewHolders[position].ivIcons.setBackgroundResource(R.drawable.circle_green_icon);
				viewHolders[position].tvContent.setTextColor(context.getResources().getColor(R.color.green_color));
				viewHolders[position].tvDate.setTextColor(context.getResources().getColor(R.color.green_color));
			}else{
				viewHolders[position].ivIcons.setBackgroundResource(R.drawable.circle_icon);
				viewHolders[position].tvContent.setTextColor(context.getResources().getColor(R.color.common_text_sub_color));
				viewHolders[position].tvDate.setTextColor(context.getResources().getColor(R.color.common_text_sub_color));
			}
		}
		
		//状态，1：司机电话，2：查看地图，3：查看消息
		viewHolders[position].ivStatusIcon.setVisibility(View.VISIBLE);
		if(list.get(position).getStatus() == 1){
			viewHolders[position].ivStatusIcon.setBackgroundResource(R.drawable.call_phone_icon_n);
			viewHolders[position].ivStatusIcon.setContentDescription(list.get(position).getStatusValue());
		}
		else if(list.get(position).getStatus() == 2){
			viewHolders[position].ivStatusIcon.setBackgroundResource(R.drawable.route_click_map_icon_n);
			viewHolders[position].ivStatusIcon.setContentDescription(list.get(position).getStatusValue());
		}
		else if(list.get(position).getStatus() == 3){
			viewHolders[position].ivStatusIcon.setBackgroundResource(R.drawable.route_msg_icon);
			viewHolders[position].ivStatusIcon.setContentDescription(list.get(position).getStatusValue());
		}else{
			viewHolders[position].ivStatusIcon.setVisibility(View.INVISIBLE);
		}
		// The listener reads list.get(position) when tapped, so it acts on whatever list is
		// current at that moment.
		viewHolders[position].ivStatusIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if(list.get(position).getStatus() == 1){
					// ACTION_CALL places the call at once instead of opening the dialer, and
					// Android requires the CALL_PHONE permission for it.
					Intent phoneIntent = new Intent(Intent.ACTION_CALL);
					Uri data = Uri.parse("tel:" + list.get(position).getStatusValue());
					phoneIntent.setData(data);
					context.startActivity(phoneIntent);
				}
				else if(list.get(position).getStatus() == 2){
					// The driver phone is the status value of a status-1 record. With several such
					// records the loop keeps the last one, e.g. records at positions 1 and 4 give
					// the value at 4.
					if(drivePhone == null || drivePhone.isEmpty()){
						for(int i = 0;i<list.size();i++){
							if(list.get(i).getStatus() == 1){
								drivePhone = list.get(i).getStatusValue();
							}
						}
					}
					// In this branch the status value is the order id, sent as a String.
					intent.putExtra("orderId", list.get(position).getStatusValue());
					intent.putExtra("myPositionLatPoint", myPositionLatPoint);
					intent.putExtra("myPositionLngPoint", myPositionLngPoint);
					intent.putExtra("myPositionAddress", myPositionAddress);
					intent.putExtra("drivePhone", drivePhone);
					intent.setClass(context, CheckDriverPositionMapActivity2.class);
					context.startActivity(intent);
				}
				else if(list.get(position).getStatus() == 3){
					// Long.valueOf throws NumberFormatException if the value is not numeric.
					// The map branch passes the same field on as a String.
					Long orderId =  Long.valueOf(list.get(position).getStatusValue());
					intent.putExtra("orderId",orderId);
					intent.setClass(context, OrderMessageActivity.class);
					context.startActivity(intent);
				}
			}
		});
		
		return views[position];
	}

	public static class ViewHolder {
		View viewSline;
		ImageView ivIcons;
		View viewEline;
		ImageView ivStatusIcon;
		TextView tvContent;
		TextView tvDate;
	}
}
