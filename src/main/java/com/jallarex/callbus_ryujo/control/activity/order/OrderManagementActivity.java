/*
 * Builds an order-management screen from five hard-coded sample orders, each stored as a map under
 * the keys "a" to "g". prepareListData splits these orders by their "g" value into two groups,
 * binds the groups to an ExpandableListView through OrderManagementAdapter, and expands every
 * group. onCreate has to fill list and look up the list view before prepareListData runs, and
 * setListener comes last because it attaches handlers to views that must already exist. When a
 * child row is tapped, its "f" status value decides which activity opens.
 */
package com.jallarex.callbus_ryujo.control.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.adapter.OrderManagementAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：订单管理
 *
 */
public class OrderManagementActivity extends Activity {

	private Button orderMent_btn;
	private ExpandableListView orderManagementListView;
	private OrderManagementAdapter orderManagementAdapter;
	/**
	 * Raw order rows. prepareListData calls equals on each row's "g" value, so every map must
	 * contain a non-null "g".
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<String> listDataHeader;
	/**
	 * Maps each header string to its child rows. onChildClick finds a row through
	 * listDataHeader.get(groupPosition), so the keys must match the header strings exactly.
	 */
	private HashMap<String, List<Map<String, Object>>> listDataChild;
	private TextView title;
	/**
	 * Set only to 0 in this class. It is passed as the "flag" extra when a row whose status is 待评价
	 * opens PayAppraiseActivity.
	 */
	private int flag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_management);

		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.order_number2));
		orderMent_btn = (Button) findViewById(R.id.btn_back);
		
		 flag = 0;
		getOrderManagementData();

		// Rows i = 0 and 1 get "g" = 未完成, and rows 2, 3 and 4 get 已完成. The three rows for i >= 3
		// share the else branch, so the sample ends with two unfinished orders and three finished
		// ones.
		for (int i = 0; i < 5; i++) {
			Map<String, Object> params = new HashMap<String, Object>();
			if (i == 0) {
				params.put("a", "10月27日");
				params.put("b", "10:00");
				params.put("c", "80元");
				params.put("d", "长沙火车站");
				params.put("e", "汽车西站");
				params.put("f", "待付款");
				params.put("g", "未完成");
			} else if (i == 1) {
				params.put("a", "10月27日");
				params.put("b", "10:00");
				params.put("c", "80");
				params.put("d", "长沙火车站");
				params.put("e", "汽车西站");
				params.put("f", "行程中");
				params.put("g", "未完成");
			} else if (i == 2) {
				params.put("a", "10月27日");
				params.put("b", "20:00");
				params.put("c", "80");
				params.put("d", "长房西郡");
				params.put("e", "汽车东站");
				params.put("f", "待评价");
				params.put("g", "已完成");
			} else {
				params.put("a", "10月27日");
				params.put("b", "20:00");
				params.put("c", "80");
				params.put("d", "长房西郡");
				params.put("e", "汽车东站");
				params.put("f", "已完成");
				params.put("g", "已完成");
			}
			list.add(params);
		}

		// This lookup must come before prepareListData, which sets the adapter on this view and
		// expands its groups.
		orderManagementListView = (ExpandableListView) findViewById(R.id.orderMent_listView);
		orderManagementListView.setGroupIndicator(null);// 去除左侧小箭头

		// 准备数据集合
		prepareListData();

		// 给orderManagementListView添加监听
		setListener();
	}

	// 获取 订单管理数据
	private void getOrderManagementData() {

	}

	private void prepareListData() {
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<Map<String, Object>>>();

		// 分组标题
		listDataHeader.add("未完成");
		listDataHeader.add("已完成");

		// Header index 0 (未完成) receives the unfinished list and index 1 receives the finished one.
		// Any row whose "g" is not exactly 已完成 falls into the unfinished group.
		List<Map<String, Object>> finishedOrderList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> unfinishedOrderList = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("g").equals("已完成")) {
				finishedOrderList.add(list.get(i));
			} else {
				unfinishedOrderList.add(list.get(i));
			}
		}

		// 将两个集合放入最后的集合中
		listDataChild.put(listDataHeader.get(0), unfinishedOrderList);
		listDataChild.put(listDataHeader.get(1), finishedOrderList);

		// listAdapter
		orderManagementAdapter = new OrderManagementAdapter(this, listDataHeader, listDataChild);
		orderManagementListView.setAdapter(orderManagementAdapter);

		// Global数量
		int groupCount = orderManagementListView.getCount();
		// 遍历所有Global,默认展开所有的Global
		for (int i = 0; i < groupCount; i++) {
			// groupCount was read before any group was expanded, so the flat count held only the
			// two group rows. Expanding inside the loop cannot change the bound.
			orderManagementListView.expandGroup(i);
		}

	}

	private void setListener() {

		// ExpandableListView的三个事件
		orderManagementListView.setOnGroupClickListener(new onGroupClickListener());

		orderManagementListView.setOnGroupExpandListener(new onGroupExpandListener());

		orderManagementListView.setOnGroupCollapseListener(new onGroupCollapseListener());

		// ExpandableListView的ChildItem的点击事件
		orderManagementListView.setOnChildClickListener(new onChildClickListener());

		// 返回按钮
		orderMent_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OrderManagementActivity.this.finish();
			}
		});

	}

	/**
	 * ExpandableListView的Global的点击事件
	 */
	private class onGroupClickListener implements ExpandableListView.OnGroupClickListener {
		/**
		 * Returning false leaves the click to the default handling, which collapses or expands the
		 * group.
		 */
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// 若屏蔽掉，ExpandableListView的Global不能被点击
			return false;
		}
	}

	/**
	 * ExpandableListView的Global展开事件
	 * 
	 *
	 */
	private class onGroupExpandListener implements ExpandableListView.OnGroupExpandListener {

		@Override
		public void onGroupExpand(int groupPosition) {

		}

	}

	/**
	 * ExpandableListView的Global收起事件
	 * 
	 *
	 */
	private class onGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
		public void onGroupCollapse(int groupPosition) {

		}
	}

	/**
	 * 当点击了ExpandableListView的ChildItem,跳转到下一个页面
	 * 
	 *
	 */
	private class onChildClickListener implements ExpandableListView.OnChildClickListener {
		/**
		 * The clicked map is found through the header at groupPosition, then childPosition. Its
		 * "f" status chooses the target screen. A status such as 行程中 matches no branch, so nothing
		 * starts. Returning false reports the click as not consumed.
		 */
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

			// 跳转页面的想能流程
			Intent intent = new Intent();
			List<Map<String, Object>> current_list = new ArrayList<Map<String, Object>>();
			current_list.add(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition));
			
			String current_statu = (String) listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).get("f");
			if (current_statu.equals("待付款")) {// 待付款状态
				// 跳转至待付款页面
				intent.setClass(OrderManagementActivity.this, OrderNumberActivity.class);
				startActivity(intent);
				
			} else if (current_statu.equals("待评价")) {// 待评价状态 
				intent.putExtra("flag", flag);
				intent.setClass(OrderManagementActivity.this, PayAppraiseActivity.class);
				startActivity(intent);
			} else if (current_statu.equals("已完成")) { // 已完成状态  跳订单详情页面
				intent.setClass(OrderManagementActivity.this, OrderMessageActivity.class);
				startActivity(intent);
			}
			return false;
		}
	}
	
}
