/*
 * Shows an intercity trip in progress and keeps it current from server responses and pushed
 * commands. onCreate builds the static handler and then asks for the order details. Every request
 * goes through HttpUtil.postClient with that handler and a result code. processingResult parses
 * the reply by its command string and posts a SHOW_ message, and that message updates the views or
 * starts the next request. Pushed commands arrive as GET_TRAVELRECORD and are kept in commandCode,
 * which then picks the follow-up once the trip record list is shown. The same handler also drives
 * the cancel-order popup, the payment popup and background notifications.
 */
package com.jallarex.callbus_ryujo.control.activity.main;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.order.OrderIntercityCarPayActivity;
import com.jallarex.callbus_ryujo.control.activity.order.PaySuccessActivity;
import com.jallarex.callbus_ryujo.control.adapter.IntercityCarDetailsAdapter;
import com.jallarex.callbus_ryujo.control.adapter.OrderCancelOptionAdapter;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.CircleImageView;
import com.jallarex.callbus_ryujo.model.BillingDetailModel;
import com.jallarex.callbus_ryujo.model.BillingInformationModel;
import com.jallarex.callbus_ryujo.model.BusinessModel;
import com.jallarex.callbus_ryujo.model.CancelReasonModel;
import com.jallarex.callbus_ryujo.model.DriverInfoModel;
import com.jallarex.callbus_ryujo.model.OrderDetailModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.PayAlipayModel;
import com.jallarex.callbus_ryujo.model.PayWeChatModel;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.model.SingleResultIntercityModel;
import com.jallarex.callbus_ryujo.model.TravelRecordModel;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;
import com.jallarex.callbus_ryujo.utils.Tools;
import com.jallarex.callbus_ryujo.utils.imagedownloaded.ImageDownloader;
import com.jallarex.callbus_ryujo.utils.imagedownloaded.OnImageDownload;
import com.jallarex.callbus_ryujo.utils.service.SocketService;
import com.jallarex.callbus_ryujo.utils.socket.LxNettyClientHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 途中、到达。
 */
public class IntercityCarDetailsActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Set in onCreate to the newest instance; requests, background checks and the handler's
	 * intents all use it, so it points at whichever instance ran onCreate last.
	 */
	private static Context context;
	private Activity _this;
	/**
	 * Tag for the Log.i calls in processingResult.
	 */
	private static final String TAG = "RequstClient";

	/**
	 * Set to true in onResume when the system parameters are present, and back to false when the
	 * handler receives what 100.
	 */
	public static boolean isReLogin = false;

	// 标题
	private TextView tvTitle;
	// 返回按钮
	private Button btnBack;
	// 取消订单按钮
	private Button btnCancelOrder;
	// 起点
	private TextView tvStartPoint;
	// 终点
	private TextView tvEndPoint;
	// 出发时间
	private TextView tvStartTime;
	// 人数
	private TextView tvPeopleNumber;
	// 业务类型
	private TextView tvBusinessType;
	// 车主头像
	private CircleImageView ivDriverhead;

	// 列表界面
	private ListView lvDetails;
	// 适配器
	private IntercityCarDetailsAdapter adapter;

	// 消息集合
	private List<TravelRecordModel> list = new ArrayList<TravelRecordModel>();

	// 得到订单信息对象
	private SingleResultIntercityModel singleResultIntercityModel = new SingleResultIntercityModel();

	// 支付窗口
	private RelativeLayout rvPaymentPopupWindow;
	/**
	 * 付款标志位 0为乘客支付 1为司机代付
	 */
	private int payFlag = 0;

	// 得到账单信息对象
	private BillingInformationModel billingInformationModel = new BillingInformationModel();

	// 得到账单详情集合
	private List<BillingDetailModel> billingDetailList = new ArrayList<BillingDetailModel>();

	// 得到支付宝模型
	private PayAlipayModel payAlipayModel = new PayAlipayModel();

	// 得到微信模型
	private PayWeChatModel payWeChatModel = new PayWeChatModel();

	// 得到订单详情模型
	private OrderDetailModel orderDetailModel = new OrderDetailModel();

	// 司机信息模型
	private DriverInfoModel driverInfoModel = new DriverInfoModel();

	// 业务列表
	private List<BusinessModel> businessList = new ArrayList<BusinessModel>();

	/**
	 * Built again by initPop each time SHOW_BILLINGINFORMATION runs with payFlag 0; null until
	 * then.
	 */
	private PopupWindow pop = null;

	/**
	 * Built again by initCancelOrderPop on each SHOW_CANCELREASON, over the cached
	 * cancelReasonList.
	 */
	private PopupWindow cancelOrderPop = null;

	/** 订单标识 */
	private Long orderId;

	/**
	 * Last pushed command code from GET_TRAVELRECORD; SHOW_TRAVELRECORD reads it to choose a
	 * follow-up. It starts empty, so the first record list, loaded from SHOW_ORDERDETAILS, matches
	 * no branch and only fills the list.
	 */
	private String commandCode = "";

	// 记录当前选中的id
	private int cancelReasonId;

	// 取消订单原因集合
	private List<CancelReasonModel> cancelReasonList;
	// listView
	private ListView lvOrderCancelReasonOption;

	// 获得页面的布局
	private View parentView;
	// 取消订单原因窗口
	private RelativeLayout rvCancelPopupWindow;

	/**
	 * 当前地址
	 */
	private String myPositionAddress;
	/**
	 * 当前经纬度
	 */
	private Double myPositionLatPoint;
	/**
	 * Filled from the order's start point in SHOW_ORDERDETAILS and passed to the adapter with the
	 * address; both are null until the details arrive.
	 */
	private Double myPositionLngPoint;

	/**
	 * GET_TRAVELRECORD carries commandCode and commandContent in its data bundle instead of a
	 * server reply. Each _SUCCESS code below is the message a request result arrives on, and
	 * processingResult turns it into the matching SHOW_ code.
	 */
	private static final int GET_TRAVELRECORD = 0;
	private static final int GET_TRAVELRECORD_SUCCESS = 1;
	private static final int SHOW_TRAVELRECORD = 2;

	private static final int GET_CANCELREASON_SUCCESS = 3;
	private static final int SHOW_CANCELREASON = 4;

	/**
	 * SUBMIT_CANCELREASON is the result code of the cancel request; SUBMIT_CANCELREASON_SUCCESS is
	 * the UI step after a successful reply.
	 */
	private static final int SUBMIT_CANCELREASON = 5;
	private static final int SUBMIT_CANCELREASON_SUCCESS = 6;

	private static final int GET_SINGLERESULT_SUCCESS = 7;
	private static final int SHOW_SINGLERESULT = 8;

	private static final int GET_BILLINGINFORMATION_SUCCESS = 9;
	private static final int SHOW_BILLINGINFORMATION = 10;

	private static final int GET_ORDERDETAILS_SUCCESS = 11;
	private static final int SHOW_ORDERDETAILS = 12;

	/**
	 * Handed to MainTabActivity.exit as the message this handler gets back; its case resets
	 * MainTabActivity.isExit.
	 */
	private static final int EXIT_APP = 13;

	/**
	 * Posted by processingResult on a failed or empty reply to any request except the order
	 * details.
	 */
	private static final int FAILD = 14;

	// 手势识别
	private GestureDetector mGestureDetector;
	/**
	 * Cleared in onStop, so only a resume that follows a stop runs HttpUtil.loginIdentify again.
	 */
	private boolean isAlive = true;

	/**
	 * Public and static, and replaced on each onCreate. It is created before the first
	 * getOrderDetails call, so the first reply has a target.
	 */
	public static Handler handlerInterDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// parentView is kept as the anchor for both popups' showAtLocation calls.
		parentView = getLayoutInflater().inflate(
				R.layout.activity_intercitycar_details_2, null);
		setContentView(parentView);
		context = this;
		_this = this;
		MyApplication.payActivity = 0;

		// 添加到统一管理类，以便最后退出的时候统一finish
		if (!CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this);
		}

		// 重新连接socket
		if (LxNettyClientHandler.channel == null) {
			SocketService.startSocket();
		}

		// initNotify must run before any notification is shown, because both show methods use the
		// static mBuilder it sets.
		initGesture();
		initNotify();

		Intent intent = getIntent();
		// With no "orderId" extra this is -1, and that value is sent in the first details request.
		orderId = intent.getLongExtra("orderId", -1);

		// The views must exist before the handler runs, since its cases write to them.
		initView();

		lvDetails = (ListView) findViewById(R.id.lvDetails);

		handlerInterDetails = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				// 刷新界面
				case GET_TRAVELRECORD:
					// The bundle has to carry commandCode; equals is called on it below.
					// Long.valueOf throws NumberFormatException when commandContent is not a whole
					// number.
					Bundle bundlemsg = msg.getData();
					commandCode = bundlemsg.getString("commandCode");
					orderId = Long.valueOf(bundlemsg.getString("commandContent"));

					// 提示信息请求订单历史状态
					if (commandCode.equals("C103") || commandCode.equals("C108")
							|| commandCode.equals("C114")) {
						getTravelRecord(orderId);
					} else {
						// A delay of 0 queues the message behind those already waiting rather than
						// running it inline.
						handlerInterDetails
								.sendEmptyMessageDelayed(SHOW_TRAVELRECORD, 0);
					}
					break;
				case GET_TRAVELRECORD_SUCCESS:
					processingResult(msg.getData());
					break;
				case SHOW_TRAVELRECORD:
					// 订单历史状态
					if (list != null && list.size() > 0) {
						// A new adapter is set on each update; an empty or null list leaves the
						// previous adapter in place.
						adapter = new IntercityCarDetailsAdapter(
								IntercityCarDetailsActivity.this, list);

						adapter.updateListView(list, myPositionLatPoint,
								myPositionLngPoint, myPositionAddress);
						lvDetails.setAdapter(adapter);
					}

					// 接单成功
					if (commandCode.equals("C103")) {
						// The single-order reply leads to SHOW_SINGLERESULT, which shows the
						// driver photo and may post a notification.
						getSingleResult(orderId);
					} else if (commandCode.equals("C105")) {
						ToastUtil.showToast(_this, "司机取消订单", 1000L);
						// C105 closes the screen with no further request.
						finish();
					} else if (commandCode.equals("C106")) {
						ToastUtil.showToast(_this, "订单已改派", 1000L);
						getSingleResult(orderId);
					} else if (commandCode.equals("C107")) {
						ToastUtil.showToast(_this, "订单业务项改变", 1000L);
					} else if (commandCode.equals("C108")) {
						ToastUtil.showToast(_this, "已上车", 1000L);
					} else if (commandCode.equals("C110")) {
						ToastUtil.showToast(_this, "添加附加费用", 1000L);
					} else if (commandCode.equals("C111")) {
						// A new bill: payFlag 0 chooses the payment popup, and resetting
						// billingRetried lets this bill's request be retried once on a connection
						// failure.
						payFlag = 0;
						billingRetried = false;
						getBillingInformation();
					} else if (commandCode.equals("C113")) {
						// C113 asks for no bill and goes straight to the success page through the
						// payFlag 1 branch.
						payFlag = 1;
						handlerInterDetails
								.sendEmptyMessageDelayed(SHOW_BILLINGINFORMATION, 0);
					} else if (commandCode.equals("C114")) {// 司机已出发
						ToastUtil.showToast(_this, "司机已出发", 1000L);
						// 在后台时发送通知
						if (Tools
								.isApplicationBroughtToBackground(IntercityCarDetailsActivity.context)) {
							showIntentActivityNotify(
									getResources().getString(
											R.string.app_name),
									list.size() > 0 ? list.get(0).getContent() : "",
									getResources().getString(
											R.string.notity_driverstart),
									"IntercityCarDetailsActivity");
						}
					}
					break;

				case GET_CANCELREASON_SUCCESS:
					processingResult(msg.getData());
					break;
				case SHOW_CANCELREASON:
					initCancelOrderPop();
					cancelOrderPop.showAtLocation(parentView, Gravity.CENTER, 0,
							0);

					break;
				case SUBMIT_CANCELREASON:
					processingResult(msg.getData());
					break;
				case SUBMIT_CANCELREASON_SUCCESS:
					ToastUtil.showToast(_this, "订单取消成功", 1000L);
					finish();
					break;
				case GET_SINGLERESULT_SUCCESS:
					processingResult(msg.getData());
					break;
				case SHOW_SINGLERESULT:
					if (singleResultIntercityModel != null) {
						// 在后台时发送接单通知
						if (Tools
								.isApplicationBroughtToBackground(IntercityCarDetailsActivity.context)) {
							// The trip record list may not be loaded yet; its newest entry is the text.
							showIntentActivityNotify(
									getResources().getString(
											R.string.app_name),
									list.size() > 0 ? list.get(0).getContent() : "",
									getResources().getString(
											R.string.notity_pickorder),
									"IntercityCarDetailsActivity");
						}
						// 显示车主头像
						url = singleResultIntercityModel.getPhoto();
						// The url field is shared with getDriverBitmap, so it has to be assigned
						// before that call; a null or empty photo keeps the built-in icon.
						if (url == null || url.equals("")) {
							Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(), R.drawable.driver_icon);
							ivDriverhead.setImageBitmap(bitmap);
						} else {
							getDriverBitmap();
						}
					}

					break;
				case GET_BILLINGINFORMATION_SUCCESS:
					processingResult(msg.getData());
					break;
				case SHOW_BILLINGINFORMATION:
					// 订单支付提醒，弹出支付窗口
					if (payFlag == 0) {
						initPop();
						pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					} else {
						ToastUtil.showToast(_this, "司机代付成功", 1000L);
						Intent intent = new Intent(
								IntercityCarDetailsActivity.context,
								PaySuccessActivity.class);
						intent.putExtra("flag", 0);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
						CacheActivity
								.finishSingleActivityByClass(MainTabIntercityCarActivity3.class);
						finish();
					}
					break;
				case GET_ORDERDETAILS_SUCCESS:
					processingResult(msg.getData());
					break;
				case SHOW_ORDERDETAILS:
					// The record list is requested first, even when the details are null. Its
					// reply arrives later, so the start position set below is already in place
					// when the list is shown.
					getTravelRecord(orderId);
					if (orderDetailModel != null) {
						tvStartPoint
								.setText(orderDetailModel.getStartAddress());
						tvEndPoint.setText(orderDetailModel.getEndAddress());
						tvStartTime.setText(orderDetailModel.getStartDate());
						tvPeopleNumber.setText("我有"
								+ orderDetailModel.getCustomerNum() + "人");
						// The order's start point stands in as "my position" for the adapter in
						// SHOW_TRAVELRECORD.
						myPositionAddress = orderDetailModel.getStartAddress();
						myPositionLatPoint = orderDetailModel.getStartLat();
						myPositionLngPoint = orderDetailModel.getStartLon();

						String businessNames = "";
						// Type 0 gives "Name(price元)" and any other type gives "Name(人均price元) "
						// with a trailing space. For example [A type 0 price 30, B type 1 price
						// 20] gives "A(30元)B(人均20元) ". An empty list clears the text.
						for (int i = 0; i < businessList.size(); i++) {
							if (businessList.get(i).getBusinessType() == 0) {
								businessNames += businessList.get(i)
										.getBusinessName()
										+ "("
										+ businessList.get(i)
												.getReferencePrice() + "元)";
							} else {
								businessNames += businessList.get(i)
										.getBusinessName()
										+ "(人均"
										+ businessList.get(i)
												.getReferencePrice() + "元) ";
							}
						}

						tvBusinessType.setText(businessNames);

						// The photo comes from driverInfoModel here and from
						// singleResultIntercityModel in SHOW_SINGLERESULT; whichever message runs
						// last sets url.
						url = driverInfoModel.getPhoto();
						if (url == null || url.equals("")) {
							Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(), R.drawable.driver_icon);
							ivDriverhead.setImageBitmap(bitmap);
						} else {
							getDriverBitmap();
						}
					} else {
						// orderDetailModel is null only after Gson returned null for a reply, and
						// then the details are requested again.
						getOrderDetails();
					}
					break;
				case EXIT_APP:
					MainTabActivity.isExit = false;// 取消退出
					break;
				case FAILD:
					// 订单详情未获取到时重新获取
					if (orderDetailModel == null
							|| orderDetailModel.getStartAddress() == null
							|| orderDetailModel.getStartAddress().equals("")) {
						getOrderDetails();
					}
					break;
				// This code has no named constant. It follows MyApplication.orderingStatuModel:
				// statuses 0 to 3 reload the record list, 4 opens the pay activity with flag 2,
				// and any other status does nothing.
				case 100:
					isReLogin = false;
					// 根据订单状态跳转到对应的界面
					if (MyApplication.orderingStatuModel != null
							&& MyApplication.orderingStatuModel.getOrderId() != null) {

						Long orderId = MyApplication.orderingStatuModel
								.getOrderId();
						int orderStatus = MyApplication.orderingStatuModel
								.getStatus();

						if (orderStatus == 0 || orderStatus == 1
								|| orderStatus == 2 || orderStatus == 3) {
							getTravelRecord(orderId);
							// 订单支付提醒
						} else if (orderStatus == 4) {
							Intent intent = new Intent();
							intent.putExtra("flag", 2);
							intent.putExtra("orderId", orderId);
							intent.setClass(IntercityCarDetailsActivity.this,
									OrderIntercityCarPayActivity.class);
							startActivity(intent);
							CacheActivity
									.finishSingleActivityByClass(MainTabIntercityCarActivity3.class);
							finish();
						}
					}

					break;
				}
			}
		};

		// First request; everything shown on screen follows from its reply.
		getOrderDetails();
	}

	/**
	 * onResume方法
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Only runs while the app is in the foreground as Tools reports it; otherwise the
		// notification and the connection are left as they are.
		if (!Tools.isApplicationBroughtToBackground(context)) {
			// 清除通知
			clearNotify(notifyId);

			// 重新连接socket
			if (LxNettyClientHandler.channel == null) {
				SocketService.startSocket();
			}

			// 判断网络是否可用
			if (!MyApplication.networkIsAvailable) {
				ToastUtil
						.showToast(_this, R.string.common_networkUnavailable, 2000L);
			} else {
				// 是否获取到系统参数
				if (MyApplication.getConfigureParametersIsSuccess
						&& MyApplication.webviewList != null
						&& MyApplication.webviewList.size() > 0) {
					// With parameters loaded, isReLogin is set on every foreground resume, but the
					// login check runs only after a stop.
					isReLogin = true;
					// 身份验证
					if (!isAlive) {
						isAlive = true;
						HttpUtil.loginIdentify(context);
					}
				} else {
					// 获取系统参数
					HttpUtil.getConfigureParameters(context);
				}
			}
		}
	}

	/**
	 * 当停止时把isAlive置为false
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Marks that the next foreground resume must check the login again.
		isAlive = false;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("行程中...");

		btnBack = (Button) findViewById(R.id.btnBack);
		// Back is handled by onKeyDown rather than by this button.
		btnBack.setVisibility(View.GONE);

		btnCancelOrder = (Button) findViewById(R.id.btnCancelOrder);
		btnCancelOrder.setOnClickListener(this);
		btnCancelOrder.setEnabled(true);

		tvStartPoint = (TextView) findViewById(R.id.tvStartPoint);
		tvEndPoint = (TextView) findViewById(R.id.tvEndPoint);
		tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		tvPeopleNumber = (TextView) findViewById(R.id.tvPeopleNumber);
		tvBusinessType = (TextView) findViewById(R.id.tvBusinessType);
		ivDriverhead = (CircleImageView) findViewById(R.id.ivDriverhead);
		// The default icon shows until a driver photo is downloaded.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.driver_icon);
		ivDriverhead.setImageBitmap(bitmap);
		ivDriverhead.setOnClickListener(this);
	}

	/**
	 * 支付费用详情弹框
	 */
	@SuppressWarnings("deprecation")
	private void initPop() {
		// Each call makes a new window and reads the bill fields as they are at that moment.
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(
				R.layout.dialog_payment_prompt, null);

		rvPaymentPopupWindow = (RelativeLayout) view
				.findViewById(R.id.rvPaymentPopupWindow);

		pop.setWidth(LayoutParams.FILL_PARENT);
		pop.setHeight(LayoutParams.FILL_PARENT);
		// An empty background drawable lets a focusable, outside-touchable popup be closed by an
		// outside tap and the back key on older platform versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout rlPayPop = (RelativeLayout) view
				.findViewById(R.id.rlPayPop);
		RelativeLayout rvPaymentParent = (RelativeLayout) view
				.findViewById(R.id.rvPaymentParent);
		Button btnPay = (Button) view.findViewById(R.id.btnPay);
		TextView tvTotalCost = (TextView) view.findViewById(R.id.tvTotalCost);
		TextView tvCostDetails = (TextView) view
				.findViewById(R.id.tvCostDetails);
		LinearLayout llCostDetails = (LinearLayout) view
				.findViewById(R.id.llCostDetails);

		// realPrice comes from the last billing reply, or from the empty default model if that
		// reply had no resultObj1.
		tvTotalCost.setText(billingInformationModel.getRealPrice() + "元");

		// 金额详情
		if (billingDetailList != null && billingDetailList.size() > 0) {
			// Two or more items are joined as name plus charge plus "元" with "+" between them, and
			// the last "+" is cut off. For example [base 50, toll 10] gives "base50元+toll10元". A
			// single item hides the row, and a null or empty list leaves the layout text.
			if (billingDetailList.size() != 1) {
				String str = "";
				for (int i = 0; i < billingDetailList.size(); i++) {
					str += billingDetailList.get(i).getName()
							+ billingDetailList.get(i).getCharge() + "元" + "+";
				}

				str = str.substring(0, str.length() - 1);
				tvCostDetails.setText(str);
			} else {
				llCostDetails.setVisibility(View.GONE);
			}
		}

		// Empty listeners make these layouts clickable, so taps on them are used up and do
		// nothing.
		rlPayPop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		rvPaymentParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The bill, its items and both payment models go to the pay activity as Serializable
		// extras with flag 1; this screen and MainTabIntercityCarActivity3 are then closed.
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				rvPaymentPopupWindow.clearAnimation();

				Intent intent = new Intent();
				intent.putExtra("flag", 1);
				intent.putExtra("orderId", orderId);
				Bundle bundle = new Bundle();
				bundle.putSerializable("billingInformationModel",
						billingInformationModel);
				bundle.putSerializable("billingDetailList",
						(Serializable) billingDetailList);
				bundle.putSerializable("payAlipayModel",
						payAlipayModel);
				bundle.putSerializable("payWeChatModel",
						payWeChatModel);
				intent.putExtras(bundle);
				intent.setClass(IntercityCarDetailsActivity.this,
						OrderIntercityCarPayActivity.class);
				startActivity(intent);
				CacheActivity
						.finishSingleActivityByClass(MainTabIntercityCarActivity3.class);
				finish();
			}
		});
	}

	/**
	 * 取消订单原因弹框
	 */
	@SuppressWarnings("deprecation")
	private void initCancelOrderPop() {
		// The options adapter is built over cancelReasonList, so getCurrentSelect's row index i
		// matches cancelReasonList.get(i).
		cancelOrderPop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(
				R.layout.activity_order_cancel, null);

		rvCancelPopupWindow = (RelativeLayout) view
				.findViewById(R.id.rvCancelPopupWindow);

		cancelOrderPop.setWidth(LayoutParams.FILL_PARENT);
		cancelOrderPop.setHeight(LayoutParams.FILL_PARENT);
		cancelOrderPop.setBackgroundDrawable(new BitmapDrawable());
		cancelOrderPop.setFocusable(true);
		cancelOrderPop.setOutsideTouchable(true);
		cancelOrderPop.setContentView(view);

		RelativeLayout rlCancelPopParent = (RelativeLayout) view
				.findViewById(R.id.rlCancelPopParent);
		lvOrderCancelReasonOption = (ListView) view
				.findViewById(R.id.lvOrderCancelReasonOption);
		OrderCancelOptionAdapter adapter = new OrderCancelOptionAdapter(
				context, cancelReasonList);
		lvOrderCancelReasonOption.setAdapter(adapter);

		Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);

		// A tap on the outer layout closes the popup without submitting.
		rlCancelPopParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOrderPop.dismiss();
				rvCancelPopupWindow.clearAnimation();
			}
		});

		// The selection is read before the popup's list is needed again, and then submitted. The
		// button is disabled so no second cancel can start; the screen closes only on a successful
		// reply.
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOrderPop.dismiss();
				rvCancelPopupWindow.clearAnimation();

				getCurrentSelect();
				submitCancelReason();
				btnCancelOrder.setEnabled(false);
			}
		});
	}

	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnCancelOrder:
			getCancelReason();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取当前选中项
	 */
	private void getCurrentSelect() {
		// Row i is bound afresh by the adapter, which keeps the checked states, so rows scrolled
		// out of view count too. If no row is checked, cancelReasonId keeps its previous value.
		// If several are checked, the last one wins.
		int j = lvOrderCancelReasonOption.getCount();
		for (int i = 0; i < j; i++) {
			RadioButton rdoBtn = (RadioButton) lvOrderCancelReasonOption.getAdapter()
					.getView(i, null, lvOrderCancelReasonOption).findViewById(R.id.rgComplain);
			if (rdoBtn.isChecked()) {
				// A row index maps to a reason id only while the adapter keeps cancelReasonList's
				// order.
				cancelReasonId = cancelReasonList.get(i).getId();
			}
		}
	}

	/**
	 * 获取订单详情
	 */
	private void getOrderDetails() {
		// Sends the customer id, token key, orderId and 2. The command string "100054" must match
		// its branch in processingResult, and the reply arrives as GET_ORDERDETAILS_SUCCESS. An
		// exception while building the request is only printed, so no reply and no retry follow.
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);

			paraObject.setRedundancy1(orderId);
			paraObject.setRedundancy2(2);

			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10005,
					4, paraObject);
			String command = "100054";
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL,
					handlerInterDetails, GET_ORDERDETAILS_SUCCESS, command,
					stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取历史订单状态
	 * 
	 * @param orderId
	 */
	private void getTravelRecord(Long orderId) {
		// Same pattern with 0 in redundancy2; the reply is matched as "100053" and replaces the
		// record list.
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);

			paraObject.setRedundancy1(orderId);
			paraObject.setRedundancy2(0);

			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10005,
					3, paraObject);
			String command = "100053";
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL,
					handlerInterDetails, GET_TRAVELRECORD_SUCCESS, command,
					stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取单个订单
	 * 
	 * @param orderId
	 */
	private void getSingleResult(Long orderId) {
		// The reply, matched as "100036", replaces singleResultIntercityModel and posts
		// SHOW_SINGLERESULT.
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);

			paraObject.setRedundancy1(orderId);
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10003,
					6, paraObject);
			String command = "100036";
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL,
					handlerInterDetails, GET_SINGLERESULT_SUCCESS, command,
					stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取取消订单原因
	 */
	private void getCancelReason() {
		// The reasons are fetched once per instance; after a non-empty reply they are reused, and
		// the popup opens at once.
		if (cancelReasonList != null && cancelReasonList.size() > 0) {
			handlerInterDetails.sendEmptyMessageDelayed(SHOW_CANCELREASON, 0);
		} else {
			try {
				ParameterValueObject paraObject = new ParameterValueObject();
				// The reasons request carries no customer id or token and goes to COMMON_BASEURL
				// rather than CUSTOMER_BASEURL.
				paraObject.setRedundancy1(1L);

				StringEntity stringEntity = HttpUtil.setJsonParameterObject(
						30001, 6, paraObject);
				String command = "300016";
				HttpUtil.postClient(context, MyApplication.COMMON_BASEURL,
						handlerInterDetails, GET_CANCELREASON_SUCCESS, command,
						stringEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 提交取消订单原因
	 */
	private void submitCancelReason() {
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);

			paraObject.setRedundancy1(orderId);
			paraObject.setRedundancy2(1);
			// cancelReasonId is whatever getCurrentSelect left, which is 0 if no row was ever
			// checked.
			paraObject.setRedundancy3(cancelReasonId);

			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10003,
					7, paraObject);
			String command = "100037";
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL,
					handlerInterDetails, SUBMIT_CANCELREASON, command,
					stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Whether the failed billing request of the current bill was sent again. */
	private boolean billingRetried = false;

	/**
	 * 获取账单信息
	 */
	private void getBillingInformation() {
		// Its reply, matched as "100041", fills the bill, its items and both payment models, then
		// posts SHOW_BILLINGINFORMATION.
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);
			paraObject.setRedundancy1(orderId);

			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10004,
					1, paraObject);
			String command = "100041";
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL,
					handlerInterDetails, GET_BILLINGINFORMATION_SUCCESS,
					command, stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取提交服务器结果信息
	 * 
	 * @param data
	 */
	@SuppressWarnings("unused")
	private void processingResult(Bundle data) {
		// The handler messages carry "command", "resultStatus" and "responseBody" in their data
		// bundle.
		String command = data.getString("command");
		int statusCode = data.getInt("resultStatus");
		// -1 marks a failed connection. Only the billing request (100041) is retried, once per
		// bill.
		if (statusCode == -1) {
			ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000L);

			// A second connection failure for the same bill only shows the toast; C111 resets the
			// flag for the next bill.
			if (command.equals("100041") && !billingRetried) {
				billingRetried = true;
				Log.i(TAG, "重新获取账单信息");
				getBillingInformation();
			}
		} else {
			String responseBody = data.getString("responseBody");
			Log.i(TAG, "接口返回：" + command + "  " + responseBody);
			// A null or "{}" body counts as a failure and goes to FAILD, which asks for the order
			// details again; a failed order details request is only shown, so it does not repeat.
			if (responseBody == null || responseBody.equals("{}")) {
				ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000L);
				if (!command.equals("100054")) {
					handlerInterDetails.sendEmptyMessageDelayed(FAILD, 0);
				}
			} else {
				Gson gsonResult = new Gson();
				ResultValueObject resultValueObject = gsonResult.fromJson(
						responseBody, ResultValueObject.class);

				// A resultCode of "0" is a refusal: the server message, or a default text, is
				// shown, and FAILD follows as for an empty body.
				if (resultValueObject.getResultCode().equals("0")) {
					if (resultValueObject.getResultMessage() != null) {
						ToastUtil.showToast(_this, resultValueObject.getResultMessage(), 1000L);
					} else {
						ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000L);
					}

					if (!command.equals("100054")) {
						handlerInterDetails.sendEmptyMessageDelayed(FAILD, 0);
					}
				} else {
					// Each resultObj is written back to JSON and parsed again into its target
					// type; a null part is skipped and the field keeps its previous value.
					Gson gson = new Gson();
					String json = null;
					if (command.equals("100053")) {
						if (resultValueObject.getResultObj1() != null) {
							json = gson.toJson(resultValueObject.getResultObj1());
							// A null resultObj1 posts nothing, so the list and the screen stay as
							// they were.
							list = gson
									.fromJson(
											json,
											new TypeToken<List<TravelRecordModel>>() {
											}.getType());
							handlerInterDetails.sendEmptyMessageDelayed(
									SHOW_TRAVELRECORD, 0);
						}
					} else if (command.equals("300016")) {// 取消订单原因
						if (resultValueObject.getResultObj1() != null) {
							json = gson.toJson(resultValueObject.getResultObj1());
							cancelReasonList = gson
									.fromJson(
											json,
											new TypeToken<List<CancelReasonModel>>() {
											}.getType());
							handlerInterDetails.sendEmptyMessageDelayed(
									SHOW_CANCELREASON, 0);
						}

					} else if (command.equals("100037")) {
						// Success is judged by the result code alone; no result object is read.
						handlerInterDetails.sendEmptyMessageDelayed(
								SUBMIT_CANCELREASON_SUCCESS, 0);
					} else if (command.equals("100036")) {// 单条订单记录
						if (resultValueObject.getResultObj1() != null) {
							json = gson.toJson(resultValueObject.getResultObj1());
							singleResultIntercityModel = gson.fromJson(json,
									SingleResultIntercityModel.class);

							handlerInterDetails.sendEmptyMessageDelayed(
									SHOW_SINGLERESULT, 0);
						}
					} else if (command.equals("100041")) {// 账单信息
						// Each of the four parts is optional. SHOW_BILLINGINFORMATION is posted
						// even when none arrived, and the popup then shows the previous or default
						// values.
						if (resultValueObject.getResultObj1() != null) {
							json = gson.toJson(resultValueObject.getResultObj1());
							billingInformationModel = gson.fromJson(json,
									BillingInformationModel.class);
						}
						if (resultValueObject.getResultObj2() != null) {
							json = gson.toJson(resultValueObject.getResultObj2());
							billingDetailList = gson
									.fromJson(
											json,
											new TypeToken<List<BillingDetailModel>>() {
											}.getType());
						}
						if (resultValueObject.getResultObj3() != null) {
							json = gson.toJson(resultValueObject.getResultObj3());
							payAlipayModel = gson.fromJson(json,
									PayAlipayModel.class);
						}
						if (resultValueObject.getResultObj4() != null) {
							json = gson.toJson(resultValueObject.getResultObj4());
							payWeChatModel = gson.fromJson(json,
									PayWeChatModel.class);
						}

						handlerInterDetails.sendEmptyMessageDelayed(
								SHOW_BILLINGINFORMATION, 0);
					} else if (command.equals("100054")) {
						if (resultValueObject.getResultObj1() != null) {
							json = gson.toJson(resultValueObject.getResultObj1());
							orderDetailModel = gson.fromJson(json,
									OrderDetailModel.class);
						}
						if (resultValueObject.getResultObj2() != null) {
							json = gson.toJson(resultValueObject.getResultObj2());
							driverInfoModel = gson.fromJson(json,
									DriverInfoModel.class);
						}
						if (resultValueObject.getResultObj3() != null) {
							json = gson.toJson(resultValueObject.getResultObj3());
							businessList = gson
									.fromJson(
											json,
											new TypeToken<List<BusinessModel>>() {
											}.getType());
						}
						// Always posted, so SHOW_ORDERDETAILS decides whether to retry when
						// orderDetailModel came back null.
						handlerInterDetails.sendEmptyMessageDelayed(
								SHOW_ORDERDETAILS, 0);
					}
				}
			}
		}
	}

	// ===================================消息通知========================================
	private void initNotify() {
		// The placeholder title, text and ticker are replaced by each show method. mBuilder is
		// static, so each onCreate replaces the builder that earlier instances used.
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle("通知标题").setContentText("通知内容")
				.setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL))
				.setTicker("测试通知来啦").setWhen(System.currentTimeMillis())
				.setOngoing(false).setDefaults(Notification.DEFAULT_ALL)
				.setSmallIcon(R.drawable.logo);
	}

	/**
	 * Every notification uses this one id, so each replaces the last; onResume clears it.
	 */
	static int notifyId = 100;
	public static NotificationCompat.Builder mBuilder;

	/**
	 * 普通通知不跳转
	 */
	public static void showNotify(String title, String content, String ticker) {
		// Sets title, text and ticker on the shared builder, so later notifications inherit them
		// until they are changed.
		mBuilder.setContentTitle(title).setContentText(content)
				.setTicker(ticker);

		Notification mNotification = mBuilder.build();
		mNotification.icon = R.drawable.logo;
		// Assigning flags replaces the flags the builder set, so the notification is marked
		// ongoing.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotification.defaults = Notification.DEFAULT_ALL;
		mNotificationManager.notify(notifyId, mNotification);
	}

	/**
	 * 通知并跳转
	 */
	public void showIntentActivityNotify(String title, String content,
			String ticker, String intentActivity) {
		// setAutoCancel stays on the shared builder, so it also applies to later showNotify calls.
		mBuilder.setAutoCancel(true).setContentTitle(title)
				.setContentText(content).setTicker(ticker);

		Intent resultIntent = new Intent();
		if (intentActivity
				.equals("IntercityCarDetailsActivity")) {
			resultIntent.setClass(this,
					IntercityCarDetailsActivity.class);
		}

		// SINGLE_TOP delivers the tap to the existing instance when it is already on top instead
		// of stacking a new one.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// With request code 0 and FLAG_UPDATE_CURRENT, each call updates the same pending intent
		// instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		mNotificationManager.notify(notifyId, mBuilder.build());
	}

	// ===============================BitamOperator===========================================
	/**
	 * 图片异步加载
	 */
	ImageDownloader mDownloader;
	private String url = "";

	/**
	 * 加载司机头像
	 */
	private void getDriverBitmap() {
		// The downloader is created once and reused for later photo loads. The url field must
		// already hold the photo address.
		if (mDownloader == null) {
			mDownloader = new ImageDownloader();
		}
		if (mDownloader != null) {
			mDownloader.imageDownload(
					url,
					ivDriverhead,
					MyApplication.tempDriverPhotoDownLoad,
					this,
					new OnImageDownload() {
						@Override
						public void onDownloadSucc(Bitmap bitmap, String c_url,
								ImageView mimageView) {

							// The callback writes to ivDriverhead directly and ignores the view it
							// is passed.
							ivDriverhead.setImageBitmap(bitmap);

						}
					});
		}
	}

	// =============================退出==========================================
	/**
	 * 连续双击退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The first back press is always used up here. MainTabActivity.exit gets this handler and
		// EXIT_APP, and that case clears MainTabActivity.isExit.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			MainTabActivity.exit(context, handlerInterDetails, EXIT_APP);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// =============================手势======================================
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Feeding the detector here sees each touch before any child view takes it, so flings over
		// the list are caught too.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 手势监听
	 */
	private void initGesture() {
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() { // 相对滑动
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// Flings slower than 100 px/s vertically are used up and ignored.
						if (Math.abs(velocityY) < 100) { // 移动过慢，当作无效操作处理
							System.out.println("手指移动的太慢了");
							return true;
						}

						// Raw coordinates are on screen, so a fast fling from y 300 to y 450
						// travels 150 px down and hides the cancel button; the same fling upward
						// shows it again.
						if (e2.getRawY() - e1.getRawY() > 100) { // 由上向下滑动，隐藏取消按钮
							btnCancelOrder.setVisibility(View.GONE);
							return true;
						}

						if (e1.getRawY() - e2.getRawY() > 100) { // 由下向上滑动，显示取消按钮
							btnCancelOrder.setVisibility(View.VISIBLE);
							return true;
						}
						// Flings under 100 px of vertical travel go to the default handling, which
						// does nothing.
						return super.onFling(e1, e2, velocityX, velocityY);
					}
				});
	}
}
