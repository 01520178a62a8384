/*
 * Shows the driver of a finished order and lets the customer rate and review that driver. onCreate
 * reads the order id and flag from the intent, builds the views with submit disabled, and posts
 * command 100054 to fetch the driver details. HttpUtil hands each reply to the handler, which
 * passes it to processingResult. processingResult parses the JSON and, depending on the command
 * echoed back, either posts a message that shows the driver and enables submit, or, after a 100051
 * submission, posts the message that closes this screen and PaySuccessActivity. The submission
 * sends the driver id stored from the detail reply, so a submission can only follow a detail load.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.CircleImageView;
import com.jallarex.callbus_ryujo.model.AppraiseResultsModel;
import com.jallarex.callbus_ryujo.model.DriverInfoModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;
import com.jallarex.callbus_ryujo.utils.imagedownloaded.ImageDownloader;
import com.jallarex.callbus_ryujo.utils.imagedownloaded.OnImageDownload;

import org.apache.http.entity.StringEntity;

@SuppressLint("HandlerLeak")
public class PayAppraiseActivity extends Activity implements View.OnClickListener {

	private Context context;
	private static final String TAG = "RequstClient";

	private Activity _this;
	private TextView tvTitle;
	private CircleImageView ivDriveinfo;
	private Button btnBack, btnSubmit;
	private ImageView ivDriverPhonecall;
	private TextView tvDriverName, tvPlateNumber;
	private RatingBar rbDriverScoreBar;
	private TextView tvDriverScore, tvComplain;
	private RatingBar rbScore;
	private EditText etAppraiseContent;
	/**
	 * Holds -1 when the launching intent carries no orderId extra.
	 */
	private Long orderId;
	private final static int GET_ORDERINTERCITYCARDETAIL_SUCCESS = 1,
			SHOW_ORDERINTERCITYCARDETAIL = 2, SUBMIT_APPRAISERESULT_SUCCESS = 3;
	private Handler handler;
	/**
	 * A flag of 0 or 1 selects orderType 2; any other flag selects 1.
	 */
	private int flag = 0, orderType;
	/**
	 * Starts as an empty model and is replaced only when a detail reply carries resultObj2.
	 */
	private DriverInfoModel driverInfoModel = new DriverInfoModel();
	ImageDownloader mDownloader;
	private String url = "";
	private Long driverId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_appraise);
		context = this;
		_this = this;

		if (!CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this);
		}
		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", 0);
		orderId = intent.getLongExtra("orderId", -1L);
		initView();
		// The handler must exist before the detail request below, because postClient receives it
		// and reports back through it. It is bound to the main thread, so view updates in it are
		// allowed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Replies to both the detail request and the submission arrive under this code;
				// processingResult tells them apart by command.
				case GET_ORDERINTERCITYCARDETAIL_SUCCESS:
					processingResult(msg.getData());
					break;
				case SHOW_ORDERINTERCITYCARDETAIL:
					if (driverInfoModel != null) {
						url = driverInfoModel.getPhoto();
						getDriverBitmap();
						driverId = driverInfoModel.getDriverId();
						showDriverInfo();
						// Submit stays disabled until here, so driverId has already been taken
						// from a detail reply before any submission.
						btnSubmit.setEnabled(true);
					} else {
						ToastUtil.showToast(_this, "司机信息获取失败", 1000);
					}
					break;
				case SUBMIT_APPRAISERESULT_SUCCESS:
					ToastUtil.showToast(_this,
							R.string.toast_common_submit, 1000);
					// Closes the payment result screen as well, so finishing this one does not
					// return the user to it.
					CacheActivity.finishSingleActivityByClass(PaySuccessActivity.class);
					finish();
					break;
				default:
					break;
				}
			}
		};
		// Only orderType and the log text differ between the branches. For example, flag 1 from
		// PaySuccessActivity gives orderType 2, which is sent as redundancy2 in the same 100054
		// request.
		if (flag == 0 || flag == 1) {
			orderType = 2;// 拼车
			Log.i("TAG", "城际评价：" + orderId);
			getOrderIntercitycarDetail();// 获取用户中心-我的订单-订单详情
		} else {
			orderType = 1;// 市内
			Log.i("TAG", "市内评价：" + orderId);
			getOrderIntercitycarDetail();// 获取用户中心-我的订单-订单详情
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText("评价");
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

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
		// The fee-details link appears only for the flags that map to orderType 2.
		if (flag == 0 || flag == 1) {
			tvComplain.setVisibility(View.VISIBLE);
			tvComplain.setText("费用详情");
			tvComplain.setOnClickListener(this);
		} else {
			tvComplain.setVisibility(View.GONE);
		}
		rbScore = (RatingBar) findViewById(R.id.rbScore);
		etAppraiseContent = (EditText) findViewById(R.id.etAppraiseContent);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		// Enabled in the handler once driver info has been shown.
		btnSubmit.setEnabled(false);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSubmit:
			submitAppraise();

			break;
		// Opens OrderMessageActivity for the same order id.
		case R.id.tvComplain:
			Intent intent = new Intent();
			intent.putExtra("orderId", orderId);
			intent.setClass(context, OrderMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends customer id and token from MyApplication, orderId as redundancy1 and orderType as
	 * redundancy2, encoded with codes 10005 and 4 under command 100054. An exception is only
	 * printed, and submit then stays disabled.
	 */
	private void getOrderIntercitycarDetail() {
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);
			paraObject.setRedundancy1(orderId);
			paraObject.setRedundancy2(orderType);
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10005,
					4, paraObject);
			// Must match the string processingResult compares; otherwise the reply is parsed but
			// no branch acts on it.
			String command = "100054";
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL,
					handler, GET_ORDERINTERCITYCARDETAIL_SUCCESS, command,
					stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the rating: rbScore's float value and the text, which may be empty. The reply goes
	 * through processingResult, which posts SUBMIT_APPRAISERESULT_SUCCESS only on success.
	 */
	private void submitAppraise() {
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			AppraiseResultsModel appraiseResultsModel = new AppraiseResultsModel();
			appraiseResultsModel.setOrderId(orderId);
			appraiseResultsModel.setDriverScore(rbScore.getRating());
			appraiseResultsModel.setEvaluationDescription(etAppraiseContent
					.getText().toString());
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);
			// driverId is the value stored by the last SHOW_ORDERINTERCITYCARDETAIL message.
			paraObject.setDriverId(driverId);
			paraObject.setRedundancyObj1(appraiseResultsModel);
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10005,
					1, paraObject);
			String command = "100051";
			// Reuses the detail message code, so the reply still reaches processingResult.
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL,
					handler, GET_ORDERINTERCITYCARDETAIL_SUCCESS, command,
					stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in this order: a resultStatus of -1 shows a connection toast; a null or "{}" body
	 * shows nothing; a resultCode of "0" shows an error toast; any other code is routed by
	 * command.
	 */
	private void processingResult(Bundle bundle) {
		String command = bundle.getString("command");
		if (bundle.getInt("resultStatus") == -1) {// 连接网络失败
			ToastUtil.showToast(_this, R.string.common_service_connection_error,
					1000);
		} else {
			String responseBody = bundle.getString("responseBody");
			System.out.println("接口返回：" + command + "  " + responseBody);
			Log.i(TAG, "接口返回：" + command + "  " + responseBody);
			if (responseBody != null && !responseBody.equals("{}")) {
				Gson gsonResult = new Gson();
				ResultValueObject resultValueObject = gsonResult.fromJson(
						responseBody, ResultValueObject.class);
				// Here "0" means failure. A body with resultCode "0" shows its resultMessage or a
				// generic error, and any other code goes to the success branch.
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
					if (command.equals("100054")) {// 获取用户中心-我的订单-根据订单编号获取拼车订单的详细信息
						// Without resultObj2 the earlier model is kept, but SHOW is still posted.
						if (resultValueObject.getResultObj2() != null) {
							// Serializing and parsing again turns whatever Gson built for
							// resultObj2 into a DriverInfoModel.
							json = gson.toJson(resultValueObject.getResultObj2());
							driverInfoModel = gson.fromJson(json,
									DriverInfoModel.class);
						}
						handler.sendEmptyMessage(SHOW_ORDERINTERCITYCARDETAIL);
					} else if (command.equals("100051")) {// 订单评价管理-新增评价记录
						ToastUtil.showToast(_this, getResources()
								.getString(R.string.toast_submit_success), 2000);
						handler.sendEmptyMessage(SUBMIT_APPRAISERESULT_SUCCESS);
					}
				}
			}
		}
	}

	/**
	 * Fills the name, plate and score views from driverInfoModel; the handler calls it after the
	 * photo download has started.
	 */
	private void showDriverInfo() {
		ivDriverPhonecall.setContentDescription(String.valueOf(driverInfoModel.getPhoto()));
		tvDriverName.setText(driverInfoModel.getDriverName());
		tvPlateNumber.setText(driverInfoModel.getPlateNumber());
		// A score of 4.5 shows "4.5" and sets the bar to 4.5. A null score shows "0.0" and leaves
		// the bar at its layout value.
		if(driverInfoModel.getScore()!=null){
			tvDriverScore.setText("" + driverInfoModel.getScore());
			rbDriverScoreBar.setRating(driverInfoModel.getScore());
		}else{
			tvDriverScore.setText("0.0");
		}
	}

	/**
	 * Creates the downloader on first use and requests the photo at url. The default driver icon
	 * set in initView stays until the success callback replaces it.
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
