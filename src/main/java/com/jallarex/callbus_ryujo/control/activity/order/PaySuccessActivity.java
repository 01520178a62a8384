/*
 * Shows the result of a paid order: driver, plate, score and the price actually paid, with buttons
 * to rate, complain or close. The billing data comes either from the launching intent as a
 * serialized BillingInformationModel or, when flag is 0, from a 100041 request whose reply
 * HttpUtil sends to the handler. Both paths end in the SHOW_BILLINGINFORMATION message, which
 * loads the driver photo and fills the views from billingInformationModel. On creation the screen
 * finishes the payment entry activity, and PayAppraiseActivity later finishes this screen by class
 * after a rating is submitted.
 */
package com.jallarex.callbus_ryujo.control.activity.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.CircleImageView;
import com.jallarex.callbus_ryujo.model.BillingInformationModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;
import com.jallarex.callbus_ryujo.utils.imagedownloaded.ImageDownloader;
import com.jallarex.callbus_ryujo.utils.imagedownloaded.OnImageDownload;
import com.jallarex.callbus_ryujo.wxapi.WXPayEntryActivity;

import org.apache.http.entity.StringEntity;

@SuppressLint("HandlerLeak")
public class PaySuccessActivity extends Activity implements View.OnClickListener {

	private Context context;
	private static final String TAG = "RequstClient";

	private Activity _this;
	private TextView tvTitle;
	private CircleImageView ivDriveinfo;
	private Button btnBack, btnRight;
	private ImageView ivDriverPhonecall;
	private TextView tvDriverName, tvPlateNumber;
	private RatingBar rbDriverScoreBar;
	private TextView tvDriverScore, tvComplain;
	private TextView tvPayTotalCost;
	private Button btnAppraise;
	private Button btnCompletOrder;
	private Long orderId;
	private final static int GET_BILLINGINFORMATION_SUCCESS = 1,
			SHOW_BILLINGINFORMATION = 2;
	private Handler handler;
	ImageDownloader mDownloader;
	/**
	 * Defaults to 1 when the intent has no flag extra, which selects the serialized-extra path.
	 */
	private int flag;// 0: 从后台获取账单信息
	/**
	 * Set either from the intent or from a 100041 reply; every SHOW message reads it.
	 */
	private BillingInformationModel billingInformationModel;
	private String url = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		context = this;
		_this = this;

		if (!CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this);
		}
		// Closes the payment entry screen so back navigation skips it.
		CacheActivity.finishSingleActivityByClass(WXPayEntryActivity.class);
		// Views are created before any SHOW message can arrive, since the handler writes straight
		// into them.
		init();
		Intent intent = getIntent();
		orderId = intent.getLongExtra("orderId", -1L);
		flag = intent.getIntExtra("flag", 1);
		// Assigned before getBillingInformation, which passes it to postClient.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case GET_BILLINGINFORMATION_SUCCESS:
					processingResult(msg.getData());
					break;
				case SHOW_BILLINGINFORMATION:
					// Reads the model without a null check, so both launch paths must have set it
					// first.
					url = billingInformationModel.getPhoto();
					getDriverBitmap();
					showDriverInfo();
					tvPayTotalCost.setText(""
							+ billingInformationModel.getRealPrice());
					break;
				default:
					break;
				}
			}
		};
		// Only flag 0 asks the server; every other value expects "billingInformationModel" in the
		// intent.
		if (flag == 0) {
			getBillingInformation();// 从后台获取支付结果
		} else {
			billingInformationModel = (BillingInformationModel) intent
					.getSerializableExtra("billingInformationModel");
			// Posting instead of calling directly defers the display until the message loop runs,
			// the same way a network reply is delivered.
			handler.sendEmptyMessage(SHOW_BILLINGINFORMATION);
		}
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText("支付结果");
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText("投诉");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setTextColor(getResources().getColor(
				R.color.common_title_text_color));
		btnRight.setOnClickListener(this);

		ivDriveinfo = (CircleImageView) findViewById(R.id.ivDriveinfo);
		Bitmap driverIconBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.driver_icon);
		ivDriveinfo.setImageBitmap(driverIconBitmap);
		ivDriverPhonecall = (ImageView) findViewById(R.id.ivDriverPhonecall);
		ivDriverPhonecall.setVisibility(View.GONE);
		tvDriverName = (TextView) findViewById(R.id.tvDriverName);
		tvPlateNumber = (TextView) findViewById(R.id.tvPlateNumber);
		rbDriverScoreBar = (RatingBar) findViewById(R.id.rbDriverScoreBar);
		tvDriverScore = (TextView) findViewById(R.id.tvDriverScore);
		tvComplain = (TextView) findViewById(R.id.tvComplain);
		tvComplain.setVisibility(View.GONE);
		tvComplain.setOnClickListener(this);
		tvPayTotalCost = (TextView) findViewById(R.id.tvPayTotalCost);
		btnAppraise = (Button) findViewById(R.id.btnAppraise);
		btnCompletOrder = (Button) findViewById(R.id.btnCompletOrder);
		btnAppraise.setOnClickListener(this);
		btnCompletOrder.setOnClickListener(this);
	}

	public void onClick(View view) {
		// One intent is shared by the branches; only the ones that start an activity fill it.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.btnAppraise:
			intent.setClass(this, PayAppraiseActivity.class);
			// Flag 1 makes PayAppraiseActivity use orderType 2 and show its fee-details link.
			intent.putExtra("flag", 1);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			break;
		case R.id.btnCompletOrder:
			finish();
			break;
		// Passes flag 1, while the title-bar complaint button below sends no flag.
		case R.id.tvComplain:
			intent.setClass(this, OrderComplainActivity.class);
			intent.putExtra("flag", 1);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRight:
			intent.setClass(this, OrderComplainActivity.class);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends customer id, token and orderId as redundancy1, encoded with codes 10004 and 1 under
	 * command 100041. An exception is only printed, which leaves the screen without billing data.
	 */
	private void getBillingInformation() {
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);
			paraObject.setRedundancy1(orderId);
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10004,
					1, paraObject);
			String command = "100041";
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL,
					handler, GET_BILLINGINFORMATION_SUCCESS, command,
					stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same status, body and resultCode checks as in PayAppraiseActivity. In addition, a successful
	 * reply without resultObj1 shows its message or a generic error instead of posting SHOW.
	 */
	private void processingResult(Bundle bundle) {
		String command = bundle.getString("command");
		int statu = bundle.getInt("resultStatus");
		/* 隐藏progrossDialog */
		HttpUtil.dismissProgress();
		if (statu == -1) {// 连接网络失败
			ToastUtil.showToast(_this, R.string.common_service_connection_error,
					1000);
		} else {
			String responseBody = bundle.getString("responseBody");
			Log.i(TAG, "接口返回：" + command + "  " + responseBody);
			if (responseBody != null && !responseBody.equals("{}")) {
				Gson gsonResult = new Gson();
				ResultValueObject resultValueObject = gsonResult.fromJson(
						responseBody, ResultValueObject.class);
				if (resultValueObject.getResultCode().equals("0")) {
					if (resultValueObject.getResultMessage() != null) {
						ToastUtil
								.showToast(_this,
										resultValueObject.getResultMessage(),
										1000);
					} else {
						ToastUtil
								.showToast(_this,
										R.string.common_service_connection_error,
										1000);
					}
				} else {
					Gson gson = new Gson();
					String json;
					// A missing resultObj1 never reaches the SHOW path, so the model keeps its
					// previous value.
					if (resultValueObject.getResultObj1() == null) {
						if (resultValueObject.getResultMessage() != null) {
							ToastUtil
									.showToast(_this,
											resultValueObject
													.getResultMessage(), 1000);
						} else {
							ToastUtil
									.showToast(_this,
											R.string.common_service_connection_error,
											1000);
						}
					} else {
						// Only this command is handled; serializing and parsing again turns
						// resultObj1 into a BillingInformationModel.
						if (command.equals("100041")) {// 获取用户中心-我的订单-订单账单信息
							json = gson.toJson(resultValueObject.getResultObj1());
							billingInformationModel = gson.fromJson(json,
									BillingInformationModel.class);
							handler.sendEmptyMessage(SHOW_BILLINGINFORMATION);
						}
					}
				}
			}
		}
	}

	private void showDriverInfo() {

		// Stores the driver's telephone as the content description of the hidden call icon.
		ivDriverPhonecall.setContentDescription(String.valueOf(billingInformationModel.getTelephone()));
		tvDriverName.setText(billingInformationModel.getDriverName());
		tvPlateNumber.setText(billingInformationModel.getPlateNumber());
		// A score of 4.5 shows "4.5" and sets the bar to 4.5.
		tvDriverScore.setText("" + billingInformationModel.getScore());
		rbDriverScoreBar.setRating(billingInformationModel.getScore());
	}

	/**
	 * Creates the downloader on first use and fetches the photo at url. The default icon set in
	 * init stays until the success callback replaces it.
	 */
	private void getDriverBitmap() {
		if (mDownloader == null) {
			mDownloader = new ImageDownloader();
		}
		if (mDownloader != null) {
			mDownloader.imageDownload(url, ivDriveinfo,
					MyApplication.tempDriverPhotoDownLoad, this,
					new OnImageDownload() {

						@Override
						public void onDownloadSucc(Bitmap mBitmap,
								String c_url, ImageView mimageView) {
							ivDriveinfo.setImageBitmap(mBitmap);
						}
					});
		}
	}

}
