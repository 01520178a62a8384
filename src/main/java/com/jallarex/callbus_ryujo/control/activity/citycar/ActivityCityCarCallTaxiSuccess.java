/*
 * Shows a placed city car order: a map with the passenger's own position and the driver's, a panel
 * with driver details, and a wait dialog with a running clock and a cancel path. Every server
 * reply from HttpUtil.postClient and every socket command arrives as a message on the static
 * handler, which dispatches on msg.what. ORDERSUBMIT_RETURN_RESULT replies go to processingResult,
 * which picks a branch by command string and posts a follow-up message. The main chain runs: order
 * details (100033) show the driver and start a 5-second poll of the driver position (100055). Each
 * position triggers a drive route search, whose duration becomes the ETA shown on the redrawn
 * driver marker, while socket commands C203, C208, C205 and C215 move the order through
 * acceptance, pickup, driver cancellation and completion.
 */
package com.jallarex.callbus_ryujo.control.activity.citycar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.adapter.OrderCancelOptionAdapter;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.CircleImageView;
import com.jallarex.callbus_ryujo.model.CancelReasonModel;
import com.jallarex.callbus_ryujo.model.CityCarSuccessResultModel;
import com.jallarex.callbus_ryujo.model.GpsPointModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;
import com.jallarex.callbus_ryujo.utils.imagedownloaded.ImageDownloader;
import com.jallarex.callbus_ryujo.utils.imagedownloaded.OnImageDownload;
import com.jallarex.callbus_ryujo.utils.service.SocketService;
import com.jallarex.callbus_ryujo.utils.socket.LxNettyClientHandler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;

/**
 * The map calls activate and deactivate through LocationSource to start and stop fixes, the fixes
 * arrive through AMapLocationListener, and drive routes come back through OnRouteSearchListener.
 */
public class ActivityCityCarCallTaxiSuccess extends Activity implements
		LocationSource, AMapLocationListener,
		RouteSearch.OnRouteSearchListener {

	private static final String TAG = "RequstClient";// 日志标签

	/**
	 * Static, so code outside this activity can post to it; it is reassigned in every onCreate, so
	 * messages reach the instance created last.
	 */
	public  static Handler handlercalltaxisuccess;

	private static final int ORDERSUBMIT_RETURN_RESULT = 1;// 订单请求结果
	
	private static final int BEFORE_DRIVER_LOCATION_SHOW = 2;// 出发前司机位置显示
	
	/**
	 * Messages with this what carry a bundle with commandCode and commandContent; the content is
	 * parsed as the order id.
	 */
	private static final int GET_CALLTAXI_SUCCESS = 0;// socket得到命令
	
	private static final int DRIVER_INFO_RESULT_SUCCESS = 7;// 司机信息获取成功

	private static final int DRIVER_LATLONPOINT_SUCCESS = 8;// 司机经纬点获取成功

	private static final int DRIVER_INFO_RESULT_ERROR = 11;// 司机信息获取失败

	private static final int SHOW_CANCELREASON = 5;// 显示取消原因

	private static final int SUBMIT_CANCELREASON_SUCCESS = 6;// 取消订单成功

	private View parentView;

	private String commandCode = "";// socket返回的指令

	// 定位相关
	private AMap aMap;
	private UiSettings mUiSettings;// 定义一个UiSettings对象
	String provider = "gps";
	private LocationManagerProxy aMapManager = null;
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Both stay 0 until the first location fix, and the route search to the driver is skipped
	 * while either is 0.
	 */
	private double latitude = 0;// 纬度
	private double longitude = 0;// 经度
	private MapView mapView;// 高德地图控件
	private Button btnLocation;// 定位按钮

	private Button btnPhone;// 拨打电话

	private Dialog dialog;// 等待司机接单对话框

	private Button btnCancle;// 取消使用

	private RelativeLayout rlTil;// 司机信息显示

	// 倒计时显示控件
	private TextView tvTimerSecond;

	// 倒计时显示控件
	private TextView tvTimerMinute;

	/**
	 * Seconds and minutes of the wait clock, advanced once per tick by timerWaitOrderResult.
	 */
	private int second = 0;// 秒

	private int min = 0;// 分

	// 城市内的小汽车业务 returnSuccess实体
	private CityCarSuccessResultModel cityCarSuccessResultModel = new CityCarSuccessResultModel();

	// 经纬度点
	private GpsPointModel gpsPointModel = new GpsPointModel();

	private TextView tvDriverNickname;// 司机昵称

	private TextView tvPlateNumber;// 车牌号

	private String plateNumber;

	private TextView tvRating;// 等级

	private RatingBar ratingBar;// 司机评价分数

	private CircleImageView cImageDriver;// 司机头像
	
	private String url = "";//司机头像存放路径

	private String telePhone;// 司机手机号码

	/**
	 * Read from the intent (-1 when absent), then overwritten by the content of each socket
	 * command.
	 */
	private Long orderId;// 订单id

	private Context context;//全局上下文

	private Activity _this;//全局activity局部变量

	ImageDownloader mDownloader;//图片下载者

	/**
	 * Read from the intent with default 1; only 0 opens the wait dialog and delays the order
	 * request until C203.
	 */
	private int flag;// 为0时先显示等待司机接单对话框

	/**
	 * Read from the intent with default -1; the values 2 and 3 force the before-pickup and
	 * after-pickup marker branches regardless of beforePickup.
	 */
	private int orderStatu;//订单状态
	
	// 等待时间
	Timer waitOrderTimers = new Timer();
	
	// 定时器
	Timer driverLatLonTimers = new Timer();

	/**
	 * 取消原因列表
	 */
	private List<CancelReasonModel> cancelReasonList;

	private ListView lvOrderCancelReasonOption;

	private Dialog cancelDialog;// 选择取消原因dialog

	/**
	 * Stays 0 if no reason row is checked when the cancel dialog is submitted.
	 */
	private int cancelReasonId;// 取消原因id

	// 路线相关
	private RouteSearch routeSearch;// 路线搜索
	private int drivingMode = 2;// 路线搜索方式
	private LatLonPoint myLatLonPoint;
	private LatLonPoint driverLatLonPoint;// 司机所在位置
	private DrivePath drivepath;
	private Marker myMarker;
	private Marker driverMarker;
	private double latDriver;
	private double lonDriver;
	/**
	 * Chooses which branch of BEFORE_DRIVER_LOCATION_SHOW draws the driver marker.
	 */
	private boolean beforePickup = true;// 乘客上车后置为false
	/**
	 * ETA in whole minutes, set in onDriveRouteSearched and read by both marker titles.
	 */
	private int minute = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_citycar_calltaxi_success, null);
		setContentView(parentView);
		context = this;
		_this = this;
		// The contains check keeps the activity from being listed twice.
		if(!CacheActivity.activityList.contains(this)){
			CacheActivity.addActivity(this);
		}
		Intent intent = getIntent();
		orderId = intent.getLongExtra("orderId", -1);
		// Starts the socket service only when no channel exists yet.
		if(LxNettyClientHandler.channel == null){
			SocketService.startSocket();//启动socket服务器
		}
		flag = intent.getIntExtra("flag", 1);
		orderStatu = intent.getIntExtra("orderStatu", -1);
		// The dialog builds its own views, so it can be shown before init binds the layout.
		if(flag == 0){//等待司机接单前dialog显示
			waitOrderDialogShow();
		}
		init();
		setListener();
		initMap(savedInstanceState);

		// Created in onCreate on the main thread, so every case below may touch views directly.
		handlercalltaxisuccess = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ORDERSUBMIT_RETURN_RESULT:
					processingResult(msg.getData());
					break;
				case GET_CALLTAXI_SUCCESS:
					Bundle b = msg.getData();
					commandCode = b.getString("commandCode");
					// commandContent must be a numeric string; Long.valueOf throws
					// NumberFormatException otherwise.
					orderId = Long.valueOf(b.getString("commandContent"));
					if(commandCode.equals("C203")){//司机已接单
						ToastUtil.showToast(_this, "司机已接单", 1000);
						// Only with flag 0 do the wait dialog and clock exist. The cancel dialog
						// exists once reasons have been loaded, which the list check stands for.
						if(flag == 0){
							waitOrderTimers.cancel();//定时器取消
							dialog.dismiss();
							if(cancelReasonList != null && cancelReasonList.size() > 0){
								cancelDialog.dismiss();
							}
						}
						getCityCarOrderResult(orderId);
					}else if(commandCode.equals("C208")){//乘客已上车
						ToastUtil.showToast(_this, "乘客已上车", 1000);
						if(myMarker != null){
							myMarker.remove();
						}
						// Switches BEFORE_DRIVER_LOCATION_SHOW to the after-pickup branch on the
						// next driver update.
						beforePickup = false;
					}else if(commandCode.equals("C205")){//司机已取消订单
						ToastUtil.showToast(_this, "司机已取消订单", 1000);
						// Polling and the socket are stopped before finish so no further replies
						// or commands reach this screen.
						driverLatLonTimers.cancel();
						SocketService.stopSocket();
						finish();
					}else if(commandCode.equals("C215")){//订单已完成
						ToastUtil.showToast(_this, "订单已完成", 1000);
						driverLatLonTimers.cancel();
						SocketService.stopSocket();
						Intent i = new Intent(context,ActivityCityCarCallTaxiFinish.class);
						i.putExtra("orderId", orderId);
						startActivity(i);
						finish();
					}
					break;
				case SHOW_CANCELREASON:
					showCancelDialog();
					break;
				case SUBMIT_CANCELREASON_SUCCESS:
					ToastUtil.showToast(_this, "订单已取消", 1000);
					finish();
					SocketService.stopSocket();
					break;
				case DRIVER_INFO_RESULT_SUCCESS:
					// The error path posts DRIVER_INFO_RESULT_ERROR, which asks for the order
					// again.
					if(cityCarSuccessResultModel != null){
						url = cityCarSuccessResultModel.getPhoto();
						getDriverBitmap();
						showDriverInfo(DRIVER_INFO_RESULT_SUCCESS);
						rlTil.setVisibility(View.VISIBLE);
						// Starts polling the driver position; each arrival of this message
						// schedules another task on the same timer.
						updateDriverLatLonPoint();
					}else{
						ToastUtil.showToast(_this, "司机信息获取失败", 1000);
						handlercalltaxisuccess.sendEmptyMessage(DRIVER_INFO_RESULT_ERROR);
					}
					break;
				case DRIVER_INFO_RESULT_ERROR:
					getCityCarOrderResult(orderId);
					break;
				case DRIVER_LATLONPOINT_SUCCESS:
					if(gpsPointModel != null){
						latDriver = gpsPointModel.getLatitude();
						lonDriver = gpsPointModel.getLongitude();
						// The route runs from the own fix to the driver, so no search happens
						// before the first fix.
						if(latitude != 0 && longitude != 0){
							myLatLonPoint = new LatLonPoint(latitude, longitude);
							driverLatLonPoint = new LatLonPoint(latDriver, lonDriver);
							searchRouteResult(myLatLonPoint, driverLatLonPoint);
						}
					}
					break;
				case BEFORE_DRIVER_LOCATION_SHOW:
					// Before pickup (beforePickup, or status 2 from the intent), the driver marker
					// carries the ETA text. After pickup (C208, or status 3), the own marker goes
					// and a plain driver marker is shown. Markers are removed and re-added, never
					// moved.
					if(beforePickup || orderStatu == 2){
						if(driverMarker == null){
							// The first marker shows the ETA in its title; later ones use an empty
							// title and show it through the custom info window instead.
							driverMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(latDriver, lonDriver))
									.title(plateNumber + "已接单，" + "大约" + minute + "分钟内到达！")
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.u37)));
						}else{
							driverMarker.remove(); //清除原来位置
							driverMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(latDriver, lonDriver))
									.title("")
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.u37)));
							// infoWindow installs an adapter that reads plateNumber and minute
							// when the window is drawn, so it shows the latest ETA.
							infoWindow();
							driverMarker.showInfoWindow();
						}
					}
					if(!beforePickup || orderStatu == 3){
						if(myMarker != null){
							myMarker.remove();
						}
						if(driverMarker == null){
							driverMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(latDriver, lonDriver))
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.u37)));
						}else{
							driverMarker.remove(); //清除原来位置
							driverMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(latDriver, lonDriver))
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.u37)));
						}
					}
					break;
				default:
					break;
				}
			}
		};
		// With flag 0 the order is requested only after the C203 command arrives.
		if(flag != 0){
			getCityCarOrderResult(orderId);
		}
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		tvRating = (TextView) findViewById(R.id.tvRating);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		tvPlateNumber = (TextView) findViewById(R.id.tvPlateNumber);
		tvDriverNickname = (TextView) findViewById(R.id.tvDriverNickname);
		btnPhone = (Button) findViewById(R.id.btnPhone);
		cImageDriver = (CircleImageView) findViewById(R.id.cImageDriver);
		// Shows a default avatar until getDriverBitmap delivers the driver photo.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.driver_icon);
		cImageDriver.setImageBitmap(bitmap);
		btnLocation = (Button) findViewById(R.id.btnLocation);
		rlTil = (RelativeLayout) findViewById(R.id.rlTil);
		// The driver panel stays hidden until DRIVER_INFO_RESULT_SUCCESS shows it.
		rlTil.setVisibility(View.GONE);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {

		btnLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Recentres on the last fix; before the first fix both values are still 0.
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
						latitude, longitude)));
			}
		});

		btnPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                Uri uri = Uri.parse("tel:"+telePhone);  
                Intent i = new Intent(Intent.ACTION_DIAL,uri);  
                startActivity(i); 
			}
		});
	}

	/**
	 * 初始化地图控件
	 */
	private void initMap(Bundle bundle) {
		mapView = (MapView) findViewById(R.id.mapCalltaxiSuccess);
		// The map view needs this and the other lifecycle calls forwarded in onResume, onPause,
		// onSaveInstanceState and onDestroy.
		mapView.onCreate(bundle);// 此方法必须调用
		// 初始化地图控制器对象
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);// 不显示缩放按钮
			mUiSettings.setZoomGesturesEnabled(true);// 允许手势缩放
			mUiSettings.setMyLocationButtonEnabled(false);// 禁止显示我的位置按钮
		}
		// A fixed start point and zoom 16, used until the first location fix recentres the camera.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(28.194901, 113.014297), 16));// 地图移动到某点并设置缩放级别
		aMap.setLocationSource(this);// 设置定位监听
		// Enabling the location layer makes the map call activate with its listener.
		aMap.setMyLocationEnabled(true);// 设置是否可触发定位并显示定位层
	}
	
	/**
	 * 设置定位泡泡
	 */
	private void infoWindow() {
		// Returning null from getInfoWindow keeps the default frame, and getInfoContents supplies
		// only the body text.
		aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker arg0) {
				return null;
			}
			@Override
			public View getInfoContents(Marker arg0) {
				View v = getLayoutInflater().inflate(R.layout.info_window_layout, null); 
				TextView title = (TextView) v.findViewById(R.id.tv_infowindow);
				title.setTextColor(Color.BLACK);
				title.setText(plateNumber + "已接单，" + "大约" + minute + "分钟内到达！");
				return v;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location fixes and drops the map listener while paused.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both timers are cancelled so no polling or clock tick runs against a destroyed activity.
		driverLatLonTimers.cancel();
		driverLatLonTimers.purge();
		waitOrderTimers.cancel();
		mapView.onDestroy();
	}

	/**
	 * Required by the listener interface; only the AMapLocation overload below does any work.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// mListener is null after deactivate, so fixes that arrive late are ignored.
		if (mListener != null && aLocation != null) {
			// 定位成功回调信息，设置相关消息
			HttpUtil.dismissProgress();
			latitude = aLocation.getLatitude();// 获取纬度
			longitude = aLocation.getLongitude();// 获取经度
			// Every fix recentres the camera at zoom 16 and moves the own marker there.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					latitude, longitude), 16));// 地图移动到某点并设置缩放级别
			if (myMarker != null) {
				myMarker.remove();
			}
			myMarker = aMap.addMarker(new MarkerOptions()
					.position(new LatLng(latitude, longitude))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.place_icon)));
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The field starts non-null, so fixes are requested unless a reply set it to null.
		if (cityCarSuccessResultModel != null) {
			mListener = listener;
			if (aMapManager == null) {
				aMapManager = LocationManagerProxy.getInstance(this);
				aMapManager.requestLocationData("lbs", -1, 10, this);
			}
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destroy();
		}
		// Cleared so the next activate builds a fresh proxy.
		aMapManager = null;
	}
	
	/**
	 * 等待订单结果dialog
	 */
	private void waitOrderDialogShow() {
		dialog = new Dialog(context, 1);
		dialog.setContentView(R.layout.dialog_citycar_calltaxi_wait);
		btnCancle = (Button) dialog.findViewById(R.id.btnCancle);
		tvTimerSecond = (TextView) dialog.findViewById(R.id.tvTimer);
		tvTimerMinute = (TextView) dialog.findViewById(R.id.tvTime);
		timerWaitOrderResult();
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getCancelReason();
			}
		});
		dialog.show();
		// Not cancelable, so Back cannot close it; only the cancel button leads out of waiting.
		dialog.setCancelable(false);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Alpha 0.8 lets the map show through the dialog.
		lp.alpha = 0.8f; //设置dialog为半透明
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Each tick adds one second. Tick 60 shows "00" and bumps the minute to "01:", and tick 61
	 * shows "01", so the clock reads 01:01.
	 */
	private void timerWaitOrderResult(){
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, and views may only be changed on the
				// UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						second = second + 1;
						if (second <= 59) {
							if (second < 10) {
								tvTimerSecond.setText("0" + second);
							} else {
								tvTimerSecond.setText(second + "");
							}
						} else {
							tvTimerSecond.setText("00");
							second = 0;
							min = min + 1;
							if (min < 10) {
								tvTimerMinute.setText("0" + min + ":");
							} else {
								tvTimerMinute.setText(min + ":");
							}
						}
					}
				});
			}
		};
		// The first tick comes one second after scheduling, then one every second.
		waitOrderTimers.schedule(task, 1000, 1000);
	}
	
	/**
	 * 显示取消原因
	 */
	private void showCancelDialog(){
		// A new dialog and adapter are built each time the reasons are shown.
		cancelDialog = new Dialog(context);
		cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cancelDialog.setContentView(R.layout.activity_citycar_order_cancel);
		lvOrderCancelReasonOption = (ListView) cancelDialog.findViewById(R.id.lvOrderCancelReasonOption);
		OrderCancelOptionAdapter adapter = new OrderCancelOptionAdapter(context, cancelReasonList);
		lvOrderCancelReasonOption.setAdapter(adapter);
		Button btnSubmit = (Button) cancelDialog.findViewById(R.id.btnSubmit);// 选择原因界面提交
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCurrentSelect must run before submitCancelReason, which sends cancelReasonId;
				// the success reply later calls finish again and stops the socket.
				dialog.dismiss();
				cancelDialog.dismiss();
				getCurrentSelect();
				submitCancelReason();
				waitOrderTimers.cancel();
				finish();
			}
		});
		cancelDialog.show();
	}
	
	/**
	 * 获取选中项信息
	 */
	private void getCurrentSelect(){
		RadioButton rdoBtn = null;
		// getCount covers all rows, including those scrolled out of view.
		int j = lvOrderCancelReasonOption.getCount();
		for(int i = 0;i<j;i++){
			// Row i is bound afresh by the adapter, which keeps the checked states, so rows
			// scrolled out of view count too. If several rows are checked, the last one wins.
			View v = lvOrderCancelReasonOption.getAdapter().getView(i, null, lvOrderCancelReasonOption);
			rdoBtn = (RadioButton) v.findViewById(R.id.rgComplain);
			if(rdoBtn.isChecked()){
				cancelReasonId = cancelReasonList.get(i).getId();
			}
		}
	}

	/**
	 * 显示车辆信息
	 * 
	 * @param type
	 */
	private void showDriverInfo(int type) {
		// Any other type leaves the panel untouched.
		if (type == DRIVER_INFO_RESULT_SUCCESS) {
			plateNumber = cityCarSuccessResultModel.getPlateNumber();
			url = cityCarSuccessResultModel.getPhoto();
			telePhone = cityCarSuccessResultModel.getTelephone();
			tvDriverNickname.setText(cityCarSuccessResultModel
					.getDriverNickname());
			// A null score shows "0.0" and leaves the rating bar at its current value.
			if (cityCarSuccessResultModel.getScore() != null) {
				tvRating.setText(cityCarSuccessResultModel.getScore() + "");
				ratingBar.setRating(cityCarSuccessResultModel.getScore());
			} else {
				tvRating.setText("0.0");
			}
			tvPlateNumber.setText(plateNumber);
		}
	}
	
	/**
	 * The first poll runs at once and then every 5 seconds. Each one posts a 100055 request on the
	 * UI thread, whose reply comes back as DRIVER_LATLONPOINT_SUCCESS.
	 */
	private void updateDriverLatLonPoint(){
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getDriverLatLonPointResult(orderId);
					}
				});
			}
		};
		driverLatLonTimers.schedule(timerTask, 0, 5000);
	}

	/**
	 * 路线查询
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null,
				null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		// A new RouteSearch is made for each query, with this activity as the listener.
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		routeSearch.calculateDriveRouteAsyn(query);// 开始算路
	}

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Only code 0 with at least one path updates the ETA, and only the first path is used.
		// Code 27 shows a network toast, and any other code is ignored.
		if (rCode == 0) {
			if (result != null) {
				synchronized (this) {
					List<DrivePath> drivepaths = result.getPaths();
					if (drivepaths.size() > 0) {
						drivepath = drivepaths.get(0);
						// Duration is in seconds and the division truncates: 539 s gives 8
						// minutes.
						minute = (int) (drivepath.getDuration() / 60); // 时间分钟
						handlercalltaxisuccess.sendEmptyMessage(BEFORE_DRIVER_LOCATION_SHOW);
					}
				}
			}
		} else if (rCode == 27) {
			Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
	}

	/**
	 * 下载司机头像
	 */
	private void getDriverBitmap() {
		// The downloader is made once and reused for later driver info replies.
		if (mDownloader == null) {
			mDownloader = new ImageDownloader();
		}
		if (mDownloader != null) {
			mDownloader.imageDownload(url, cImageDriver,
					MyApplication.tempDriverPhotoDownLoad, this,
					new OnImageDownload() {
						@Override
						public void onDownloadSucc(Bitmap bitmap, String c_url,
								ImageView mimageView) {
							// The downloaded photo replaces the default avatar set in init.
							cImageDriver.setImageBitmap(bitmap);
						}
					});
		}
	}

	/**
	 * 获取乘客下单结果
	 */
	private void getCityCarOrderResult(Long orderId) {
		// The customer id, token and order id go into the request, and HttpUtil serialises it. The
		// reply returns as ORDERSUBMIT_RETURN_RESULT with this command string, which
		// processingResult matches to parse it as order details.
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);
			paraObject.setRedundancy1(orderId);

			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10003, 3, paraObject);

			String command = "100033";

			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL,
					handlercalltaxisuccess, ORDERSUBMIT_RETURN_RESULT,
					command, stringEntity);
		} catch (Exception e) {
			// Exceptions are only printed, so no reply message follows and nothing is retried.
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取司机位置
	 */
	private void getDriverLatLonPointResult(Long orderId) {
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);
			paraObject.setRedundancy1(orderId);

			// Same request shape as the order query, but processingResult parses the reply with
			// command "100055" as a driver GPS point.
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10005, 5, paraObject);

			String command = "100055";

			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL,
					handlercalltaxisuccess, ORDERSUBMIT_RETURN_RESULT,
					command, stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结果处理
	 * 
	 * @param bundle
	 */
	private void processingResult(Bundle bundle) {
		String command = bundle.getString("command");
		// A resultStatus of -1 is handled as a failed connection and only shows an error toast.
		if (bundle.getInt("resultStatus") == -1) {
			HttpUtil.dismissProgress();
			ToastUtil
					.showToast(_this, R.string.common_service_connection_error, 1000);
		} else {
			String responseBody = bundle.getString("responseBody");
			System.out.println("接口返回：" + command + "  " + responseBody);// 逻辑测试数据
			Log.i(TAG, "接口返回：" + command + "  " + responseBody);// 客户端调试日志

			// A null body or a bare "{}" shows the no-result toast and nothing else.
			if (responseBody != null && !responseBody.equals("{}")) {
				Gson gsonResult = new Gson();
				ResultValueObject resultValueObject = gsonResult.fromJson(
						responseBody, ResultValueObject.class);
				// A resultCode of "0" is handled as a failure that carries a message; any other
				// code goes on to the command branches below.
				if (resultValueObject.getResultCode().equals("0")) {
					HttpUtil.dismissProgress();
					if (resultValueObject.getResultMessage() != null) {
						ToastUtil.showToast(_this,
								resultValueObject.getResultMessage(), 1000);
					} else {
						ToastUtil.showToast(_this,
								R.string.common_service_connection_error, 1000);
					}
				} else {
					// The branches are independent; each reply carries one command, so at most one
					// matches.
					if (command.equals("300016")) {//取消原因获取成功
						if (resultValueObject.getResultObj1() != null) {
							// resultObj1 is turned back into JSON and parsed again to get a typed
							// list of cancel reasons.
							String json = gsonResult.toJson(resultValueObject.getResultObj1());
							cancelReasonList = gsonResult.fromJson(json, new TypeToken<List<CancelReasonModel>>() {}.getType());
							handlercalltaxisuccess.sendEmptyMessage(SHOW_CANCELREASON);
						}
					}
					if (command.equals("100037")) {//乘客取消订单成功
						handlercalltaxisuccess.sendEmptyMessage(SUBMIT_CANCELREASON_SUCCESS);
					}
					if (command.equals("100033")) {// 数据转cityCarSuccessResultModel
						if (resultValueObject.getResultObj1() != null) {
							String json = gsonResult.toJson(resultValueObject.getResultObj1());
							cityCarSuccessResultModel = gsonResult.fromJson(json, CityCarSuccessResultModel.class);
							handlercalltaxisuccess.sendEmptyMessage(DRIVER_INFO_RESULT_SUCCESS);
						}else{
							handlercalltaxisuccess.sendEmptyMessage(DRIVER_INFO_RESULT_ERROR);
						}
					}
					if (command.equals("100055")) {//司机位置返回
						if (resultValueObject.getResultObj1() != null) {
							String json = gsonResult.toJson(resultValueObject.getResultObj1());
							gpsPointModel = gsonResult.fromJson(json, GpsPointModel.class);
							handlercalltaxisuccess.sendEmptyMessage(DRIVER_LATLONPOINT_SUCCESS);
						}
					}
				}

			} else {
				HttpUtil.dismissProgress();
				ToastUtil.showToast(_this, R.string.toast_no_result, 1000);
			}
		}
	}
	
	/**
	 * 获取取消原因列表
	 */
	private void getCancelReason() {

		// Reasons already loaded are shown straight away. Otherwise they are fetched, and the
		// reply opens the dialog through processingResult.
		if (cancelReasonList != null && cancelReasonList.size() > 0) {
			handlercalltaxisuccess.sendEmptyMessage(SHOW_CANCELREASON);
		} else {
			try {
				ParameterValueObject paraObject = new ParameterValueObject();
				// Unlike the other requests, this one sends no customer id or token.
				paraObject.setRedundancy1((long) 1);// 取消原因类型

				StringEntity stringEntity = HttpUtil.setJsonParameterObject(30001, 6, paraObject);

				String command = "300016";

				HttpUtil.postClient(context, MyApplication.COMMON_BASEURL,
						handlercalltaxisuccess, ORDERSUBMIT_RETURN_RESULT,
						command, stringEntity);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 提交取消原因
	 */
	private void submitCancelReason() {

		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);
			paraObject.setRedundancy1(orderId);// 订单id
			paraObject.setRedundancy2(0);
			// cancelReasonId is the value chosen in getCurrentSelect, or 0 if no row was checked.
			paraObject.setRedundancy3(cancelReasonId);// 取消原因传入

			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10003,
					7, paraObject);

			String command = "100037";

			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL,
					handlercalltaxisuccess, ORDERSUBMIT_RETURN_RESULT,
					command, stringEntity);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This local flag shadows the field of the same name.
		boolean flag = false;
		// Only the first Back event (repeat count 0) stops polling, clears the map and finishes.
		// Held-key repeats and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			driverLatLonTimers.cancel();
			driverLatLonTimers.purge();
			aMap.clear();
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
