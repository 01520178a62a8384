/*
 * Runs the main map screen of a ride-booking client. It centres the map on the first location
 * reported, turns the map centre into an address shown in a popup, asks the backend for nearby
 * stations and marks them, and lets the user drag the map to choose a pickup point before opening
 * the booking screens. An order in progress is driven through the static handler: onNewIntent with
 * flag 0 posts SHOW_SEND_ORDER, tick threads post codes 3 and 4 once a second, and these lead on
 * to SHOW_DRIVER_INFO, TRAVELING and, 10 s later, PAY. Most of the state is shared through fields
 * that the handler, the click handlers and the tick thread all change: currentOrderStatu, recLen,
 * isTimeExit, moveFlag and tickThread. The back key and the cancel paths return the screen to the
 * idle layout through orderInfoDialogIsShowOrNot(8).
 */
package com.jallarex.callbus_ryujo.control.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.DriveRouteResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.addressselect.AddressSelectActivity;
import com.jallarex.callbus_ryujo.control.activity.addressselect.ImmediatelyCallCarActivity;
import com.jallarex.callbus_ryujo.control.activity.login.OneClickLoginActivity;
import com.jallarex.callbus_ryujo.control.activity.menu.OrderRentalPlatformActivity;
import com.jallarex.callbus_ryujo.control.activity.order.OrderNumberActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.JsonParameterObject;
import com.jallarex.callbus_ryujo.model.LxCallHistory;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.model.StationModel;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class MainActivity extends Activity implements AMapLocationListener,LocationSource,
							  View.OnClickListener,AMap.OnCameraChangeListener,
							  GeocodeSearch.OnGeocodeSearchListener{
	/**
	 * Set to true only by loginIdentify when the reply code is not "0". While it is false, the
	 * immediate-call button goes through login first. Because it is static, its value lasts for as
	 * long as the process lives.
	 */
	public static boolean is_Login=false;
	private MapView mapView;
	private AMap aMap;
	private UiSettings uiSettings;
	/**
	 * The AMap location that produced the LOCATION_SUCCESS message. The handler, btn_position and
	 * the prompt's cancel button all read it, so those paths run only after a location has
	 * arrived.
	 */
	private AMapLocation location;

	/**
	 * Rebuilt by showStationInMap with one slot per station. They are kept together with
	 * stationMarkers.
	 */
	private MarkerOptions[] stationMarkerOptions;
    private Marker[] stationMarkers;
	/**
	 * Given by the map in activate and cleared in deactivate. onLocationChanged drops every
	 * location while it is null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created in initMap, destroyed and set to null in deactivate, and created again in activate
	 * only when it is null.
	 */
	private LocationManagerProxy mAMapLocationManager;
	private RelativeLayout layout_map_popupwindow;
	private TextView address_textview;
	private ProgressBar progressBar;
	private ImageView ico_map_pin;
    /**
     * The first reported position. The station request is built from it, and the 1000 m check in
     * onCameraChangeFinish measures from it.
     */
    private LatLonPoint locationLatLonPoint;
    private Button btn_immediately_call_car;
    private Button btn_order_car;
    private Button btn_back;
    private Button btn_right;
    private Button btn_position;
    private Button btn_cancelorder_car;
    private Button btn_cancelorder_car1;
    private Button btn_mainmenu;
    private LinearLayout layout_mainmenu;
    private RelativeLayout layout_map_popupwindow_sendorder;
    private TextView tv_order_textView;
    private RelativeLayout layout_map_popupwindow_ordersuccess;
    private RelativeLayout layout_map_popupwindow_travelingorder;
    private RelativeLayout layout_title;
    private TextView tv_map_popupwindow_ordersuccess;
    private TextView tv_map_popupwindow_travelingorder;
    private TextView tv_drivername;
    private TextView tv_pzhm;
    private TextView tv_ratingbarscore;
    private RatingBar ratingbar;
    
    private SharedPreferences passerLoginSP;
    private LinearLayout layout_operation_button;
    private TextView title;
    /**
     * These static login values are read again from SharedPreferences on every onResume.
     * customerid is 0 and tokenKey is null when nothing is stored. phone_num and identifyingcode
     * default to "".
     */
    public static String phone_num;
    public static Long customerid;
    public static String identifyingcode;
    public static String tokenKey;
    public static String android_phoneID;
    private Long orderid;
    private  ImageView iv_btn_phonecall,iv_btn_driveinfo;
    private Long driverid;
    private String str_drivephone;
    /**
     * Station positions after the offset in showStationInMap, with one entry per StationModel.
     */
    private LatLng[] stationLatLngs;
    private SeekBar seekbar_carselect;
    /**
     * The pickup point. It starts equal to the first position and then follows the map centre in
     * onCameraChangeFinish. Both booking buttons and loginIdentify send it as extras.
     */
    private LatLonPoint getonCarLatLonPoint;
    /**
     * While false, the tick thread keeps looping. It starts as true, so no thread ticks until
     * onNewIntent clears it. Cancel, the back key and the end of stage 1 set it again.
     */
    private boolean isTimeExit=true;
    /**
     * The tick thread of the current stage. Starting a stage replaces it, and the thread it replaced
     * ends without posting another tick.
     */
    private volatile Thread tickThread;
    /**
     * Seconds counted inside the current stage by tick messages 3 and 4. Every stage start, every
     * cancel and every time 10 is reached resets it to 0.
     */
    private int recLen =0;
    private Animation jumpAnimation;
    private DriveRouteResult driveRouteResult;
    /**
     * 0 for immediate call and 1 for ordering a car. The button sets it before loginIdentify runs,
     * and the reply callback reads it to choose the next screen.
     */
    private int orderType;
    /**
     * Order stage: -1 idle, 0 dispatching, 1 driver assigned, 3 travelling, 4 paying. 8 means
     * cancelled and lasts only briefly, because orderInfoDialogIsShowOrNot(8) sets it back to -1.
     */
    private int currentOrderStatu=-1;
    /**
     * Counts the LOCATION_SUCCESS messages handled. onLocationChanged posts only while it is still
     * 0, so later locations leave the map alone once the first one has been handled.
     */
    private int fixCount=0;
    /**
     * 0 means camera moves choose the pickup point. 1 means an order stage is showing and camera
     * moves are ignored.
     */
    private int moveFlag=0;
    /**
     * Cancel reasons shown in showCancleOrderDialog. The checked indices in
     * cancleOrderResonChoiceID point into this array.
     */
    final String[] mItems = {"原因1", "原因2", "原因3", "原因4"};
    ArrayList<Integer> cancleOrderResonChoiceID= new ArrayList<Integer>();
    /**
     * Static, so onNewIntent, the tick threads and the HTTP callbacks post to the same instance.
     * It is assigned at the end of onCreate.
     */
    public static Handler handler;
	/**
	 * True during the 2 s after the first back press. A delayed message 0 clears it.
	 */
	private boolean isExit;
	private GeocodeSearch geocoderSearch;
	private List<StationModel> stationModels=new ArrayList<StationModel>();
	/**
	 * Named message codes for the handler. Codes 0, 1, 3 and 4 are used as literals.
	 */
	private static final int LOCATION_SUCCESS=110;
    private static final int SHOW_SEND_ORDER=111;
    private static final int SHOW_DRIVER_INFO=112;
    private static final int TRAVELING=113;
    private static final int PAY=114;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Played on the centre pin each time an address arrives in onRegeocodeSearched.
		jumpAnimation=AnimationUtils.loadAnimation(this, R.anim.centermarker_jump);
		// initMap also starts the location requests, so location callbacks can come in from this
		// point on.
		initMap(savedInstanceState);
		currentOrderStatu=-1;
		btn_position =(Button)findViewById(R.id.btn_position);
		btn_position.setOnClickListener(this);
		layout_operation_button =(LinearLayout)findViewById(R.id.layout_operation_button);
		btn_immediately_call_car =(Button)findViewById(R.id.btn_immediately_call_car);
		btn_order_car =(Button)findViewById(R.id.btn_order_car);
		// Both buttons read getonCarLatLonPoint, which case 110 sets first, so they stay disabled
		// until the first fix arrives. btn_position reads that fix too.
		btn_immediately_call_car.setEnabled(false);
		btn_order_car.setEnabled(false);
		btn_position.setEnabled(false);
		btn_immediately_call_car.setOnClickListener(this);
		btn_order_car.setOnClickListener(this);
		layout_mainmenu =(LinearLayout)findViewById(R.id.layout_mainmenu);
		btn_mainmenu=(Button)findViewById(R.id.btn_mainmenu);
		btn_mainmenu.setOnClickListener(this);
		seekbar_carselect=(SeekBar)findViewById(R.id.seekbar_carselect);
		// Replaces the seek bar track with R.drawable.line. It copies the old drawable's bounds so
		// that the new track is drawn in the same area.
		Drawable seekbarDrawable = getResources().getDrawable(R.drawable.line);
		seekbarDrawable.setBounds(seekbar_carselect.getProgressDrawable().getBounds());
		seekbar_carselect.setProgressDrawable(seekbarDrawable);
		seekbar_carselect.setProgress(0);
		seekbar_carselect.setOnSeekBarChangeListener(new onSeekBarChangeListener());

		layout_map_popupwindow=(RelativeLayout)findViewById(R.id.map_popupwindow);
		address_textview=(TextView)findViewById(R.id.map_popupwindow_address);
		progressBar=(ProgressBar)findViewById(R.id.progressBar1);
		ico_map_pin=(ImageView)findViewById(R.id.ico_map_pin);
		layout_map_popupwindow_sendorder =(RelativeLayout)findViewById(R.id.layout_map_popupwindow_sendorder);
		layout_map_popupwindow_sendorder.setVisibility(View.GONE);
		tv_order_textView=(TextView)findViewById(R.id.map_popupwindow_order);
        btn_cancelorder_car =(Button)findViewById(R.id.btn_cancelorder_car);
        btn_cancelorder_car.setOnClickListener(this);
        layout_map_popupwindow_ordersuccess=(RelativeLayout)findViewById(R.id.layout_map_popupwindow_ordersuccess);
        layout_map_popupwindow_ordersuccess.setVisibility(View.GONE);
        tv_map_popupwindow_ordersuccess=(TextView)findViewById(R.id.map_popupwindow_ordersuccess);
        btn_cancelorder_car1 =(Button)findViewById(R.id.btn_cancelorder_car1);
        btn_cancelorder_car1.setOnClickListener(this);
        tv_drivername=(TextView)findViewById(R.id.drivername);
        tv_pzhm=(TextView)findViewById(R.id.pzhm);
        ratingbar=(RatingBar)findViewById(R.id.ratingbar);
        tv_ratingbarscore=(TextView)findViewById(R.id.ratingbarscore);
        iv_btn_phonecall=(ImageView)findViewById(R.id.btn_phonecall);
        // The driver phone number is read once, here, from the call button's content description.
        // btn_phonecall dials that value.
        str_drivephone =iv_btn_phonecall.getContentDescription().toString();
        iv_btn_driveinfo =(ImageView)findViewById(R.id.btn_driveinfo);
        iv_btn_phonecall.setOnClickListener(this);
        iv_btn_driveinfo.setOnClickListener(this);
        layout_map_popupwindow_travelingorder=(RelativeLayout)findViewById(R.id.layout_map_popupwindow_travelingorder);
        tv_map_popupwindow_travelingorder=(TextView)findViewById(R.id.map_popupwindow_travelingorder);
        layout_map_popupwindow_travelingorder.setVisibility(View.GONE);
        layout_title=(RelativeLayout)findViewById(R.id.layout_title);
        layout_title.setVisibility(View.GONE);
        title=(TextView)findViewById(R.id.title);
        btn_back =(Button)findViewById(R.id.btn_back);
        btn_back.setVisibility(View.GONE);
        btn_right=(Button)findViewById(R.id.btn_right);
        btn_right.setVisibility(View.VISIBLE);
        // Label for the idle state. The handler replaces it with a stage-specific string on
        // SHOW_SEND_ORDER and SHOW_DRIVER_INFO.
        btn_right.setText("取消叫车");
        btn_right.setTextColor(getResources().getColor(R.color.btn_right_color));
        btn_right.setOnClickListener(this);
        // Every message reaches this handler on the main thread. Stage changes, timers and the
        // back-press window all pass through it.
        handler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 0:
					isExit=false;
					break;
				case LOCATION_SUCCESS:
					// Counting here stops onLocationChanged from posting again once this first
					// message has been handled.
					fixCount++;
					locationLatLonPoint=new LatLonPoint(location.getLatitude(),
							 location.getLongitude());
				    // The pickup point starts at the reported position and later follows the map
				    // centre.
				    getonCarLatLonPoint=locationLatLonPoint;
					getAddress(locationLatLonPoint);
					progressBar.setVisibility(View.GONE);
					// Enables the buttons that onCreate disabled, now that getonCarLatLonPoint and
					// location are set.
					btn_immediately_call_car.setEnabled(true);
					btn_order_car.setEnabled(true);
					btn_position.setEnabled(true);
		        	// 设置地图中心点以及缩放级别
		            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom (new LatLng( location.getLatitude(),
							 location.getLongitude()), 14));
		            // Places the draggable place_icon marker at the reported position, in addition
		            // to the centre pin.
		            aMap.addMarker(new MarkerOptions().position(new LatLng( location.getLatitude(),
		 					location.getLongitude()))
		            		.icon(BitmapDescriptorFactory.fromResource(R.drawable.place_icon)).draggable(true));
		            // The camera listener is registered only now, after both points are set.
		            // onCameraChangeFinish therefore never sees them as null.
		            allowMapMove();
		            //向后台发送车站请求
		            getStation();
				    break;
				case 1:
					layout_map_popupwindow.setVisibility(View.VISIBLE);
					break;
				case SHOW_SEND_ORDER://当收到推送，执行拿到订单-派单手段阶段
					// Stage 0 starts here. It resets the counter and starts a tick thread that
					// posts 3 once a second. Because it replaces tickThread, any earlier thread
					// stops after its next sleep.
					currentOrderStatu=0;
					moveFlag=1;
					recLen=0;
					tickThread=new Thread(new MyThread(0));
					tickThread.start();
					orderInfoDialogIsShowOrNot(0);
					title.setText(getResources().getString(R.string.title_name3));
					btn_right.setText(getResources().getString(R.string.btn_right_name2));
					break;
				// Reached when case 3 has counted 10 ticks. It shows fixed sample driver text and
				// starts a stage-1 tick thread that posts 4.
				case SHOW_DRIVER_INFO:
					currentOrderStatu=1;
					moveFlag=1;
					recLen=0;
					tickThread=new Thread(new MyThread(1));
					tickThread.start();
		        	orderInfoDialogIsShowOrNot(1);
		        	tv_map_popupwindow_ordersuccess.setText("已为您安排1号专车，距离2公里。");
		        	title.setText(getResources().getString(R.string.title_name4));
		        	btn_right.setText(getResources().getString(R.string.btn_right_name1));
		        	tv_drivername.setText("刘师傅");
		        	tv_pzhm.setText("湘A88888");
		        	ratingbar.setRating(4.5f);
		        	tv_ratingbarscore.setText("4.5");
		        	break;
				case 3:
				    // Example: on the 10th tick the text shows "已等待10秒". recLen then goes back to
				    // 0 and SHOW_DRIVER_INFO starts the next stage.
				    recLen+=1;
				    tv_order_textView.setText("正在派单，已等待"+recLen+"秒");
				    if(recLen>=10){
				    	recLen=0;
				    	handler.sendEmptyMessage(SHOW_DRIVER_INFO);
				    }
					break;
				case 4:
					recLen+=1;
					// After 10 stage-1 ticks, setting isTimeExit ends the tick loop, and TRAVELING
					// takes over with a delayed message instead of ticks.
					if(recLen>=10){
						isTimeExit=true;
						recLen=0;
						handler.sendEmptyMessage(TRAVELING);
					}
					break;
				case TRAVELING:
					//行驶中，切换到行程页面，10秒后进入支付
					currentOrderStatu=3;
					moveFlag=1;
		        	orderInfoDialogIsShowOrNot(3);
		        	tv_map_popupwindow_travelingorder.setText("已行驶7公里  10元");
		        	title.setText(getResources().getString(R.string.title_name5));
					// PAY arrives 10 s later unless the back key removes it first.
					handler.sendEmptyMessageDelayed(PAY, 10*1000);
		        	break;
				case PAY:
					// The panels are left as they are. The order screen is opened on top of this
					// activity.
					currentOrderStatu=4;
					//跳转到订单页面
		        	Intent intent1 =new Intent();
		        	intent1.setClass(MainActivity.this, OrderNumberActivity.class);
		        	startActivity(intent1);
					break;
				default:
					break;
				}
			}
        };;
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later calls to getIntent return this intent instead of the one that started the
		// activity.
		setIntent(intent);
		// flag为0时开始派单流程
		int flag=intent.getIntExtra("flag", -1);
		if(flag==0){
			// isTimeExit must be false before SHOW_SEND_ORDER starts the tick thread. Otherwise
			// its loop would exit at once and case 3 would never count to 10.
			recLen=0;
			isTimeExit=false;
			handler.sendEmptyMessage(SHOW_SEND_ORDER);
		}
		
	}
	private void initMap(Bundle savedInstanceState){
		mapView = (MapView) findViewById(R.id.activity_map);
		// 必须要写
		mapView.onCreate(savedInstanceState);
		//初始化地图控制器对象
		if(aMap==null){
			aMap=mapView.getMap();
			uiSettings=aMap.getUiSettings();
			setUpMap();
		}
		//设置地图的中心点坐标
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng( 28.194901,
				 			113.014297), 14));
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		// Requests updates every 60*1000 ms with 14 as the distance argument. activate uses 10
		// when it creates the manager again.
		mAMapLocationManager.requestLocationData(
				"lbs", 60*1000, 14, this);//定位间隔,单位毫秒
		mAMapLocationManager.setGpsEnable(true);
	}
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// Makes this activity the map's location source, so the map calls activate and deactivate.
		aMap.setLocationSource(this);// 设置定位监听
		uiSettings.setScaleControlsEnabled(false);
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setCompassEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(true);
		//实例化地址逆编码对象,
		geocoderSearch =new GeocodeSearch(this);
		//给解析监听器设置监听，这样解析结果才会返回过来
		geocoderSearch.setOnGeocodeSearchListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		//获取本地SharedPreferences存储的登录信息
		passerLoginSP = getSharedPreferences("PasserLoginInfo",
				Activity.MODE_PRIVATE);
		phone_num=passerLoginSP.getString("login_phone_num", "");
		identifyingcode=passerLoginSP.getString("identifyingcode","");
		customerid=passerLoginSP.getLong("customerID",0);
		tokenKey=passerLoginSP.getString("tokenKey",null);
		// Sent by loginIdentify together with the phone number and the code.
		android_phoneID=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);//获取手机唯一标识码
	}
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
        // Stops the updates and destroys the manager. onLocationChanged gets nothing more until
        // activate creates a manager again.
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
		mapView.onDestroy();
		// The tick thread of an order under way ends instead of posting to handler.
		tickThread=null;
	}
	@Override
	public void onLocationChanged(Location location) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		 // Error code 0 means the location is valid. Other codes are only logged, and the screen
		 // stays on its starting view.
		 if (mListener != null&&aMapLocation != null) {
			 if (aMapLocation != null
                   && aMapLocation.getAMapException().getErrorCode() == 0) {
				 if(fixCount==0){
					 location=aMapLocation;
					 handler.sendEmptyMessage(LOCATION_SUCCESS);
				 }
             } else {
                 Log.e("AmapErr", "Location ERR:" + aMapLocation.getAMapException().getErrorCode());
             }
         }
	}
	// 激活定位
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener=listener;
		// When deactivate has cleared the manager, a new one is requested here.
		if(mAMapLocationManager==null){
			mAMapLocationManager=LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData("lbs", 
					60*1000, 10, this);
		}
		
	}
	@Override
	public void deactivate() {
		mListener=null;
		if(mAMapLocationManager != null){
			mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
		}
		// Clearing the field is what lets activate create a new manager later.
		mAMapLocationManager = null;
	}
	@Override
	public void onClick(View v) {
		// The switch cases share this intent. The phone-call case replaces it with an ACTION_CALL
		// intent.
		Intent intent =new Intent();
		switch (v.getId()) {
		case R.id.btn_mainmenu:
			intent.setClass(MainActivity.this, OrderRentalPlatformActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_order_car://跳转至定点集合
			// This path does not check login. It goes straight to ImmediatelyCallCarActivity, with
			// startflag 0 and the current pickup point and address.
			orderType=1;
			intent.setClass(MainActivity.this, ImmediatelyCallCarActivity.class);
	        intent.putExtra("locationLatPoint", getonCarLatLonPoint.getLatitude());
	        intent.putExtra("locationLngPoint", getonCarLatLonPoint.getLongitude());
	        intent.putExtra("locationAddress", address_textview.getText());
	        intent.putExtra("orderType",orderType);
	        intent.putExtra("startflag",0);//标志是从哪个页面跳转过去
	        startActivity(intent);
			break;
		case R.id.btn_immediately_call_car:
			// Set before the login branch, so the loginIdentify callback opens
			// AddressSelectActivity for this button as well.
			orderType=0;
			if(is_Login){
				intent.setClass(MainActivity.this, AddressSelectActivity.class);
				intent.putExtra("locationLatPoint", getonCarLatLonPoint.getLatitude());
		        intent.putExtra("locationLngPoint", getonCarLatLonPoint.getLongitude());
		        intent.putExtra("locationAddress", address_textview.getText());
		        intent.putExtra("pointType", 1);
		        intent.putExtra("sourceType",0);
		        intent.putExtra("orderType",orderType);
		        startActivity(intent);
			}else{
				// With no stored code, the user goes to the login screen. Otherwise the stored
				// code is checked with the server first.
				if(identifyingcode.equals("")){
					intent.setClass(MainActivity.this, OneClickLoginActivity.class);
					startActivity(intent);
				}else{
					loginIdentify();
				}
			}
			
			break;
		case R.id.btn_position:
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng( location.getLatitude(),
					 			location.getLongitude()), 14));
			break;
		case R.id.map_popupwindow:
			intent.setClass(MainActivity.this, AddressSelectActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_cancelorder_car:
			// Cancels during dispatching. It stops the tick loop, sets moveFlag back to 0 so that
			// map moves choose the pickup point again, and restores the idle panels.
			currentOrderStatu=8;
			isTimeExit=true;
			recLen=0;
			moveFlag=0;
			orderInfoDialogIsShowOrNot(8);
			break;
		case R.id.btn_cancelorder_car1:
			showCancleOrderDialog();
			break;
		case R.id.btn_phonecall://打电话给司机
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+str_drivephone));
		    startActivity(intent);
			break;
		case R.id.btn_right://取消叫车
			showCancleOrderDialog();
		default:
			break;
		}
	}
	@Override
	public void onCameraChange(CameraPosition position) {
		System.out.println("change:"+position.toString());
		
	}
	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Camera moves are handled only while no order stage is showing.
		if(moveFlag==0){
			System.out.println("changeFinish:"+position.toString());
			LatLonPoint locationPoint=new LatLonPoint(position.target.latitude,
					position.target.longitude);
			// Under 10 m from the last centre counts as the same point reported again, as after
			// the confirm below; it is not asked about a second time.
			boolean moved=Tools.compGpsDistance(getonCarLatLonPoint, locationPoint)>=10;
			// The new centre becomes the pickup point even when it is far away. The prompt's
			// confirm button relies on this stored value.
			getonCarLatLonPoint=locationPoint;
			double distance=Tools.compGpsDistance(locationLatLonPoint, 
					getonCarLatLonPoint);
			// The distance is measured from the first fix. At 1000 or more the user must confirm
			// a newly chosen point; below it the address is looked up at once.
			if(distance>=1000){//当用户所选位置离定位位置太远时，提示用户确认
				if(moved){
					showPromptDialog();
				}
			}else{
				getAddress(locationPoint);
				address_textview.setText("获取中");
			}
		}
	}
	/**
	*响应逆地理编码
	*/
	public void getAddress(final LatLonPoint latLonPoint) {
		//第二个参数表示范围多少米，第三个参数表示坐标系类型
		RegeocodeQuery query=new RegeocodeQuery(latLonPoint,200f,GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
	}
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Code 0 is success. Codes 27 and 32 get the network and key messages shown in their
		// toasts, and any other code is shown as a number.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String township=result.getRegeocodeAddress().getTownship();
				String address = result.getRegeocodeAddress().getFormatAddress();
				// Keeps only the part after the township. Example: formatted address
				// "A省B市C区D街道E路8号" with township "D街道" gives "E路8号", shown as "E路8号附近".
				// Without a township in the address the whole address is kept.
				if(township!=null&&address.indexOf(township)>=0){
					address=address.substring(address.indexOf(township)+township.length(), 
							address.length());
				}
				address_textview.setText(address+ "附近");
				// The pin jumps only when an address is shown, not when a lookup fails.
				ico_map_pin.startAnimation(jumpAnimation);
			} else {
				Toast
						.makeText(MainActivity.this, "对不起，没有搜索到相关数据！",
								Toast.LENGTH_LONG).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(MainActivity.this, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG)
						.show();
		} else if (rCode == 32) {
			Toast.makeText(MainActivity.this, "key验证无效！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(MainActivity.this, "未知错误，请稍后重试!错误码为" + rCode,
					Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 开始监听地图移动
	 */
	private void allowMapMove(){
		// Registered once, from the LOCATION_SUCCESS branch.
		aMap.setOnCameraChangeListener(this);
	}
	/**
	 * 对话框
	 */
	private void showPromptDialog(){
		Dialog dialog =new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher)
	    .setMessage("所选位置距离您较远，是否确认在这里上车？")
	    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirm keeps the far point already stored in getonCarLatLonPoint, looks up its
				// address and centers on it at zoom 14.
				getAddress(getonCarLatLonPoint);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng( 
						getonCarLatLonPoint.getLatitude(),
			 			getonCarLatLonPoint.getLongitude()), 14));
				dialog.dismiss();
			}
		})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel returns the camera to the first reported position, at zoom 14.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng( location.getLatitude(),
						location.getLongitude()), 14));
				dialog.dismiss();
				
			}
		}).create();
		dialog.show();
	}
    /**
     * 取消叫车对话框
     */
	private void showCancleOrderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Clears the choices each time the dialog opens, so a new dialog does not start with
		// earlier choices. Its check boxes start unchecked.
		cancleOrderResonChoiceID.clear();
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("取消原因");
		builder.setMultiChoiceItems(mItems, new boolean[7],
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton,
							boolean isChecked) {
						if (isChecked) {
							cancleOrderResonChoiceID.add(whichButton);
							showDialog("你选择的id为" + whichButton + " , "
									+ mItems[whichButton]);
						} else {
							// The value is boxed so that the list removes the matching value.
							// remove(int) would remove by index instead.
							cancleOrderResonChoiceID.remove(Integer.valueOf(whichButton));
						}
					}
				});

		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String str = "";
						// The text follows the order of the clicks and ends with a separator.
						// Example: checking 0 and then 2 gives "原因1, 原因3, ".
						int size = cancleOrderResonChoiceID.size();
						for (int i = 0; i < size; i++) {
							str += mItems[cancleOrderResonChoiceID.get(i)] + ", ";
						}
						// Same reset as btn_cancelorder_car: stop the tick loop, count from 0, let
						// the map choose the pickup point again, and show the idle panels.
						currentOrderStatu=8;
						isTimeExit=true;
						recLen=0;
						moveFlag=0;
						orderInfoDialogIsShowOrNot(8);
						showDialog("你选择的是" + str);
					}

				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		builder.create().show();
	}
	private void showDialog(String str) {
		new AlertDialog.Builder(this).setMessage(str).show();
	}
	/** 监听返回--是否退出程序*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool=false;
		// Handles only the first back event of a key press, not key repeats.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			// During an order the back key cancels it instead of leaving. In the idle and
			// cancelled states it starts the double-press exit.
			if(currentOrderStatu !=-1&&currentOrderStatu!=8){//判断当前状态再处理
				isTimeExit=true;
				recLen=0;
				moveFlag=0;
				// Drops a pending PAY message, so a trip cancelled while travelling does not open
				// the order screen.
				handler.removeMessages(PAY);
				if(currentOrderStatu==0){
					orderInfoDialogIsShowOrNot(8);
				}else if(currentOrderStatu==1){
					orderInfoDialogIsShowOrNot(8);
				}else if(currentOrderStatu==3){
					orderInfoDialogIsShowOrNot(8);
				}
				else if(currentOrderStatu==4){
					orderInfoDialogIsShowOrNot(8);
				}
			}else{
				exit();
				
			}
			// Returning true consumes the back key in both branches, so the activity is never
			// finished here.
			bool=true; 
		}else{
		     bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
	public void exit() {
		// The first press starts a 2 s window. Message 0 clears isExit when the window ends. A
		// second press inside the window goes to the home screen and ends the process.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			System.exit(0);
		}
	}
	/**
	 * 根据状态判断地图上的地图框是否显示
	 */
	private void orderInfoDialogIsShowOrNot(int orderStatu){
		// Each status shows exactly one of the popups and sets whether the menu, the operation
		// buttons and the title are visible. Values without a case, such as 2, leave every view
		// unchanged.
		switch(orderStatu){
		case 8://代表取消
			layout_mainmenu.setVisibility(View.VISIBLE);
			layout_operation_button.setVisibility(View.VISIBLE);
			layout_map_popupwindow.setVisibility(View.VISIBLE);
			layout_map_popupwindow_sendorder.setVisibility(View.GONE);
			layout_map_popupwindow_ordersuccess.setVisibility(View.GONE);
			layout_map_popupwindow_travelingorder.setVisibility(View.GONE);
			layout_title.setVisibility(View.GONE);
			// Only the cancel case changes the status, so the state after a cancel is always idle.
			currentOrderStatu=-1;
			break;
		case -1:
			layout_mainmenu.setVisibility(View.VISIBLE);
			layout_operation_button.setVisibility(View.VISIBLE);
			layout_map_popupwindow.setVisibility(View.VISIBLE);
			layout_map_popupwindow_sendorder.setVisibility(View.GONE);
			layout_map_popupwindow_ordersuccess.setVisibility(View.GONE);
			layout_map_popupwindow_travelingorder.setVisibility(View.GONE);
			layout_title.setVisibility(View.GONE);
			break;
		case 0:
			layout_mainmenu.setVisibility(View.GONE);
			layout_operation_button.setVisibility(View.GONE);
			layout_map_popupwindow.setVisibility(View.GONE);
			layout_map_popupwindow_sendorder.setVisibility(View.VISIBLE);
			layout_map_popupwindow_ordersuccess.setVisibility(View.GONE);
			layout_map_popupwindow_travelingorder.setVisibility(View.GONE);
			layout_title.setVisibility(View.VISIBLE);
			// btn_right is shown in stages 0 and 1 and hidden in stage 3, where a trip under way
			// cannot be cancelled from the title bar.
			btn_right.setVisibility(View.VISIBLE);
			break;
		case 1:
			layout_mainmenu.setVisibility(View.GONE);
			layout_operation_button.setVisibility(View.GONE);
			layout_map_popupwindow.setVisibility(View.GONE);
			layout_map_popupwindow_sendorder.setVisibility(View.GONE);
			layout_map_popupwindow_ordersuccess.setVisibility(View.VISIBLE);
			layout_map_popupwindow_travelingorder.setVisibility(View.GONE);
			layout_title.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.VISIBLE);
			break;
		case 3:
			layout_mainmenu.setVisibility(View.GONE);
			layout_operation_button.setVisibility(View.GONE);
			layout_map_popupwindow.setVisibility(View.GONE);
			layout_map_popupwindow_sendorder.setVisibility(View.GONE);
			layout_map_popupwindow_ordersuccess.setVisibility(View.GONE);
			layout_map_popupwindow_travelingorder.setVisibility(View.VISIBLE);
			layout_title.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.GONE);
			break;
		case 4:
			layout_mainmenu.setVisibility(View.GONE);
			layout_operation_button.setVisibility(View.GONE);
			layout_map_popupwindow.setVisibility(View.GONE);
			layout_map_popupwindow_sendorder.setVisibility(View.GONE);
			layout_map_popupwindow_ordersuccess.setVisibility(View.GONE);
			layout_map_popupwindow_travelingorder.setVisibility(View.GONE);
			// Stage 4 hides every panel, including the title.
			layout_title.setVisibility(View.GONE);
			break;
		}
	}
	/**
	 * 向后台请求定位点附近的车站，并在地图上标注
	 */
	private void getStation() {
		try {
			JsonParameterObject jsonObject=new JsonParameterObject();
			ParameterValueObject paraObject=new ParameterValueObject();
			Gson gsonParam=new Gson();
			// The request carries only the first reported position. It is sent once, from the
			// LOCATION_SUCCESS branch.
			paraObject.setLongitude(locationLatLonPoint.getLongitude());
			paraObject.setLatitude(locationLatLonPoint.getLatitude());
		    jsonObject.setRequestClass(10001);
		    jsonObject.setRequestMethod(1);
		    jsonObject.setParaObject(paraObject);
		    String jsonString=gsonParam.toJson(jsonObject);
		    StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
			HttpUtil.post(MainActivity.this,MyApplication.CUSTOMER_BASEURL, 
					stringEntity,new JsonHttpResponseHandler(){
				 @Override
				 public void onFailure(int statusCode, Header[] headers,
						String responseBody, Throwable e) {
					 super.onFailure(statusCode, headers, responseBody, e);
					 Toast.makeText(MainActivity.this, "您的网络出问题了，请检查后重试",
							Toast.LENGTH_SHORT).show();
				 }
				 @Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseBody) {
				  if(statusCode==200){
					  Gson gsonResult=new Gson();
					  ResultValueObject resultValueObject=gsonResult.fromJson(responseBody,
							  ResultValueObject.class);
					  // The result code "0" means the request failed. Only the message is shown,
					  // and no stations are read.
					  if(resultValueObject.getResultCode().equals("0")){
						  Toast.makeText(MainActivity.this, 
								  resultValueObject.getResultMessage(),
									Toast.LENGTH_LONG).show();
					  }else{
						  Gson gsonStaionInfo=new Gson();
						  String stationInfoJson=gsonStaionInfo.toJson(resultValueObject.getResultObj1());
						  // The first result object is serialized back to JSON and read again as a
						  // station list.
						  stationModels=gsonStaionInfo.fromJson(stationInfoJson,
								  new TypeToken<List<StationModel>>() {}.getType());
						  // Runs on the response callback and draws the list it has just parsed.
						  showStationInMap();
						  Toast.makeText(MainActivity.this, 
								  resultValueObject.getResultMessage(),
									Toast.LENGTH_LONG).show();
					  }
				  }else{
					  Toast.makeText(MainActivity.this, "服务器连接失败，请重新尝试",
								Toast.LENGTH_SHORT).show();
				  }
				  
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 向服务器查询订单结果，看有哪个司机接了单
	 */
	private void getOrderResult() {
		try {
			JsonParameterObject jsonObject=new JsonParameterObject();
			ParameterValueObject paraObject=new ParameterValueObject();
			Gson gsonParam=new Gson();
			// The request is identified by the login token and the customer id that onResume
			// loaded.
			paraObject.setTokenKey(tokenKey);
			paraObject.setCustomerId(customerid);
		    jsonObject.setRequestClass(10003);
		    jsonObject.setRequestMethod(4);
		    jsonObject.setParaObject(paraObject);
		    String jsonString=gsonParam.toJson(jsonObject);
		    StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
			HttpUtil.post(MainActivity.this,MyApplication.CUSTOMER_BASEURL, 
					stringEntity,new JsonHttpResponseHandler(){
				 @Override
				 public void onFailure(int statusCode, Header[] headers,
						String responseBody, Throwable e) {
					 super.onFailure(statusCode, headers, responseBody, e);
					 Toast.makeText(MainActivity.this, "您的网络出问题了，请检查后重试",
							Toast.LENGTH_SHORT).show();
				 }
				 @Override
				 public void onSuccess(int statusCode, Header[] headers,
						String responseBody) {
				  if(statusCode==200){
					  Gson gsonResult=new Gson();
					  ResultValueObject resultValueObject=gsonResult.fromJson(responseBody,
							  ResultValueObject.class);
					  if(resultValueObject.getResultCode().equals("0")){
						  Toast.makeText(MainActivity.this, 
								  resultValueObject.getResultMessage(),
									Toast.LENGTH_LONG).show();
					  }else{//把结果交给handler显示司机信息
						  // The reply object travels as msg.obj with the SHOW_DRIVER_INFO message.
						  Message msg =new Message();
						  msg.what=SHOW_DRIVER_INFO;
						  msg.obj=resultValueObject;
						  handler.sendMessage(msg);
						  Toast.makeText(MainActivity.this, 
								  resultValueObject.getResultMessage(),
									Toast.LENGTH_LONG).show();
					  }
				  }else{
					  Toast.makeText(MainActivity.this, "服务器连接失败，请重新尝试",
								Toast.LENGTH_SHORT).show();
				  }
				  
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 向后台发送呼叫记录
	 */
	private void sendCallRecord() {
		try {
			JsonParameterObject jsonObject=new JsonParameterObject();
			ParameterValueObject paraObject=new ParameterValueObject();
			LxCallHistory lxCallHistory =new LxCallHistory();
			Gson gsonParam=new Gson();
			// Sends the driver id, the login values and an empty call-history record. Both result
			// branches show the server message.
			paraObject.setDriverId(driverid);
			paraObject.setTokenKey(tokenKey);
			paraObject.setCustomerId(customerid);
			paraObject.setRedundancyObj1(lxCallHistory);
		    jsonObject.setRequestClass(10003);
		    jsonObject.setRequestMethod(4);
		    jsonObject.setParaObject(paraObject);
		    String jsonString=gsonParam.toJson(jsonObject);
		    StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
			HttpUtil.post(MainActivity.this,MyApplication.CUSTOMER_BASEURL, 
					stringEntity,new JsonHttpResponseHandler(){
				 @Override
				 public void onFailure(int statusCode, Header[] headers,
						String responseBody, Throwable e) {
					 super.onFailure(statusCode, headers, responseBody, e);
					 Toast.makeText(MainActivity.this, "您的网络出问题了，请检查后重试",
							Toast.LENGTH_SHORT).show();
				 }
				 @Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseBody) {
				  if(statusCode==200){
					  Gson gsonResult=new Gson();
					  ResultValueObject resultValueObject=gsonResult.fromJson(responseBody,
							  ResultValueObject.class);
					  if(resultValueObject.getResultCode().equals("0")){
						  Toast.makeText(MainActivity.this, 
								  resultValueObject.getResultMessage(),
									Toast.LENGTH_LONG).show();
					  }else{
						  Toast.makeText(MainActivity.this, 
								  resultValueObject.getResultMessage(),
									Toast.LENGTH_LONG).show();
					  }
				  }else{
					  Toast.makeText(MainActivity.this, "服务器连接失败，请重新尝试",
								Toast.LENGTH_SHORT).show();
				  }
				  
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void showStationInMap(){//将车站标记在地图上
		// A null or empty list returns early and adds nothing to the map.
		if(stationModels==null||stationModels.size()<=0){
			return ;
		}
		stationLatLngs=new LatLng[stationModels.size()];
		for(int i=0;i<stationModels.size();i++){
			//高德地图和谷歌地图经纬度不同，高德地图=谷歌地图-（0.003418555948883295，-0.005547889042645693）
		   Double Lat=stationModels.get(i).getStationLatitude()
				   +(-0.003418555948883295);
		   Double Lng=stationModels.get(i).getStationLongitude()
				   +(0.005547889042645693);
		   stationLatLngs[i]=new LatLng(Lat,Lng);
		}
		//显示车站站点
		stationMarkers = new Marker[stationModels.size()];
		stationMarkerOptions= new MarkerOptions[stationModels.size()];
		for(int i=0;i<stationModels.size();i++){
			//用汽车图标标记车站
			stationMarkerOptions[i] =new MarkerOptions();
			stationMarkerOptions[i].position(stationLatLngs[i]);
			stationMarkerOptions[i].draggable(true);
			stationMarkerOptions[i].icon(BitmapDescriptorFactory
					.fromResource(R.drawable.car_icon));
			// Each call adds new markers. Markers from an earlier call are not removed here,
			// although the arrays are replaced.
			stationMarkers[i] =aMap.addMarker(stationMarkerOptions[i]);
		}
	}
	private void loginIdentify(){
		try {
			JsonParameterObject jsonObject=new JsonParameterObject();
			ParameterValueObject paraObject=new ParameterValueObject();
			Gson gsonParam=new Gson();
			// The phone number, device id and stored code go in the spare string fields, in that
			// order.
			paraObject.setRedundancyStr1(phone_num);
			paraObject.setRedundancyStr2(android_phoneID);
			paraObject.setRedundancyStr3(identifyingcode);
		    jsonObject.setRequestClass(10002);
		    jsonObject.setRequestMethod(2);
		    jsonObject.setParaObject(paraObject);
		    String jsonString=gsonParam.toJson(jsonObject);
		    StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
			HttpUtil.post(MainActivity.this,MyApplication.CUSTOMER_BASEURL, 
					stringEntity,new JsonHttpResponseHandler(){
				 @Override
				 public void onFailure(int statusCode, Header[] headers,
						String responseBody, Throwable e) {
					 super.onFailure(statusCode, headers, responseBody, e);
					 Toast.makeText(MainActivity.this, "您的网络出问题了，请检查后重试",
							 Toast.LENGTH_SHORT).show();
				 }
				 @Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseBody) {
				  if(statusCode==200){
					  Intent intent=new Intent();
					  Gson gsonResult=new Gson();
					  ResultValueObject resultValueObject=gsonResult.fromJson(responseBody,
							  ResultValueObject.class);
					  // A "0" reply sends the user back to the login screen.
					  if(resultValueObject.getResultCode().equals("0")){
						  intent.setClass(MainActivity.this,OneClickLoginActivity.class);
						  startActivity(intent);
						  Toast.makeText(MainActivity.this, 
								  resultValueObject.getResultMessage(),
									Toast.LENGTH_LONG).show();
					  }else{
						  // On success the token and the login flag are set, and the screen that
						  // orderType chose when the button was pressed is opened.
						  tokenKey=resultValueObject.getTokenKey();
						  is_Login=true;
						  if(orderType==0){
							  intent.setClass(MainActivity.this, AddressSelectActivity.class);
							  intent.putExtra("locationLatPoint", getonCarLatLonPoint.getLatitude());
						      intent.putExtra("locationLngPoint", getonCarLatLonPoint.getLongitude());
						      intent.putExtra("locationAddress", address_textview.getText());
						      intent.putExtra("pointType", 1);
						      intent.putExtra("sourceType",0);
						      intent.putExtra("orderType",orderType);
						      startActivity(intent);
						  }else{
							  intent.setClass(MainActivity.this, ImmediatelyCallCarActivity.class);
							  intent.putExtra("locationLatPoint", getonCarLatLonPoint.getLatitude());
							  intent.putExtra("locationLngPoint", getonCarLatLonPoint.getLongitude());
							  intent.putExtra("locationAddress", address_textview.getText());
							  intent.putExtra("orderType",orderType);
							  intent.putExtra("startflag",0);//标志是从哪个页面跳转过去
							  startActivity(intent);
						  }
						  Toast.makeText(MainActivity.this, 
								 "tokenKey:"+tokenKey,
									Toast.LENGTH_LONG).show();
					  }
				  }else{
					  Toast.makeText(MainActivity.this, "服务器连接失败，请重新尝试",
							  Toast.LENGTH_SHORT).show();
				  }
				  
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Snaps the seek bar to one of three positions and sets the matching vehicle icon as the thumb
	 * when a touch starts and when it ends.
	 */
	private class onSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {  
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {  
		}  
		  
		public void onStartTrackingTouch(SeekBar seekBar) {  
		    // When a touch starts: progress below 25 snaps to 0, from 25 up to 74 snaps to 50, and
		    // from 75 up to 99 snaps to 100. A progress of exactly 100 matches no branch and is
		    // left unchanged.
		    int progress = seekBar.getProgress();
		    if(  progress < 25){
		    	seekBar.setThumb( getResources().getDrawable(R.drawable.car_icon_p) );  
		    	seekBar.setProgress( 0 );
		    }else if( 25 <= progress &&progress < 50 ){
		    	seekBar.setThumb( getResources().getDrawable(R.drawable.bus_icon_p) );  
		    	seekBar.setProgress( 50 );
		    }else if( 50 <= progress &&progress < 75 ){
		    	seekBar.setThumb( getResources().getDrawable(R.drawable.bus_icon_p) );
		    	seekBar.setProgress( 50 );
		    }else if( 75 <= progress &&progress < 100 ){
		    	seekBar.setThumb( getResources().getDrawable(R.drawable.taxi_icon_p) );
		    	seekBar.setProgress( 100 );
		    }
		}

		public void onStopTrackingTouch(SeekBar seekBar) {  
		    // When the touch ends the limits are inclusive, and the ends snap to 7 and 93.
		    // Example: releasing at 80 gives 93 with the taxi icon, and releasing at 30 gives 50
		    // with the bus icon.
		    int progress = seekBar.getProgress();
		    if( progress <= 25 ){
		    	seekBar.setProgress( 7 );
		    	seekBar.setThumb( getResources().getDrawable(R.drawable.car_icon_p) );
		    }else if( 25 < progress && progress <= 50 ){
		    	seekBar.setProgress( 50 );
		    	seekBar.setThumb( getResources().getDrawable(R.drawable.bus_icon_p) );
		    }else if( 50 < progress && progress <= 75 ){
		    	seekBar.setProgress( 50 );
		    	seekBar.setThumb( getResources().getDrawable(R.drawable.bus_icon_p) );
		    }else if( 75 < progress && progress <= 100 ){
		    	seekBar.setProgress( 93 );
		    	seekBar.setThumb( getResources().getDrawable(R.drawable.taxi_icon_p) );
		    }
		}
	}
	/**
	 * 循环
	 */
	public class MyThread implements Runnable{
		/**
		 * 0 makes the thread post code 3 (dispatch ticks), and 1 makes it post code 4
		 * (driver-assigned ticks).
		 */
		int skipStatu=0;
		public MyThread(int skipStatu){
			this.skipStatu=skipStatu;
		}
		/**
		 * Posts one tick per second to handler until isTimeExit is set or another thread becomes the
		 * tickThread. skipStatu 0 posts 3 and 1 posts 4. Anything else posts 5, which falls to the
		 * handler's default branch.
		 */
		public void run() {
			while (!isTimeExit) {
			  // Exceptions, including interrupts, are swallowed, so only isTimeExit or a replaced
			  // tickThread ends the loop.
			  try {
			      Thread.sleep(1000);//线程暂停1秒，单位毫秒
			      // The check comes after the sleep. A thread that has been replaced while it
			      // slept therefore posts nothing more.
			      if(tickThread!=Thread.currentThread()){
			    	  break;
			      }
			      Message message =new Message();
			      if(skipStatu==0){
			    	 message.what=3;
			      }else if(skipStatu==1){
			    	 message.what=4;
			      }else{
			    	 message.what=5;
			      }
			      handler.sendMessage(message);
			  } catch (Exception e) {
			  }
			}
		}
	}
}
