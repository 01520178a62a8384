/*
 * Builds the rows of an order's tracking timeline from TravelRecordModel records, each row showing
 * the record's content and date. The status icon's click opens an action chosen by the record's
 * status code: 1 places a phone call to the number in statusValue, 2 opens
 * CheckDriverPositionMapActivity with the order id and the caller's position, and 3 opens
 * OrderMessageActivity. Rows are inflated once per position and kept in the views and viewHolders
 * arrays for the adapter's whole life; they are not recycled through convertView.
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
import com.jallarex.callbus_ryujo.control.activity.map.CheckDriverPositionMapActivity;
import com.jallarex.callbus_ryujo.control.activity.order.OrderMessageActivity;
import com.jallarex.callbus_ryujo.model.TravelRecordModel;

import java.util.List;

/**
 * 订单跟踪 List 适配器
 *
 */
public class OrderIntercitycarDetailsAdapter extends BaseAdapter {
    public  static class ViewHolder{
        View viewSline;
        ImageView ivIcons;
        View viewEline;
        ImageView ivStatusIcon;
        TextView tvContent;
        TextView tvDate;
    }

    private Context context;
    private List<TravelRecordModel> list;
    /**
     * Indexed by list position and sized once in the constructor, with each slot holding the row
     * built for that position. The list must not grow after construction, or a higher position
     * falls outside the arrays.
     */
    private ViewHolder[]	viewHolders;
    private View[]          views;
    private Double myPositionLatPoint;
    private Double				myPositionLngPoint;
    private String				myPositionAddress;
    /**
     * Driver phone, filled on the first status-2 click and then reused for later clicks.
     */
    private String              drivePhone;
    private int             orderStatu;

    public OrderIntercitycarDetailsAdapter(Context context, List<TravelRecordModel> list, Double myPositionLatPoint,
                                           Double myPositionLngPoint, String myPositionAddress, int orderStatu) {
        this.context 	= context;
        this.list     	= list;
        this.myPositionLatPoint = myPositionLatPoint;
        this.myPositionLngPoint = myPositionLngPoint;
        this.myPositionAddress  = myPositionAddress;
        this.orderStatu = orderStatu;

        // The list is dereferenced here, so a null list throws at construction.
        viewHolders = new ViewHolder[list.size()];
        views = new View[list.size()];
    }

    @Override
    public int getCount() {
        return  list == null?0:list.size();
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
        // convertView is ignored. A row is inflated the first time its position is shown, and the
        // same View is returned for that position on every later call, so a row never shows
        // another position's data.
        if (views[position] == null){
            views[position] = LayoutInflater.from(context).inflate(R.layout.layout_listview_order_intercitycar_detail_item, null);

            viewHolders[position] = new ViewHolder();
            viewHolders[position].viewSline   = views[position].findViewById(R.id.viewSline);
            viewHolders[position].ivIcons     = (ImageView)views[position].findViewById(R.id.ivIcons);
            viewHolders[position].viewEline   = views[position].findViewById(R.id.viewEline);
            viewHolders[position].ivStatusIcon= (ImageView)views[position].findViewById(R.id.ivStatusIcon);
            viewHolders[position].tvContent   = (TextView)views[position].findViewById(R.id.tvContent);
            viewHolders[position].tvDate      = (TextView)views[position].findViewById(R.id.tvDate);
        }

        viewHolders[position].tvContent.setText(list.get(position).getContent());
        viewHolders[position].tvDate.setText(list.get(position).getCreateDate());

        viewHolders[position].ivIcons.setBackgroundResource(R.drawable.circle_icon);

        viewHolders[position].ivStatusIcon.setContentDescription(list.get(position).getStatusValue());
        // Only status 3 gets the message icon; for other statuses the icon is made INVISIBLE.
        // Because each row belongs to one position, that hidden state is never carried into
        // another record.
        if (list.get(position).getStatus() == 3){
            viewHolders[position].ivStatusIcon.setBackgroundResource(R.drawable.route_msg_icon);
            viewHolders[position].ivStatusIcon.setContentDescription(list.get(position).getStatusValue());
        }else{
            viewHolders[position].ivStatusIcon.setVisibility(View.INVISIBLE);
        }

        // The listener is replaced on every getView call and reads list.get(position) only when
        // clicked, so it acts on whatever record sits at that position at click time.
        viewHolders[position].ivStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (list.get(position).getStatus() == 1){
                    // 打电话
                    String phone = list.get(position).getStatusValue();
                    // ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE
                    // permission granted.
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                }else if(list.get(position).getStatus() == 2) {
                    // 跳到定位地图页面定位司机
                    if (drivePhone == null || drivePhone.isEmpty()){
                        // The loop does not stop at the first match, so the last status-1 record
                        // wins: for statuses [1 with "A", 2, 1 with "B"], drivePhone becomes "B".
                        // If no record has status 1, drivePhone stays null and is sent as a null
                        // extra.
                        for (int i=0;i<list.size();i++) {
                            if (list.get(i).getStatus() == 1) {
                                drivePhone = list.get(i).getStatusValue();
                            }
                        }
                    }
                    // statusValue must be a decimal number for status 2 and 3 records. new Long
                    // parses it, so "1024" becomes 1024L, and anything else throws
                    // NumberFormatException.
                    Long orderId = new Long(list.get(position).getStatusValue());
                    intent.putExtra("orderId",orderId);
                    intent.putExtra("myPositionLatPoint", myPositionLatPoint);
                    intent.putExtra("myPositionLngPoint", myPositionLngPoint);
                    intent.putExtra("myPositionAddress",myPositionAddress);
                    intent.putExtra("drivePhone",drivePhone);
                    intent.setClass(context, CheckDriverPositionMapActivity.class);
                    context.startActivity(intent);
                }else if(list.get(position).getStatus() == 3) {
                    // 跳到订单消息页面
                    Long orderId = new Long(list.get(position).getStatusValue());
                    intent.putExtra("orderId",orderId);
                    intent.setClass(context, OrderMessageActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        return views[position];
    }
}
