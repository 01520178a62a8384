/*
 * Shows a list of billing lines, one row per BillingDetailModel, each row giving the line's name
 * and its charge. The list is held by reference, so the rows reflect its contents at the moment
 * the ListView next asks for them.
 */
package com.jallarex.callbus_ryujo.control.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.model.BillingDetailModel;

import java.util.List;

public class OrderIntercityCarPayAdapter extends BaseAdapter {

    private List<BillingDetailModel> orderCostDetailsList;
    private Context context;

    public OrderIntercityCarPayAdapter(List<BillingDetailModel> orderCostDetailsList, Context context) {
        this.orderCostDetailsList = orderCostDetailsList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return orderCostDetailsList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderCostDetailsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the ListView has no recycled view to hand back. Its two
        // TextViews are found once and kept in a ViewHolder stored as the view's tag, so recycled
        // rows skip findViewById.
        ViewHolder viewHolder;
        //如果convertView为空，也就是缓存中没有子布局
        if (null == convertView)
        {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_listview_orderintercitycarpay_item, null);
            viewHolder.tvCostName = (TextView) convertView.findViewById(R.id.tvCostName);
            viewHolder.tvCostPrice = (TextView) convertView.findViewById(R.id.tvCostPrice);

            //进行标签化（即为convertView添加标签）
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvCostName.setText(orderCostDetailsList.get(position).getName());
        // Concatenating with an empty string turns getCharge's value into text. A bare int handed
        // to setText would instead be taken as a string resource id.
        viewHolder.tvCostPrice.setText(orderCostDetailsList.get(position).getCharge() + "");

        return convertView;
    }

    class ViewHolder{
        TextView tvCostName;
        TextView tvCostPrice;
    }
}
