/*
 * Shows the customer's orders in a paged pull-to-refresh list loaded from the server. onResume
 * resets the page to 0 and calls getOrderManagementData, which posts the customer id, token, page
 * size and page index through HttpUtil. The reply arrives at handler as
 * GET_ORDERMANAGEMENTDATA_SUCCESS, and processingResult parses it, replaces or extends orderList,
 * then posts SHOW_ORDERMANAGEMENTDATA the first time and SHOW_ORDERMANAGEMENTDATA_PUSH after that.
 * refresh, isPush and pageIndex are shared between the request, the reply handling and the list
 * gestures. handler must be created in onCreate before onResume sends the first request. Tapping
 * an item opens a screen chosen by the order's type and status.
 */
package com.jallarex.callbus_ryujo.control.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.citycar.ActivityCityCarCallTaxiSuccess;
import com.jallarex.callbus_ryujo.control.activity.main.IntercityCarDetailsActivity;
import com.jallarex.callbus_ryujo.control.activity.menu.OrderIntercitycarDetailsActivity;
import com.jallarex.callbus_ryujo.control.adapter.OrderManagementAdapter1;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.customrefreshlistView.OnRefreshListener;
import com.jallarex.callbus_ryujo.customview.customrefreshlistView.RefreshListView;
import com.jallarex.callbus_ryujo.model.OrderListModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 订单管理类
 */
public class OrderManagementActivity1 extends Activity {

	/**
	 * Log tag for the response bodies written in processingResult.
	 */
	private static final String TAG = "RequstClient";
	// 获取数据成功
	private static final int GET_ORDERMANAGEMENTDATA_SUCCESS = 1;
	// 展示订单管理数据
	private static final int SHOW_ORDERMANAGEMENTDATA = 2;
	// 展示订单管理推送过来的数据
	private static final int SHOW_ORDERMANAGEMENTDATA_PUSH = 3;
	private Button btnBack;
	private TextView tvTitle;
	private ImageView ivTiTleDivideLine;
	private RefreshListView orderMent_listView;
	private OrderManagementAdapter1 orderManagementAdapter;
	// 订单列表
	private List<OrderListModel> orderList = new ArrayList<OrderListModel>();
	// 一页的数据
	private int pageSize = 10;
	/**
	 * Zero-based page being shown or requested. Load-more raises it before the request, and a
	 * failed or rejected reply lowers it again. For example, a failed request for page 2 leaves it
	 * at 1, so the next load-more asks for page 2 again.
	 */
	private int pageIndex = 0;
	private Handler handler;
	private Context context;
	/**
	 * Set to false when a request starts and to true when its reply arrives. Refresh and load-more
	 * do nothing while it is false, so only one list request is in flight at a time.
	 */
	private Boolean refresh = false;
	private Activity _this;
	/**
	 * Stays false until the first successful list reply. That reply takes the one-time setup path;
	 * every later reply takes the refresh path.
	 */
	private Boolean isPush = false;
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_management1);
		context = this;
		_this = this;

		// Registers this activity once in the shared CacheActivity list, so repeated creation does
		// not add duplicates.
		if (!CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this);
		}

		isPush = false;
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.order_number2));
		ivTiTleDivideLine = (ImageView) findViewById(R.id.ivTiTleDivideLine);
		ivTiTleDivideLine.setVisibility(View.GONE);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OrderManagementActivity1.this.finish();
			}
		});

		flag = 0;

		orderMent_listView = (RefreshListView) findViewById(R.id.orderMent_listView);

		// Created in onCreate on the main thread, so both the HttpUtil reply and the follow-up
		// messages run on the UI thread and may touch views.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case GET_ORDERMANAGEMENTDATA_SUCCESS:
					processingResult(msg.getData());
					break;
				case SHOW_ORDERMANAGEMENTDATA:// 展示订单管理数据
					// An empty first result also shows a toast. The listeners are set either way;
					// isPush is already true, so any later result goes through
					// SHOW_ORDERMANAGEMENTDATA_PUSH.
					if (orderList != null) {
						if (orderList.size() == 0) {
							ToastUtil.showToast(_this, R.string.toast_ordermanagement_listisempty, 1000);
						}
						// listAdapter
						orderManagementAdapter = new OrderManagementAdapter1(orderList, context);
						orderMent_listView.setAdapter(orderManagementAdapter);
						orderMent_listView.setOnItemClickListener(new orderOnItemClickListener());
						orderMent_listView.setOnRefreshListener(new OnRefreshListener() {

							@Override
							public void onRefresh() {
								if (refresh) {
									// The list stays disabled until processingResult enables it
									// again on the reply.
									orderMent_listView.setEnabled(false);
									orderMent_listView.setClickable(false);
									pageIndex = 0;
									getOrderManagementData();
								}
							}

							@Override
							public void onLoadMoring() {
								if (refresh) {
									// Compares the size of the whole list, not just the last page,
									// against pageSize. With 7 orders loading stops. With 10
									// orders pageIndex becomes 1 and the next page is requested.
									if (orderList.size() < pageSize) {
										orderMent_listView.onRefreshFinish();
									} else {
										orderMent_listView.setEnabled(false);
										orderMent_listView.setClickable(false);
										pageIndex += 1;
										getOrderManagementData();
									}
								}
							}
						});
					}
					break;
				case SHOW_ORDERMANAGEMENTDATA_PUSH:
					orderMent_listView.setEnabled(true);
					orderMent_listView.setClickable(true);
					orderManagementAdapter = new OrderManagementAdapter1(orderList, context);
					orderMent_listView.setAdapter(orderManagementAdapter);
					// Scrolls to the first row of the newest page. For example, pageIndex 1 with
					// pageSize 10 selects position 10. After a refresh (pageIndex 0) it returns to
					// the top.
					orderMent_listView.setSelection(pageIndex * pageSize);
					orderMent_listView.onRefreshFinish();
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Every return to this screen reloads from page 0. The reply then replaces orderList
		// instead of appending to it.
		pageIndex = 0;
		getOrderManagementData();
	}

	// 获取 订单管理数据
	private void getOrderManagementData() {
		// Blocks refresh and load-more until processingResult sets this back to true.
		refresh = false;
		HttpUtil.showProgress(context, getResources().getString(R.string.common_loading));
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);
			paraObject.setPageSize(pageSize);
			paraObject.setPageIndex(pageIndex);
			// The command string passed here is what processingResult checks to recognize the
			// order-list reply.
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10005, 2, paraObject);
			String command = "100052";
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler, GET_ORDERMANAGEMENTDATA_SUCCESS, command, stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 解析接口返回值
	private void processingResult(Bundle bundle) {
		// Reads the values HttpUtil packs into the message bundle: "command", "resultStatus" and
		// "responseBody".
		String command = bundle.getString("command");
		int statu = bundle.getInt("resultStatus");
		HttpUtil.dismissProgress();
		// Any reply, failed or not, ends the request: the list takes gestures again.
		refresh = true;
		orderMent_listView.setEnabled(true);
		orderMent_listView.setClickable(true);
		orderMent_listView.onRefreshFinish();
		// A status of -1 means the request failed. The page index is rolled back so that the next
		// load-more retries the same page.
		if (statu == -1) {
			if (pageIndex > 0) {
				pageIndex--;
			}
			ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
		} else {
			// 接口返回报文正文
			String responseBody = bundle.getString("responseBody");
			System.out.println("接口返回：" + command + "  " + responseBody);
			Log.i(TAG, "接口返回：" + command + "  " + responseBody);

			if ((responseBody != null) && (!responseBody.equals("{}"))) {
				Gson gsonResult = new Gson();
				ResultValueObject resultValueObject = gsonResult.fromJson(responseBody, ResultValueObject.class);

				// A result code of "0" is treated as a rejection. The page index is rolled back
				// and the server's message is shown, or a generic error if there is none.
				if (resultValueObject.getResultCode().equals("0")) {

					if (pageIndex > 0) {
						pageIndex--;
					}

					if (resultValueObject.getResultMessage() != null) {
						ToastUtil.showToast(_this, resultValueObject.getResultMessage(), 1000);
					} else {
						ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
					}
				} else {
					Gson gson = new Gson();
					if (command.equals("100052")) {// 获取订单列表
						// resultObj1 is serialized back to JSON and parsed with a TypeToken to get
						// a typed List of OrderListModel.
						String json = gson.toJson(resultValueObject.getResultObj1());
						List<OrderListModel> tempOrderList = gson.fromJson(json, new TypeToken<List<OrderListModel>>() {
						}.getType());
						// Page 0 replaces the list, as on resume or pull-to-refresh. Later pages
						// are appended after the rows already loaded.
						if (pageIndex == 0) {
							orderList = tempOrderList;
						} else {
							orderList.addAll(tempOrderList);
						}
						refresh = true;
						if (!isPush) {
							isPush = true;
							handler.sendEmptyMessage(SHOW_ORDERMANAGEMENTDATA);
						} else {
							handler.sendEmptyMessage(SHOW_ORDERMANAGEMENTDATA_PUSH);
						}
					}
				}
			} else {
				// A null or "{}" body adds no rows, so the page index is rolled back as it is for
				// a failure.
				if (pageIndex > 0) {
					pageIndex--;
				}
			}
		}
	}

	private class orderOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			// Clicked positions are one higher than the matching orderList index, so position 1
			// maps to orderList.get(0).
			int temp_position = position - 1;
			Long orderId = orderList.get(temp_position).getOrderId();
			String current_statuName = orderList.get(temp_position).getStatesName().toString();
			int current_statu = orderList.get(temp_position).getStatus();
			int orderType = orderList.get(temp_position).getOrderType();// 1 市内，2 跨城
			if (orderType == 1) {// 市内
				// In-city orders: statuses 0 and 1 add a "flag" of 0, statuses 2 and 3 open the
				// same screen without a flag, and 6 opens the appraisal screen with flag 2. Any
				// other status opens nothing.
				if (current_statu == 0 || current_statu == 1) {// 待抢单状态||邀约未成功
					Log.i("TAG", orderId + "----" + current_statu + "----" + current_statuName);
					// 跳转至查看邀请司机状态页面
					intent.setClass(OrderManagementActivity1.this, ActivityCityCarCallTaxiSuccess.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("orderStatu", current_statu);
					intent.putExtra("flag", 0);
					startActivity(intent);
				} else if (current_statu == 2 || current_statu == 3) {// 邀约成功 || 已经到达
					Log.i("TAG", orderId + "----" + current_statu + "----" + current_statuName);
					// 跳转至查看邀请司机状态页面
					intent.setClass(OrderManagementActivity1.this, ActivityCityCarCallTaxiSuccess.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("orderStatu", current_statu);
					startActivity(intent);
				} else if (current_statu == 6) {// 待评价状态
					Log.i("TAG", orderId + "----" + current_statu + "----" + current_statuName);
					intent.putExtra("flag", 2);
					intent.putExtra("orderId", orderId);
					intent.setClass(OrderManagementActivity1.this, PayAppraiseActivity.class);
					startActivity(intent);
				}
			} else if (orderType == 2) {// 跨城
				// Intercity orders: any status below 4 opens the details screen, 4 opens payment,
				// 6 opens appraisal, and every other value (5, or above 6) opens the order detail
				// page with its status.
				if (current_statu < 4) {// 待抢单状态到待付款状态并且不是12
					Log.i("TAG", orderId + "----" + current_statu + "----" + current_statuName);
					// 跳转至待抢单页面
					intent.setClass(OrderManagementActivity1.this, IntercityCarDetailsActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
				} else if (current_statu == 4) {// 待付款状态
					// 跳转至待付款页面
					Log.i("TAG", orderId + "----" + current_statu + "----" + current_statuName);
					// The field flag is always 0 in this class.
					intent.putExtra("flag", flag);
					intent.setClass(OrderManagementActivity1.this, OrderIntercityCarPayActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
				} else if (current_statu == 6) {// 待评价状态
					Log.i("TAG", orderId + "----" + current_statu + "----" + current_statuName);
					intent.putExtra("flag", flag);
					intent.putExtra("orderId", orderId);
					intent.setClass(OrderManagementActivity1.this, PayAppraiseActivity.class);
					startActivity(intent);
				} else {// 已完成 + 12 待取货
					Log.i("TAG", orderId + "----" + current_statu + "----" + current_statuName);
					// 跳订单详情页面
					intent.setClass(OrderManagementActivity1.this, OrderIntercitycarDetailsActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("orderStatu", current_statu);
					startActivity(intent);
				}
			}
		}
	}
}
