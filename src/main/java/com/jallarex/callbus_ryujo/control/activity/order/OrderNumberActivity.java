/*
 * Payment screen for one order: it shows a fee list, lets the user pick Alipay or WeChat, and runs
 * the Alipay SDK payment. onCreate binds the views and fills the fee list with five rows built
 * locally, then wires the listeners. Only the pay button with the Alipay box checked starts a
 * payment. That payment runs PayTask on a worker thread, and mHandler, back on the main thread,
 * turns the SDK's resultStatus into a toast or opens PaySuccessActivity. onResume reloads the
 * token and customer id that getOrderPayDetails sends with its request class 10005 call.
 */
package com.jallarex.callbus_ryujo.control.activity.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.adapter.OrderNumberAdapter;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.BillingDetailModel;
import com.jallarex.callbus_ryujo.model.JsonParameterObject;
import com.jallarex.callbus_ryujo.model.LxDriverInfo;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.model.SalesPromotionModel;
import com.jallarex.callbus_ryujo.utils.alipay.AlipayUtil;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.alipay.Result;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class OrderNumberActivity extends Activity {

	private TextView title;
	private Button orderNum_btn;
	private Button orderNum_bottomView;
	private ImageView orderNum_headImg;
	private TextView orderNum_Name;
	private TextView orderNum_CarNumber;
	private ImageView orderNum_phoneImg;
	private RatingBar orderNum_RatingBar;
	private TextView orderNum_priceNum;
	private CheckBox OrderNum_alipayCheckbox;
	private CheckBox OrderNum_wxCheckbox;
	private TextView orderNum_couponAlipay1;
	private TextView orderNum_count;
	private TextView orderNum_price4;
	private ListView orderNum_MoneyView;
	private TextView orderNum_price2;
	private SharedPreferences passerLoginSP;
	private Context context;
	/**
	 * Each row is a map with "page" and "rows" keys, the shape OrderNumberAdapter is built with
	 * here.
	 */
	private List<Map<String, Object>> orderNum = new ArrayList<Map<String, Object>>();
	private List<BillingDetailModel> costDetailsModels=new ArrayList<BillingDetailModel>();
	private List<SalesPromotionModel> salesPromotionModels=new ArrayList<SalesPromotionModel>();
	private OrderNumberAdapter adapter;
	private static final String BASE_URL = null;
	private static final String JSONUtil = null;
	/**
	 * Filled from SharedPreferences in onResume; until then this and customerid are null.
	 */
	private String tokenKey;
	private Long orderid;
	private LxDriverInfo lxDriverInfo;
	private Long customerid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_number);
		context=this;
		// Reads the lower-case "orderid" extra, defaulting to -1.
		orderid=getIntent().getLongExtra("orderid",-1L);
		// 支付列表内容
		for (int i = 0; i < 5; i++) {
			// i runs 0 to 4, so the rows' "page" labels end in 0 through 4 and every "rows" value
			// is the same amount text.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("page", "起步价" + i);
			params.put("rows", "50元");
			orderNum.add(params);
		}
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.order_number1));
		orderNum_btn = (Button) findViewById(R.id.btn_back);
		orderNum_headImg = (ImageView) findViewById(R.id.btn_driveinfo);
		orderNum_Name = (TextView) findViewById(R.id.drivername);
		orderNum_CarNumber = (TextView) findViewById(R.id.pzhm);
		orderNum_phoneImg = (ImageView) findViewById(R.id.btn_phonecall);
		orderNum_RatingBar = (RatingBar) findViewById(R.id.ratingbar);
		orderNum_priceNum = (TextView) findViewById(R.id.orderNum_priceNum);
		OrderNum_alipayCheckbox = (CheckBox) findViewById(R.id.OrderNum_alipayCheckbox);
		OrderNum_wxCheckbox = (CheckBox) findViewById(R.id.OrderNum_wxCheckbox);
		orderNum_couponAlipay1 = (TextView) findViewById(R.id.orderNum_couponAlipay1);
		orderNum_count = (TextView) findViewById(R.id.orderNum_count);
		// setFlags replaces all paint flags with the underline flag, so anti-aliasing has to be
		// turned back on by the next line.
		orderNum_count.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		orderNum_count.getPaint().setAntiAlias(true);
		orderNum_price2 = (TextView) findViewById(R.id.orderNum_price2);
		orderNum_price4 = (TextView) findViewById(R.id.orderNum_price4);
		orderNum_bottomView = (Button) findViewById(R.id.orderNum_bottomView);
		orderNum_MoneyView = (ListView) findViewById(R.id.orderNum_MoneyView);
		adapter = new OrderNumberAdapter(orderNum, context);
		orderNum_MoneyView.setAdapter(adapter);
		// 设置check按钮默认状态
		OrderNum_alipayCheckbox.setChecked(true);
		// Alipay starts selected; this matters because the pay button acts only when the Alipay
		// box is checked.
		OrderNum_wxCheckbox.setChecked(false);
		// 设置监听
		setListener();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so a token saved while this screen was in the background is used
		// by the next request; missing keys give "" and 0.
		passerLoginSP =  getSharedPreferences("PasserLoginInfo", MODE_PRIVATE);
		tokenKey = passerLoginSP.getString("tokenKey", "");
		customerid = passerLoginSP.getLong("customerID", 0L);
	}

	private void setListener() {
		orderNum_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Returning true consumes every touch, so the rating bar only displays and cannot be
		// changed by the user.
		orderNum_RatingBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		orderNum_phoneImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent();
				// ACTION_CALL places the call directly instead of opening the dialer, which needs
				// the CALL_PHONE permission.
				callIntent.setAction(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + "*"));
				startActivity(callIntent);
			}
		});

		OrderNum_alipayCheckbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The box has already toggled when this runs: if it is now checked the WeChat box
				// is cleared, and if the tap unchecked it, it is re-checked, so tapping a checked
				// box cannot clear it.
				if (OrderNum_alipayCheckbox.isChecked() == true) {
					OrderNum_wxCheckbox.setChecked(false);
				} else {
					OrderNum_alipayCheckbox.setChecked(true);
				}
			}
		});

		// 微信选择
		OrderNum_wxCheckbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the Alipay listener: checking WeChat clears Alipay, and a tap that would
				// uncheck WeChat re-checks it.
				if (OrderNum_wxCheckbox.isChecked() == true) {
					OrderNum_alipayCheckbox.setChecked(false);
				} else {
					OrderNum_wxCheckbox.setChecked(true);
				}
			}
		});
		orderNum_count.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (orderNum_count.isClickable()) {
					// Clears both payment boxes; after this a pay-button tap does nothing until
					// Alipay is checked again.
					OrderNum_wxCheckbox.setChecked(false);
					OrderNum_alipayCheckbox.setChecked(false);
				}
			}
		});
		// 支付
		orderNum_bottomView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isCheckAli = OrderNum_alipayCheckbox.isChecked();
				boolean isCheckWx = OrderNum_wxCheckbox.isChecked();
				if (orderNum_count != null) {

				}
				// With WeChat checked, or neither box, the click ends here without starting any
				// payment.
				if (isCheckAli) {

					// A fresh out-trade number comes from AlipayUtil.getOutTradeNo on each tap, so
					// repeated taps create separate payment orders.
					String orderInfo = AlipayUtil.getOrderInfo("", "", null, AlipayUtil.getOutTradeNo(), "", "0.01",
							"湘行一卡通充值", "湘行一卡通充值50元只要1分钱");

					// The signature is URL-encoded as UTF-8; if encoding throws, sign still holds
					// the raw signature and is sent as is.
					String sign = AlipayUtil.sign(orderInfo);
					try {

						sign = URLEncoder.encode(sign, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The resulting string has the form orderInfo&sign="<encoded sign>"&<sign
					// type>, the single string PayTask.pay takes.
					final String payInfo = orderInfo + "&sign=\"" + sign
							+ "\"&" + AlipayUtil.getSignType();
					// PayTask.pay blocks until the SDK returns, so it runs on its own thread and
					// hands the raw result string to mHandler.
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							// 构造PayTask 对象
							PayTask alipay = new PayTask(OrderNumberActivity.this);
							// 调用支付接口
							String result = alipay.pay(payInfo);
							Message msg = new Message();
							msg.what = SDK_PAY_FLAG;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					};
					Thread payThread = new Thread(payRunnable);
					payThread.start();

				}
			}
		});
	}

	/**
	 * Marks a message carrying the raw PayTask result string in obj.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Marks a message whose obj is shown as a check result in a toast.
	 */
	private static final int SDK_CHECK_FLAG = 2;

	// 支付的结果
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		// mHandler is created when the activity is constructed, so this runs on the main thread
		// and may show toasts and start activities.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Result parses the raw SDK string; TextUtils.equals below accepts a null
				// resultStatus and then just returns false.
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(OrderNumberActivity.this, "订单支付成功", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(OrderNumberActivity.this,
							PaySuccessActivity.class);
					startActivity(intent);
				} else {
					// “8000”代表支付结果还在确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(OrderNumberActivity.this, "正在处理中",
								Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						if (TextUtils.equals(resultStatus, "6001")) {
							Toast.makeText(OrderNumberActivity.this, "用户中途取消",
									Toast.LENGTH_SHORT).show();
						} else {
							// If the status is none of 9000, 8000, 6001 or 6002, including a null
							// status, the general payment-failed toast is shown.
							if (TextUtils.equals(resultStatus, "6002")) {
								Toast.makeText(OrderNumberActivity.this,
										"网络连接出错", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(OrderNumberActivity.this, "订单支付失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(OrderNumberActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * 获取费用详情
	 */
	private void getOrderPayDetails() {
		try {
			// The request wraps a ParameterValueObject with the customer id, token and, in
			// redundancy1, the order id.
			JsonParameterObject jsonObject=new JsonParameterObject();
			ParameterValueObject paraObject =new ParameterValueObject();
			Gson gsonParam=new Gson();
			paraObject.setCustomerId(customerid);
			paraObject.setTokenKey(tokenKey);
			paraObject.setRedundancy1(orderid);
			// Request class 10005, method 5; the object is turned into JSON and sent as a UTF-8
			// body.
			jsonObject.setRequestClass(10005);
			jsonObject.setRequestMethod(5);
			jsonObject.setParaObject(paraObject);

			String jsonString=gsonParam.toJson(jsonObject);
			StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
			HttpUtil.post(context, MyApplication.CUSTOMER_BASEURL, stringEntity, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode,Header[] headers,String reslut){
					// A status other than 200 that still reaches onSuccess shows the retry message
					// instead of parsing.
					if (statusCode == 200) {
						Gson gsonResult=new Gson();
						ResultValueObject resultValueObject=gsonResult.fromJson(reslut, ResultValueObject.class);
						// Either way the server's result message is shown: as an error when
						// resultCode is "0", otherwise as the reply text.
						if(resultValueObject.getResultCode().equals("0")){
							Toast.makeText(context, resultValueObject.getResultMessage(), Toast.LENGTH_LONG).show();
						}else{
							Gson gsonStaionInfo=new Gson();
							gsonStaionInfo.toJson(resultValueObject);
							Toast.makeText(context, resultValueObject.getResultMessage(), Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(context, "服务器连接失败，请重新尝试", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(int statusCode,Header[] headers,String responseString,Throwable throwable){
					super.onFailure(statusCode, headers, responseString, throwable);
					// Network or HTTP failures reach here after the superclass handling and show a
					// check-your-network toast.
					Toast.makeText(context, "您的网络出问题了，请检查后重试", Toast.LENGTH_SHORT).show();
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
