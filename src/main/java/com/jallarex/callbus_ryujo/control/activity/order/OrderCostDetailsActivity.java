/*
 * Loads the bill for one order and shows the real price, the payment name and a list of bill
 * items. onCreate reads orderId, finds the views, creates the handler, then posts command 100041.
 * The reply arrives as GET_BILLINGINFORMATION_SUCCESS and goes to processingResult, which fills
 * billingInformationModel and billingDetailList and posts SHOW_BILLINGINFORMATION to bind them.
 * The back button finishes the screen.
 */
package com.jallarex.callbus_ryujo.control.activity.order;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.adapter.OrderIntercityCarPayAdapter;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.customscoller.MyListView;
import com.jallarex.callbus_ryujo.model.BillingDetailModel;
import com.jallarex.callbus_ryujo.model.BillingInformationModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * @ClassName:OrderCostDetailsActivity
 * @Description:费用详情
 *
 */
public class OrderCostDetailsActivity extends Activity implements View.OnClickListener{
	private TextView tvTitle;
	private Button btnBack;
	private TextView tvTotalCost;
	private TextView tvPayType;
	private MyListView lvCostDetail;
	
	private Handler handler;
	private Context context;
	private Activity _this;
	/**
	 * Tag for the response log written in processingResult.
	 */
	private static final String TAG = "RequstClient"; 
	/**
	 * Passed to postClient as the reply's message what, so the handler sends the response to
	 * processingResult.
	 */
	private static final int GET_BILLINGINFORMATION_SUCCESS = 1;
	private static final int SHOW_BILLINGINFORMATION = 2;
	
	private Long orderId;
	private BillingInformationModel billingInformationModel;
	private OrderIntercityCarPayAdapter adapter;
	/**
	 * Starts as an empty list, so the adapter always gets a non-null list even when resultObj2 is
	 * missing.
	 */
	private List<BillingDetailModel> billingDetailList = new ArrayList<BillingDetailModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_costdetails);
		_this = this;
		context = this;
		// The contains check keeps this instance from being added to CacheActivity's shared list
		// twice.
		if (!CacheActivity.activityList.contains(this)) 
			CacheActivity.addActivity(this);
		// A missing extra becomes -1 and is still sent in the request.
		orderId = getIntent().getLongExtra("orderId", -1);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("费用详情");
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		tvTotalCost=(TextView)findViewById(R.id.tvTotalCost);
		tvPayType=(TextView)findViewById(R.id.tvPayType);
		lvCostDetail=(MyListView)findViewById(R.id.lvCostDetail);
		// The handler must exist before getBillingInformation runs, because that call passes it to
		// postClient.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case GET_BILLINGINFORMATION_SUCCESS:
					processingResult(msg.getData());
					break;
				case SHOW_BILLINGINFORMATION:
					// billingInformationModel comes from resultObj1, and without it the total and pay
					// type stay empty; billingDetailList comes from resultObj2 and stays the initial
					// empty list when that is absent.
					if (billingInformationModel != null) {
						tvTotalCost.setText(""+billingInformationModel.getRealPrice());
						tvPayType.setText(billingInformationModel.getPaymentName());
					}
					// A new adapter is built on each show message from the current
					// billingDetailList.
					adapter = new OrderIntercityCarPayAdapter(billingDetailList, context);
					lvCostDetail.setAdapter(adapter);
					break;

				default:
					break;
				}

			}
		};
		getBillingInformation();
		
	}
	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v)
	{
		// Only btnBack is routed here, and it closes the screen.
		switch (v.getId())
		{
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * @Title: getBillingInformation
	 * @Description: 获取费用信息
	 */ 
	private void getBillingInformation() {
		try {
			// 参数体
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);
			paraObject.setRedundancy1(orderId);

			// 10004 joined with 1 gives the command "100041", which processingResult matches.
			StringEntity se = HttpUtil.setJsonParameterObject(10004, 1, paraObject);
			String command = "100041";

			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL,handler, GET_BILLINGINFORMATION_SUCCESS, command, se);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * @Title: processingResult
	 * @Description: 处理结果
	 * @param result 接口返回的数据
	 */
	private void processingResult(Bundle result) {
		String command = result.getString("command");

		// A resultStatus of -1 shows a connection-error toast and parses nothing.
		if (result.getInt("resultStatus") == -1) {
			ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);

		} else {

			String resultData = result.getString("responseBody");
			System.out.println("接口返回：" + command + "  " + resultData);
			Log.i(TAG, "接口返回：" + command + "  " + resultData);
			// A null or "{}" body is ignored without any message.
			if (resultData != null && !resultData.equals("{}")) {

				Gson gsonResult = new Gson();
				ResultValueObject resultValueObject = gsonResult.fromJson(resultData, ResultValueObject.class);

				// A resultCode of "0" is treated as an error, showing the server's message or a
				// generic one when that message is null.
				if (resultValueObject.getResultCode().equals("0")) {
					if (resultValueObject.getResultMessage() != null) {
						ToastUtil.showToast(_this, resultValueObject.getResultMessage(), 1000);
					} else {
						ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
					}
				} else {
					Gson gson = new Gson();

					if (command.equals("100041")) {
						String json;
						if (resultValueObject.getResultObj1() != null) {
							json = gson.toJson(resultValueObject.getResultObj1());
							billingInformationModel = gson.fromJson(json,BillingInformationModel.class);
						}
						if (resultValueObject.getResultObj2() != null) {
							json = gson.toJson(resultValueObject.getResultObj2());
							// A TypeToken supplies the generic List type for Gson, and this
							// replaces the empty initial list.
							billingDetailList = gson.fromJson(json, new TypeToken<List<BillingDetailModel>>(){}.getType());
						}
						// The show message is posted even if both result objects were absent, so
						// the list is still bound.
						handler.sendEmptyMessage(SHOW_BILLINGINFORMATION);
					}
				}
			}
		}

	}

}
