/*
 * Shows the bill for an intercity ride order and lets the passenger pay it through Alipay or
 * WeChat. onCreate builds one public static Handler, and every asynchronous result comes back
 * through it: the billing HTTP response (sent on to processingResult), the Alipay result, the
 * WeChat completion signal, a driver-paid notice and the exit reset. Billing data either comes
 * ready-made in the Intent when its flag extra is 1, or is fetched from the server by
 * getBillingInformation. Both paths end by posting SHOW_BILLINGINFORMATION, so the screen is
 * filled from the same fields either way. onClick keeps the two payment check boxes exclusive and
 * starts the chosen payment, disabling the pay button until a failure or cancel turns it back on.
 */
package com.jallarex.callbus_ryujo.control.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabActivity;
import com.jallarex.callbus_ryujo.control.adapter.OrderIntercityCarPayAdapter;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.CircleImageView;
import com.jallarex.callbus_ryujo.customview.customscoller.MyListView;
import com.jallarex.callbus_ryujo.model.BillingDetailModel;
import com.jallarex.callbus_ryujo.model.BillingInformationModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.PayAlipayModel;
import com.jallarex.callbus_ryujo.model.PayWeChatModel;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;
import com.jallarex.callbus_ryujo.utils.alipay.AlipayUtil;
import com.jallarex.callbus_ryujo.utils.alipay.Result;
import com.jallarex.callbus_ryujo.utils.imagedownloaded.ImageDownloader;
import com.jallarex.callbus_ryujo.utils.imagedownloaded.OnImageDownload;
import com.jallarex.callbus_ryujo.utils.service.SocketService;
import com.jallarex.callbus_ryujo.utils.socket.LxNettyClientHandler;
import com.jallarex.callbus_ryujo.utils.wechatpay.WeixinPay;
import com.jallarex.callbus_ryujo.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class OrderIntercityCarPayActivity extends Activity implements View.OnClickListener {
	/** 订单支付专用 */
	private static final String TAG = "MicroMsg.SDKSample.PayActivity";
	/** 日志 */
	private static final String TAG1 = "RequstClient";
	/** 获取账单信息返回 */
	private static final int GET_BILLINGINFORMATION_SUCCESS = 1;
	/** 显示司机费用 */
	private static final int SHOW_BILLINGINFORMATION = 2;
	/** SDK_PAY_FLAG */
	private static final int SDK_PAY_FLAG = 10001;
	/**  SDK_PAY_WX_FLAG微信支付完成*/
	private static final int SDK_PAY_WX_FLAG = 10002;
	/**  EXIT_APP */
	private static final int EXIT_APP = 3;
	/**  DRIVERTOPAY司机帮代付成功*/
	private static final int DRIVERTOPAY = 0;
	/**  handler Handler */
	public static Handler handler;
	/**  btnBack Button */
	private Button btnBack;
	/**  tvTitle TextView */
	private TextView tvTitle;
	/**  ivDriveinfo CircleImageView */
	private CircleImageView ivDriveinfo;
	/**  ivDriverPhonecall ImageView */
	private ImageView ivDriverPhonecall;
	/**  tvDriverName TextView */
	private TextView tvDriverName;
	/**  tvPlateNumber TextView */
	private TextView tvPlateNumber;
	/**  rbDriverScoreBar RatingBar */
	private RatingBar rbDriverScoreBar;
	/**  tvDriverScore TextView */
	private TextView tvDriverScore;
	/**  mlvOrderCostDetails MyListView */
	private MyListView mlvOrderCostDetails;
	/**  cbOrderAlipay CheckBox */
	private CheckBox cbOrderAlipay;
	/**  cbOrderWx CheckBox */
	private CheckBox cbOrderWx;
	/**  tvPeopleNumber TextView */
	private TextView tvPeopleNumber;
	/**  tvTotalCost TextView */
	private TextView tvTotalCost;
	/**  btnPay Button */
	private Button btnPay;
	/**  adapter OrderIntercityCarPayAdapter */
	private OrderIntercityCarPayAdapter adapter;
	/** 为1时账单信息由Intent传入，否则联网获取 */
	private int flag = 0;
	/** context Context */
	private Context context;
	/** 页面对象 */
	private Activity _this;
	/** 订单ID */
	private Long orderId;
	/** 支付宝信息 */
	private PayAlipayModel payAlipayModel;
	/** 支付微信信息 */
	private PayWeChatModel payWeChatModel;
	/** 微信支付专用 */
	private IWXAPI api;
	/** 账单信息 */
	private BillingInformationModel billingInformationModel = new BillingInformationModel();
	/**  List<BillingDetailModel>  */
	private List<BillingDetailModel> billingDetailList = new ArrayList<BillingDetailModel>();
	/**  url String */
	private String url = "";
	/**  mDownloader ImageDownloader */
	ImageDownloader mDownloader;

	/**
	 * Registers the activity, makes sure a socket exists, builds the shared handler and then loads
	 * the bill. initView runs before the handler is created, so the views that the handler's
	 * branches write to are already assigned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_intercitycar_pay);
		context = this;
		_this = this;

		// Records in shared application state that the pay screen has been opened.
		MyApplication.payActivity = 1;
		// The contains check keeps the same instance from being added to the cached activity list
		// twice.
		if (!CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this);
		}
		// 打开socket
		if (LxNettyClientHandler.channel == null) {
			// A socket is started only when no channel exists yet.
			SocketService.startSocket();
		}
		/** 初始化View */
		initView();
		// Nothing in this class sends DRIVERTOPAY or SDK_PAY_WX_FLAG; because the field is public
		// and static, other code can post them without a reference to this activity.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case GET_BILLINGINFORMATION_SUCCESS:// 联网返回
					processingResult(msg.getData());
					break;
				case EXIT_APP:
					// onKeyDown hands this handler and EXIT_APP to MainTabActivity.exit; when that
					// message comes back, the shared isExit flag is reset to false.
					MainTabActivity.isExit = false;
					break;
                case DRIVERTOPAY://司机帮代付成功
                    ToastUtil.showToast(_this, "司机代付成功", 1000);

                    // The driver-paid path sends flag 0 and no billing model, unlike the two
                    // self-pay success paths, which send flag 1 and the bill. In all three the
                    // socket is stopped after finishing.
                    Intent intents = new Intent(context, PaySuccessActivity.class);
                    intents.putExtra("flag", 0);
                    intents.putExtra("orderId", orderId);
                    startActivity(intents);
                    finish();
                    SocketService.stopSocket();
                    break;
				case SHOW_BILLINGINFORMATION:// 显示信息
					// url must be set before getDriverBitmap, which reads the field rather than
					// taking a parameter.
					url = billingInformationModel.getPhoto();
					showDriverInfo();
					getDriverBitmap();//显示司机头像的图片
					// With a customer count of 3 and a real price of 45, the labels read 我有3人 and
					// 合计：45元.
					tvPeopleNumber.setText("我有" + billingInformationModel.getCustomerNum() + "人");
					tvTotalCost.setText("合计：" + billingInformationModel.getRealPrice() + "元");
					// A new adapter is built on each display, wrapping whichever billingDetailList
					// is current: the one from the Intent or the one decoded from the response.
					adapter = new OrderIntercityCarPayAdapter(billingDetailList, context);
					mlvOrderCostDetails.setAdapter(adapter);

					break;

				case SDK_PAY_FLAG: {
					// msg.obj is the raw result string from the pay call; Result parses out the
					// resultStatus that the branches below compare.
					Result resultObj = new Result((String) msg.obj);
					String resultStatus = resultObj.resultStatus;

					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						ToastUtil.showToast(_this, context.getResources().getString(R.string.paySuccess),
								2000);

						Intent intent = new Intent(context, PaySuccessActivity.class);
						intent.putExtra("flag", 1);
						intent.putExtra("billingInformationModel", billingInformationModel);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
						finish();
						SocketService.stopSocket();
					} else {
						// The button was disabled when payment started, so every non-success
						// status turns it back on to allow a retry.
						btnPay.setEnabled(true);
						// 判断resultStatus 为非"9000"则代表可能支付失败
						// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							ToastUtil.showToast(_this, context.getResources().getString(R.string.payHandle), 2000);

						} else if (TextUtils.equals(resultStatus, "6001")) {
							ToastUtil.showToast(_this, context.getResources().getString(R.string.payCancel), 2000);
						} else if (TextUtils.equals(resultStatus, "6002")) {
							ToastUtil.showToast(_this, context.getResources().getString(R.string.payNetWorkError), 2000);
						} else {// 其它值就可以判断为支付失败
							ToastUtil.showToast(_this, context.getResources().getString(R.string.payFaild), 2000);
						}
					}
					break;
				}
				case SDK_PAY_WX_FLAG: {//微信支付
					// The WeChat callback activity is closed first, whatever the outcome.
					CacheActivity.finishSingleActivityByClass(WXPayEntryActivity.class);
					// wxPayResult 为0则代表支付成功
					if (MyApplication.wxPayResult == 0) {
						ToastUtil.showToast(_this, context.getResources().getString(R.string.paySuccess),
								2000);

						Intent intent = new Intent(context, PaySuccessActivity.class);
						intent.putExtra("flag", 1);
						intent.putExtra("billingInformationModel", billingInformationModel);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
						finish();

						SocketService.stopSocket();
					} else {
						if (MyApplication.wxPayResult == -2) {
							btnPay.setEnabled(true);
							ToastUtil.showToast(_this, context.getResources().getString(R.string.payCancel), 2000);
						} else {// 其它值就可以判断为支付失败
							btnPay.setEnabled(true);
							ToastUtil.showToast(_this, context.getResources().getString(R.string.payFaild), 2000);
						}
					}
					break;
				}
				default:
					break;
				}
			}
		};

		Intent i = getIntent();
		flag = i.getIntExtra("flag", 0);
		// Without extras, flag falls back to 0, which selects the network fetch. orderId falls
		// back to -1, and that value is then sent in the billing request.
		orderId = i.getLongExtra("orderId", -1);

		if (flag == 1) {
			// When flag is 1, all four objects come from the extras. Either payment model may be
			// absent, and onClick checks for null before paying.
			billingInformationModel = (BillingInformationModel) i.getSerializableExtra("billingInformationModel");
			billingDetailList = (List<BillingDetailModel>) i.getSerializableExtra("billingDetailList");
			payAlipayModel = (PayAlipayModel) i.getSerializableExtra("payAlipayModel");
			payWeChatModel = (PayWeChatModel) i.getSerializableExtra("payWeChatModel");
			// Posting instead of calling directly sends the Intent case through the same handler
			// branch as the network result, after onCreate returns.
			handler.sendEmptyMessage(SHOW_BILLINGINFORMATION);
		} else {
			// This progress dialog is dismissed in processingResult when the response arrives.
			HttpUtil.showProgress(context, getResources().getString(R.string.common_loading));
			getBillingInformation();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is only logged and is not stored, so getIntent still returns the one that
		// started the activity.
		Log.i("TAG", "-----支付返回");
		super.onNewIntent(intent);
	}

	/** 初始化View */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("订单支付");
		btnBack = (Button) findViewById(R.id.btnBack);
		// The back button is hidden, so back navigation goes through onKeyDown; the click listener
		// is still registered.
		btnBack.setVisibility(View.GONE);
		btnBack.setOnClickListener(this);
		ivDriveinfo = (CircleImageView) findViewById(R.id.ivDriveinfo);
		// The bundled driver icon is shown until a downloaded photo replaces it in
		// getDriverBitmap.
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.driver_icon);
		ivDriveinfo.setImageBitmap(b);
		ivDriverPhonecall = (ImageView) findViewById(R.id.ivDriverPhonecall);
		// The call icon stays hidden, although showDriverInfo still writes the phone number into
		// its content description.
		ivDriverPhonecall.setVisibility(View.GONE);
		tvDriverName = (TextView) findViewById(R.id.tvDriverName);
		tvPlateNumber = (TextView) findViewById(R.id.tvPlateNumber);
		rbDriverScoreBar = (RatingBar) findViewById(R.id.rbDriverScoreBar);
		tvDriverScore = (TextView) findViewById(R.id.tvDriverScore);
		mlvOrderCostDetails = (MyListView) findViewById(R.id.mlvOrderCostDetails);
		cbOrderAlipay = (CheckBox) findViewById(R.id.cbOrderAlipay);
		cbOrderWx = (CheckBox) findViewById(R.id.cbOrderWx);
		// Alipay is preselected, so exactly one channel is checked from the start.
		cbOrderAlipay.setChecked(true);
		cbOrderWx.setChecked(false);
		cbOrderAlipay.setOnClickListener(this);
		cbOrderWx.setOnClickListener(this);
		tvPeopleNumber = (TextView) findViewById(R.id.tvPeopleNumber);
		tvTotalCost = (TextView) findViewById(R.id.tvTotalCost);
		btnPay = (Button) findViewById(R.id.btnPay);
		btnPay.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		// A CheckBox has already toggled by the time onClick runs. If the tapped box is now
		// checked, the other is cleared; if the tap unchecked it, it is checked again, so one box
		// always stays selected. With Alipay checked, tapping Alipay leaves it checked, and
		// tapping WeChat checks WeChat and clears Alipay.
		switch (v.getId()) {
		case R.id.cbOrderAlipay:
			btnPay.setEnabled(true);
			if (cbOrderAlipay.isChecked()) {
				cbOrderWx.setChecked(false);
			} else {
				cbOrderAlipay.setChecked(true);
			}
			break;
		case R.id.cbOrderWx:
			btnPay.setEnabled(true);
			if (cbOrderWx.isChecked()) {
				cbOrderAlipay.setChecked(false);
			} else {
				cbOrderWx.setChecked(true);
			}
			break;
		case R.id.btnPay:// 继续支付
			// Disabled before validation; only a failed check here or a non-success result in the
			// handler turns it back on.
			btnPay.setEnabled(false);
			Boolean alipay = cbOrderAlipay.isChecked();
			Boolean wxpay = cbOrderWx.isChecked();

			if (alipay) {
				// Alipay counts as unavailable when no model was loaded or its seller is empty.
				if (payAlipayModel == null || payAlipayModel.getSeller().equals("")) {
					ToastUtil.showToast(_this, getResources().getString(R.string.payAlipayUnavailable), 2000);
					btnPay.setEnabled(true);
				} else {
					// The order ID and real price are passed as strings. pay is given the shared
					// handler, whose SDK_PAY_FLAG branch handles the outcome.
					AlipayUtil alipayUtil = new AlipayUtil(_this, payAlipayModel.getPartner(),
							payAlipayModel.getSeller(), payAlipayModel.getPrivateKey(),
							orderId + "", payAlipayModel.getNoticeUrl(), billingInformationModel.getRealPrice() + "",
							getResources().getString(R.string.paySubject), getResources().getString(R.string.payBody));
					alipayUtil.pay(handler);
				}
			} else if (wxpay) {
				// 微信支付
				MyApplication.wxPaySource = 0;//微信支付来源，区别乘客自己订单支付，跟帮司机代付
				// WeChat needs a non-null, non-empty app ID plus a non-empty app key and prepay
				// ID; otherwise the button is turned back on with a message.
				if (payWeChatModel == null || payWeChatModel.getAppId() == null
						|| payWeChatModel.getAppId().equals("") || payWeChatModel.getAppKey().equals("")
						|| payWeChatModel.getPrepayid().equals("")) {
					ToastUtil.showToast(_this, getResources().getString(R.string.payWXUnavailable), 2000);
					btnPay.setEnabled(true);
				} else {
					// After a successful launch the button stays disabled until the
					// SDK_PAY_WX_FLAG message reports the result.
					WeixinPay weixinPay = new WeixinPay(_this, payWeChatModel);
					weixinPay.weiXinLaunch();
				}
			}
			break;
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取账单信息
	 */
	private void getBillingInformation() {
		try {
			// The request carries the customer ID, token and order ID (in redundancy1). The
			// command string must match the one processingResult checks, or the response is not
			// decoded.
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);
			paraObject.setRedundancy1(orderId);
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10004, 1, paraObject);
			String command = "100041";
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler, GET_BILLINGINFORMATION_SUCCESS,
					command, stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回处理
	 */
	private void processingResult(final Bundle bundle) {
		// Cases are checked in this order: resultStatus -1 gives a connection error; a null or
		// "{}" body does nothing; result code "0" shows the server message; a missing resultObj1
		// shows the message; only then is the bill decoded.
		String command = bundle.getString("command");
		int statu = bundle.getInt("resultStatus");
		// The dialog is dismissed before any branch, so it closes on every outcome that reaches
		// this method.
		HttpUtil.dismissProgress();
		if (statu == -1) {
			ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
		} else {
			String responseBody = bundle.getString("responseBody");
			Log.i(TAG1, "接口返回：" + command + "  " + responseBody);
			if (responseBody == null || responseBody.equals("{}")) {

			} else {
				Gson gsonResult = new Gson();
				ResultValueObject resultValueObject = gsonResult.fromJson(responseBody, ResultValueObject.class);

				// Result code "0" is treated as a failure. The server's message is shown, or a
				// generic connection error when there is none.
				if (resultValueObject.getResultCode().equals("0")) {
					if (resultValueObject.getResultMessage() != null) {
						ToastUtil.showToast(_this, resultValueObject.getResultMessage(), 1000);
					} else {
						ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
					}
				} else {
					Gson gson = new Gson();
					if (resultValueObject.getResultObj1() == null) {
						if (resultValueObject.getResultMessage() != null) {
							ToastUtil.showToast(_this, resultValueObject.getResultMessage(), 1000);
						} else {
							ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
						}
					} else {
						if (command.equals("100041")) {
							// resultObj1 is serialized back to JSON and parsed again so that it
							// becomes a typed BillingInformationModel; objects 2 to 4 go through
							// the same round trip.
							String json = gson.toJson(resultValueObject.getResultObj1());
							billingInformationModel = gson.fromJson(json, BillingInformationModel.class);
							// Objects 2 to 4 are optional. When one is missing, the earlier value
							// is kept: the initial empty list, or a null payment model that
							// onClick reports as unavailable.
							if (resultValueObject.getResultObj2() != null) {
								json = gson.toJson(resultValueObject.getResultObj2());
								billingDetailList = gson.fromJson(json, new TypeToken<List<BillingDetailModel>>() {
								}.getType());
							}

							if (resultValueObject.getResultObj3() != null) {
								json = gson.toJson(resultValueObject.getResultObj3());
								payAlipayModel = gson.fromJson(json, PayAlipayModel.class);
							}
							if (resultValueObject.getResultObj4() != null) {
								json = gson.toJson(resultValueObject.getResultObj4());
								payWeChatModel = gson.fromJson(json, PayWeChatModel.class);
							}
							handler.sendEmptyMessage(SHOW_BILLINGINFORMATION);
						}
					}
				}
			}
		}
	}

	/**
	 * 显示司机信息
	 */
	private void showDriverInfo() {
		// The driver's phone number is kept as text on the hidden call icon.
		ivDriverPhonecall.setContentDescription(String.valueOf(billingInformationModel.getTelephone()));
		tvDriverName.setText(billingInformationModel.getDriverName());
		tvPlateNumber.setText(billingInformationModel.getPlateNumber());
		// The same score fills both the text label and the rating bar.
		tvDriverScore.setText(billingInformationModel.getScore()+"");
		rbDriverScoreBar.setRating(billingInformationModel.getScore());
	}

	/**
	 * 如果目录里没有相应头像则下载，有则直接显示
	 */
	private void getDriverBitmap() {
		// The downloader is created on the first display and reused afterwards.
		if (mDownloader == null) {
			mDownloader = new ImageDownloader();
		}
		if (mDownloader != null) {
			// Looks for the photo in the temporary driver-photo location and downloads it if it is
			// not there. The callback replaces the default icon with the bitmap it receives.
			mDownloader.imageDownload(url, ivDriveinfo, MyApplication.tempDriverPhotoDownLoad, this,
					new OnImageDownload() {
						@Override
						public void onDownloadSucc(Bitmap imagebitmap, String c_url, ImageView mimageView) {
							ivDriveinfo.setImageBitmap(imagebitmap);
						}
					});
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled (repeat count 0). It is consumed so the activity
		// does not finish and is passed to MainTabActivity.exit; repeats from a held key fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			MainTabActivity.exit(context, handler,EXIT_APP);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
