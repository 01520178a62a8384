/*
 * Feeds an ExpandableListView of orders grouped under header titles. Each group row shows its
 * title in bold, and its children are the maps stored under that same title in the child HashMap.
 * Every child lookup goes through the header string, so each title in the header list must be a
 * key of the map, and two equal titles share one child list. Child rows read six texts from the
 * map keys "a" to "f" and show the price only for one status text.
 */
package com.jallarex.callbus_ryujo.control.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderManagementAdapter extends BaseExpandableListAdapter {


	 private Context _context;  
	    private List<String> _listDataHeader; // header titles  
	    
	   // child data keyed by header title  
	    private HashMap<String, List<Map<String,Object>>> _listDataChild;  
	  
	    public OrderManagementAdapter(Context context, List<String> listDataHeader, 
	    		HashMap<String, List<Map<String,Object>>> listChildData) {  
	        this._context = context;  
	        this._listDataHeader = listDataHeader;  
	        this._listDataChild = listChildData;
	    }  
	    
	    @Override
	    public Object getChild(int groupPosition, int childPosititon) {  
	    	// A header title with no entry in the map makes get return null, and this call then
	    	// throws NullPointerException.
	    	return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);  
	    }  
	  
	    @Override
	    public long getChildId(int groupPosition, int childPosition) {  
	        return childPosition;  
	    }  
	  
	    @Override
	    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	        // Recycled child views are reused without a holder, so the six TextViews are looked up
	        // again on every call.
	        if (convertView == null) {
	        	LayoutInflater infalInflater = (LayoutInflater) this._context  
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.layout_expandelistview_ordermanagement_child_item, null);
	        }  

	        TextView tv_orderItem_date = (TextView)convertView.findViewById(R.id.orderItem_date);
	        TextView tv_orderItem_time = (TextView)convertView.findViewById(R.id.orderItem_time);
	        TextView tv_orderItem_price = (TextView)convertView.findViewById(R.id.orderItem_price);
	        TextView tv_orderItem_site1 = (TextView)convertView.findViewById(R.id.orderItem_site1);
	        TextView tv_orderItem_site = (TextView)convertView.findViewById(R.id.orderItem_site);
	        TextView tv_orderItem_statu = (TextView)convertView.findViewById(R.id.orderItem_statu);

	        // Keys map to views by position: "a" is the date, "b" the time, "c" the price, "d" and
	        // "e" the two sites, and "f" the status. Each value is cast to String, so a non-String
	        // value throws ClassCastException.
	        String orderItem_date = (String)_listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition).get("a");
	        String orderItem_time = (String)_listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition).get("b");
	        String orderItem_price = (String)_listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition).get("c");
	        String orderItem_site1 = (String)_listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition).get("d");
	        String orderItem_site = (String)_listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition).get("e");
	        String orderItem_statu = (String)_listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition).get("f");
	        
	        tv_orderItem_date.setText(orderItem_date);
	        tv_orderItem_time.setText(orderItem_time);
	        tv_orderItem_price.setText(orderItem_price);
	        tv_orderItem_site1.setText(orderItem_site1);
	        tv_orderItem_site.setText(orderItem_site);
	        tv_orderItem_statu.setText(orderItem_statu);

			// The status text must be present, since equals is called on it. The price shows only
			// when the status equals "待付款". Both branches set visibility, so a recycled row that
			// hid the price shows it again when needed.
			if (!orderItem_statu.equals("待付款")){
				tv_orderItem_price.setVisibility(View.GONE);
			}else{
				tv_orderItem_price.setVisibility(View.VISIBLE);
			}

	        return convertView;  
	    }  
	  
	    @Override
	    public int getChildrenCount(int groupPosition) {  
	    	// This uses the same title-based lookup as getChild, so the header list and the map
	    	// must be kept in step whenever either changes.
	    	return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();  

	    }  
	  
	    @Override
	    public Object getGroup(int groupPosition) {  
	        return this._listDataHeader.get(groupPosition);  
	    }  
	  
	    @Override
	    public int getGroupCount() {  
	        return this._listDataHeader.size();  
	    }  
	  
	    @Override
	    public long getGroupId(int groupPosition) {  
	        return groupPosition;  
	    }  
	  
	    @Override
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	        String headerTitle = (String) getGroup(groupPosition);  
	        if (convertView == null) {  
	            LayoutInflater infalInflater = (LayoutInflater) this._context  
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = infalInflater.inflate(R.layout.layout_expandelistview_ordermanagement_group_item, null);
	        }  
	  
	        TextView lblListHeader = (TextView) convertView.findViewById(R.id.orderlist_underway);
	        // Bold is set on every bind, not only on inflation, so the header style also holds for
	        // a recycled view.
	        lblListHeader.setTypeface(null, Typeface.BOLD);  
	        lblListHeader.setText(headerTitle);  
	  
	        return convertView;  
	    }  
  
	    /**
	     * Ids are just positions, which change when the data moves, so they are reported as
	     * unstable.
	     */
	    @Override  
	    public boolean hasStableIds() {  
	        return false;  
	    }  
	  
	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {  
	        return true;  
	    }  

}
