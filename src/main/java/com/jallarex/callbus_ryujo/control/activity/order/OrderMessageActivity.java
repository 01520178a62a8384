/*
 * Shows the fare breakdown for one order, fetched from the server and shown in two handler steps.
 * onCreate reads the order id, binds the views, installs the Handler and only then sends the
 * request, because the handler is passed to HttpUtil.postClient. The
 * GET_BILLINGINFORMATION_SUCCESS message goes to processingResult. It fills
 * billingInformationModel and billingDetailList from the response and posts
 * SHOW_BILLINGINFORMATION. That branch copies both into the views and starts the driver photo
 * download.
 */
package com.jallarex.callbus_ryujo.control.activity.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.adapter.OrderIntercityCarPayAdapter;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.CircleImageView;
import com.jallarex.callbus_ryujo.model.BillingDetailModel;
import com.jallarex.callbus_ryujo.model.BillingInformationModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;
import com.jallarex.callbus_ryujo.utils.imagedownloaded.ImageDownloader;
import com.jallarex.callbus_ryujo.utils.imagedownloaded.OnImageDownload;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class OrderMessageActivity extends Activity implements View.OnClickListener {

	private Button btnBack;
	private TextView tvTitle;
	private CircleImageView ivDriveinfo;
	private ImageView ivDriverPhonecall;
	private TextView tvDriverName;
	private TextView tvPlateNumber;
	private RatingBar rbDriverScoreBar;
	private TextView tvDriverScore;
	private ListView mlvOrderCostDetails;
	private TextView tvPeopleNumber;
	private TextView tvTotalCost;
	private TextView tvPayType;
	private Long orderId;//订单ID
	/**
	 * Replaced only when the response has resultObj1, so a response without it leaves this empty
	 * model for the display step to read.
	 */
	private BillingInformationModel billingInformationModel = new BillingInformationModel();
	/**
	 * Replaced only when the response has resultObj2; otherwise the cost list view gets this
	 * initial empty list.
	 */
	private List<BillingDetailModel> billingDetailList = new ArrayList<BillingDetailModel>();
	
	private Handler handler;
	private Context context;
	private Activity _this;
	
	private static final String TAG = "RequstClient";
	/**
	 * Used as the result code given to HttpUtil.postClient; processingResult reads the response
	 * from that message's data bundle.
	 */
	private static final int GET_BILLINGINFORMATION_SUCCESS = 1;
	/**
	 * Sent by processingResult after both models are parsed, so the views are filled only from
	 * finished data.
	 */
	private static final int SHOW_BILLINGINFORMATION = 2;
	/**
	 * Set from the model's photo in the display step just before getDriverBitmap reads it.
	 */
	private String url = "";
	ImageDownloader mDownloader;
	private OrderIntercityCarPayAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_message);
		context = this;
		_this = this;
		// Registers this activity once in the shared CacheActivity list, so no duplicate entry is
		// added.
		if(!CacheActivity.activityList.contains(this)){
			CacheActivity.addActivity(this);
		}
		// With no "orderId" extra, -1 is still sent to the server as redundancy1.
		orderId = getIntent().getLongExtra("orderId", -1L);
		initView();
		
		// Must be assigned before getBillingInformation runs, or postClient would be given a null
		// handler.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case GET_BILLINGINFORMATION_SUCCESS:
					processingResult(msg.getData());
					break;
				case SHOW_BILLINGINFORMATION:
					url = billingInformationModel.getPhoto();
					getDriverBitmap();
					showDriverInfo();
					tvPeopleNumber.setText("我有"+billingInformationModel.getCustomerNum()+"人");
					tvTotalCost.setText("合计："+billingInformationModel.getRealPrice()+"元");
					tvPayType.setText(billingInformationModel.getPaymentName());
					// A new adapter is built on each display, so it always wraps the list most
					// recently assigned by processingResult.
					adapter = new OrderIntercityCarPayAdapter(billingDetailList, context);
					mlvOrderCostDetails.setAdapter(adapter);
					break;
				default:
					break;
				}
			}
		};
		getBillingInformation();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("费用详情");
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		ivDriveinfo = (CircleImageView) findViewById(R.id.ivDriveinfo);
		// Shows the bundled driver icon until the photo download calls back with a bitmap.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.driver_icon);
		ivDriveinfo.setImageBitmap(bitmap);
		ivDriverPhonecall = (ImageView) findViewById(R.id.ivDriverPhonecall);
		// The call icon stays hidden, though showDriverInfo still stores the phone number on it as
		// content description.
		ivDriverPhonecall.setVisibility(View.GONE);
		tvDriverName = (TextView) findViewById(R.id.tvDriverName);
		tvPlateNumber = (TextView) findViewById(R.id.tvPlateNumber);
		rbDriverScoreBar = (RatingBar) findViewById(R.id.rbDriverScoreBar);
		tvDriverScore = (TextView) findViewById(R.id.tvDriverScore);
		mlvOrderCostDetails = (ListView) findViewById(R.id.mlvOrderCostDetails);
		tvPeopleNumber = (TextView) findViewById(R.id.tvPeopleNumber);
		tvTotalCost = (TextView) findViewById(R.id.tvTotalCost);
		tvPayType = (TextView) findViewById(R.id.tvPayType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:// 返回
			this.finish();
			break;
		default:
			break;
		}
	}
	
	private void getBillingInformation(){
		try{
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);
			paraObject.setRedundancy1(orderId);

			// Request class 10004, method 1, with the order id carried in redundancy1.
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10004, 1, paraObject);

			// Matches the check in processingResult: the request class digits followed by the
			// method, 10004 and 1.
			String command = "100041";

			HttpUtil.postClient(context,MyApplication.CUSTOMER_BASEURL, handler, GET_BILLINGINFORMATION_SUCCESS, command, stringEntity);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void processingResult(Bundle bundle) {
		String command = bundle.getString("command");
		int resultStatus = bundle.getInt("resultStatus");
		// A status of -1 only shows the connection-error toast; nothing is parsed.
		if (resultStatus == -1) {// 网络或服务器故障
			ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
		} else {
			String responseBody = bundle.getString("responseBody");
			System.out.println("接口返回：" + command + "  " + responseBody);
			Log.i(TAG, "接口返回：" + command + "  " + responseBody);
			// A null or "{}" body is dropped silently, with no toast and no display.
			if (responseBody != null && !responseBody.equals("{}")) {
				Gson gsonResult = new Gson();
				ResultValueObject resultValueObject = gsonResult.fromJson(responseBody,ResultValueObject.class);

				// Result code "0" marks a server-side error; its message is shown, or the generic
				// connection error when the message is null.
				if (resultValueObject.getResultCode().equals("0")) {// 返回错误提示
					if (resultValueObject.getResultMessage() != null) {
						ToastUtil.showToast(_this,resultValueObject.getResultMessage(), 1000);
					} else {
						ToastUtil.showToast(_this,R.string.common_service_connection_error, 1000);
					}
				} else {
					Gson gson = new Gson();
					// Only the billing command is handled; a successful response for any other
					// command does nothing.
					if (command.equals("100041")) {
						String json = null;
						if(resultValueObject.getResultObj1() != null){
							// The untyped result object is turned back into JSON and parsed again,
							// to get a typed BillingInformationModel.
							json = gson.toJson(resultValueObject.getResultObj1());
							billingInformationModel = gson.fromJson(json, BillingInformationModel.class);
						}
						if(resultValueObject.getResultObj2() != null){
							json = gson.toJson(resultValueObject.getResultObj2());
							// The TypeToken keeps the element type, so the list holds
							// BillingDetailModel objects rather than generic maps.
							billingDetailList = gson.fromJson(json, new TypeToken<List<BillingDetailModel>>() {}.getType());
							
						}
						handler.sendEmptyMessage(SHOW_BILLINGINFORMATION);
					}
						
				}
			}
		}
	}
	
	private void showDriverInfo() {
		// Concatenating with "" turns the value into text; a null telephone becomes "null".
		ivDriverPhonecall.setContentDescription(""+billingInformationModel.getTelephone());
		tvDriverName.setText(billingInformationModel.getDriverName());
		tvPlateNumber.setText(billingInformationModel.getPlateNumber());
		tvDriverScore.setText(""+billingInformationModel.getScore());
		rbDriverScoreBar.setRating(billingInformationModel.getScore());
	}
	
	/**
	 * 获取司机图片
	 */
	private void getDriverBitmap(){
		if (mDownloader == null) {
			mDownloader = new ImageDownloader();
		}
		if (mDownloader != null) {
			// On success the callback replaces the default icon; no other callback is set here, so
			// on failure the icon stays.
			mDownloader.imageDownload(url, ivDriveinfo, MyApplication.tempDriverPhotoDownLoad, OrderMessageActivity.this, new OnImageDownload() {

				@Override
				public void onDownloadSucc(Bitmap bt, String c_url,
						ImageView mimageView) {
					ivDriveinfo.setImageBitmap(bt);
				}
			});
		}
		
	}
}
