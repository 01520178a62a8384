/*
 * Lets the user pick a pickup point by panning a map, then submits a city-car order for that
 * point. The map drives location through activate, deactivate and onLocationChanged, which keep
 * the device fix in latitude and longitude. Each finished camera move starts an asynchronous
 * reverse geocode, and its callback stores the centre's address in moveAddress. The submit button
 * checks network, configuration and login before submitCityCarOrder posts the request. The reply
 * comes back through the static handler to processingResult, which on success posts
 * ORDER_SUBMIT_SUCCESS to the same handler to open the success screen.
 */
package com.jallarex.callbus_ryujo.control.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.citycar.ActivityCityCarCallTaxiSuccess;
import com.jallarex.callbus_ryujo.control.activity.login.OneClickLoginActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.CityCarModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;

import org.apache.http.entity.StringEntity;

@SuppressLint("UseValueOf")
public class MainTabCityCarActivity extends Activity implements
		 AMap.OnCameraChangeListener , GeocodeSearch.OnGeocodeSearchListener,LocationSource, AMapLocationListener{
	
	/**
	 * Used only by the Log.i call in processingResult.
	 */
	private static final String TAG = "RequstClient";
	private Activity _this;
	private Context context;
	/**
	 * Set from the server reply in processingResult and passed to the success screen; null until
	 * an order succeeds.
	 */
	private Long orderId;
	/**
	 * Passed as the "flag" extra to the success screen; the code here never changes it from 0.
	 */
	private int flag =0;
	/**
	 * Device fix from onLocationChanged, 0.0 until the first fix arrives; used by btnLocation and
	 * sent as the customer position.
	 */
	private double longitude;  //经度
	private double latitude;   //纬度
	/**
	 * Trimmed address of the map centre, null until the first reverse geocode succeeds; a failed
	 * geocode leaves the previous value.
	 */
	private String moveAddress;
	private String cityCode;
	private String cityName;
	private View parentView;
	private MapView mapView;
	private Button btnLocation, btnSubmit;
	private ImageView ivCenterPoint;
	private TextView tvAddress;
	private ProgressBar progressBar1;
	private Animation jumpAnimation;
	/**
	 * Map centre at the last finished camera move, sent as the pickup point; null until a move
	 * finishes.
	 */
	private LatLonPoint moveLatLonPoint;
	
	/**
	 * What code for the HTTP reply of an order submit.
	 */
	private static final int ORDER_SUBMIT =1;
	/**
	 * Posted by processingResult itself after a successful reply.
	 */
	private static final int ORDER_SUBMIT_SUCCESS =2;
	
	/**
	 * Static and reassigned on each onCreate, so it always refers to the latest instance's
	 * handler.
	 */
	public static Handler handler;

	private AMap aMap;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy aMapManager;
	private UiSettings mUiSettings;
	private GeocodeSearch geocoderSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(
				R.layout.activity_main_tab_citycar, null);
		setContentView(parentView);

		context = this;
		_this = this;

		// Registers this instance in CacheActivity only once, even if onCreate runs again on the
		// same object.
		if (!CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this); 
		} 
		jumpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.centermarker_jump);
		// init must find the views before setListener attaches to them; initMap comes after, so
		// camera callbacks find progressBar1 and tvAddress already set.
		init();
		setListener();
		initMap(savedInstanceState);

		// Created before any submit can happen, because submitCityCarOrder passes this handler to
		// postClient.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case ORDER_SUBMIT:

					processingResult(msg.getData());
					
					break;
				// Reached only after processingResult has stored orderId, so the extra carries the
				// new order's id.
				case ORDER_SUBMIT_SUCCESS:
					HttpUtil.dismissProgress();
					
					ToastUtil.showToast(_this, R.string.toast_common_submit, 1000);
			
					// 定义一个Intent对象
					Intent intent = new Intent();
					intent.setClass(context, ActivityCityCarCallTaxiSuccess.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("flag", flag);
					startActivity(intent);
				break;

				}
			}
		};
	}

   private void init() {
	   tvAddress = (TextView) findViewById(R.id.tvAddress);   
	   progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
	   ivCenterPoint = (ImageView) findViewById(R.id.ivCenterPoint);
	   btnLocation = (Button) findViewById(R.id.btnLocation);
	   btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}

	private void setListener() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  // Order of checks: network first, then configuration, then login; only a logged-in
			  // user with configuration loaded gets to submitCityCarOrder.
			  if(!MyApplication.networkIsAvailable){
				  HttpUtil.dismissProgress();  
				  ToastUtil.showToast((Activity)context, R.string.common_networkUnavailable,
						    2000);		 
			  } else if (MyApplication.getConfigureParametersIsSuccess && MyApplication.webviewList!=null && MyApplication.webviewList.size()>0) { 
				   Intent intent = new Intent();
			       if(!MyApplication.is_Login) {  
				           // An empty identifyingcode sends the user to OneClickLoginActivity;
				           // otherwise HttpUtil.loginIdentify is called. The order is not
				           // submitted on this tap in either case.
				           if (MyApplication.identifyingcode.equals("")) {
				        	    intent.setClass(context, OneClickLoginActivity.class);
				        	    context.startActivity(intent);
						   } else {
							    HttpUtil.loginIdentify(context);
						   }	        
			       } else {
			    	   submitCityCarOrder();
			       }
				} else {
					// Configuration is missing or webviewList is empty, so it is requested again
					// and the user has to tap again to submit.
					HttpUtil.getConfigureParameters(context);
				}
			}
		});
	
        btnLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recentres on the last device fix and keeps the zoom; before any fix this is
				// latitude 0, longitude 0.
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
			}
		});

	
	}
	/**
	 * 初始化AMap对象
	 */
	private void initMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.onCreate(savedInstanceState);// 此方法必须重写, 初始化地图
		// Only the first call fetches the map and sets its UI options.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false); 	//是否显示默认的放大缩小控件
			mUiSettings.setZoomGesturesEnabled(true); 	//是否可用通过手势缩放地图
			mUiSettings.setMyLocationButtonEnabled(false); //是否显示默认的定位按钮
		}
		// Registering this as the location source makes the map call activate and deactivate.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);
		// Starting view at a fixed centre and zoom level 16.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(28.194901, 113.014297),16));
		MyLocationStyle  myLocationStyle =new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.place_icon));
		// Zero-alpha stroke and fill hide the accuracy circle, so only the place_icon marker
		// shows.
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0)); 
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);
		
		aMap.setOnCameraChangeListener(this);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();	
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates while paused by calling the same deactivate the map uses.
		deactivate();
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	//定位监听
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	//定位成功后回调函数
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes are stored only between activate and deactivate, while the map holds a listener.
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);
			latitude= aLocation.getLatitude();
			longitude= aLocation.getLongitude();
		}
	}
	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created once per activation; deactivate nulls it, so the next activate
		// builds a new one.
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(this);
			// 参数依次为：定位provider、时间间隔、距离间隔（米）、定位监听者
			aMapManager.requestLocationData(
					"lbs", -1, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destroy();
		}
		// Cleared even when it was already null, so activate always sees the stopped state.
		aMapManager = null;
		
	}
	
	/**
	 * 监听amap地图滚动发生改变事件回调函数
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Intermediate moves are only logged; geocoding waits for onCameraChangeFinish.
		System.out.println("change:" + cameraPosition.toString());
	}
	
	/**
	 * 监听amap地图滚动结束事件回调函数
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		System.out.println("changeFinish:" + cameraPosition.toString());
		// Progress bar and loading text stay until onRegeocodeSearched replaces them.
		progressBar1.setVisibility(View.VISIBLE);
		tvAddress.setText("加载中...");	
		LatLonPoint latLonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
		// The centre is stored before geocoding, so a later submit uses the new point even if the
		// address lookup fails.
		moveLatLonPoint =latLonPoint;
		getAddress(latLonPoint);
	}
	
	
    /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // Searches within 200 metres of the point, using AMAP coordinates.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }


	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		  // Code 0 is success and 27 gets a network message; any other code shows nothing and
		  // leaves the progress bar and loading text visible.
		  if (rCode == 0) {
	            if (result != null && result.getRegeocodeAddress() != null
	                    && result.getRegeocodeAddress().getFormatAddress() != null) {
	            	
	            	String township =result.getRegeocodeAddress().getTownship();
	            	String address = result.getRegeocodeAddress().getFormatAddress();
	            	// Keeps only the text after the township. For example, "CityTownRoad 5" with
	            	// township "Town" gives "Road 5". An empty township gives an indexOf of 0, so
	            	// the whole address is kept, as it is when the township is null or not in it.
	            	if (township != null && address.indexOf(township) >= 0) {
	            		address = address.substring((address.indexOf(township)+township.length()), address.length());
	            	}
	            	
	            	moveAddress = address;
	            	cityCode = result.getRegeocodeAddress().getCityCode();
	                cityName = result.getRegeocodeAddress().getCity();
	            	
	            	tvAddress.setText(address);
	                progressBar1.setVisibility(View.GONE);
					//赋值动画
	            	ivCenterPoint.startAnimation(jumpAnimation);
	                
	            } else {
	                Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
	            }
	        } else if (rCode == 27) {
	            Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG)
	                    .show();
	        } 
	}
	
	private void submitCityCarOrder() {

		HttpUtil.showProgress(context, "正在呼叫出租车，请稍候...");
		
		StringEntity stringEntity;
		try {
			
			ParameterValueObject paraObject = new ParameterValueObject();
			CityCarModel cityCarModel= new CityCarModel();
			
			cityCarModel.setType(0);
			cityCarModel.setBusinessType(0);
			// The pickup is the map centre, while the paraObject coordinates below are the device
			// fix; they differ whenever the user has panned.
			cityCarModel.setStartLongitude(moveLatLonPoint.getLongitude()); 
			cityCarModel.setStartLatitude(moveLatLonPoint.getLatitude()); 
			cityCarModel.setStartAddress(moveAddress);
			
			
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);
			paraObject.setLongitude(longitude);  //经度
			paraObject.setLatitude(latitude);   //纬度
			paraObject.setRedundancyObj1(cityCarModel);
			
			// The command string below must match the one processingResult checks before it treats
			// a reply as an order.
			stringEntity = HttpUtil.setJsonParameterObject(10003, 2, paraObject);
			
			String command = "100032";
			// The reply is delivered as ORDER_SUBMIT on handler and handled in processingResult.
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler,
					    ORDER_SUBMIT, command, stringEntity);

		} catch (Exception e) {
			e.printStackTrace();
			// Nothing was sent (for example no map centre yet), so the progress goes and the user
			// is told.
			HttpUtil.dismissProgress();
			ToastUtil.showToast(_this, R.string.toast_submit_failed, 1000);
		}
	}
	
	private void processingResult(Bundle bundle) {
		
		// The bundle from postClient carries command, resultStatus and responseBody.
		String command = bundle.getString("command");
		// A resultStatus of -1 means no usable reply, so only a connection-error toast is shown.
		if (bundle.getInt("resultStatus") == -1) {
			HttpUtil.dismissProgress();
			
			ToastUtil.showToast(_this, R.string.common_service_connection_error,
					1000);

		} else {
			String responseBody = bundle.getString("responseBody");
			System.out.println("接口返回：" + command + "  " + responseBody);
		
			Log.i(TAG, "接口返回：" + command + "  " + responseBody);
			
			// A null body or an empty JSON object "{}" counts as a failed submit.
			if (responseBody!= null && !responseBody.equals("{}")) {
				
				Gson gsonResult = new Gson();
				ResultValueObject resultValueObject = gsonResult.fromJson(responseBody, ResultValueObject.class);
				
				// A resultCode of "0" is shown as an error, with the server's message if there is
				// one, else a generic one.
				if(resultValueObject.getResultCode().equals("0")){
					HttpUtil.dismissProgress();
					 if(resultValueObject.getResultMessage() !=null){
						 ToastUtil.showToast(_this, resultValueObject.getResultMessage(),
									1000);
					 }else{
					    ToastUtil.showToast(_this, R.string.common_service_connection_error,1000);
					 }
				}else{  //成功		
				   // Any other code is success, but only for command "100032"; other commands
				   // leave the progress dialog showing.
				   if (command.equals("100032")) {
				      orderId = resultValueObject.getRedundancy1();
					  // Success goes back through the handler, which dismisses the progress dialog
					  // and opens ActivityCityCarCallTaxiSuccess.
					  handler.sendEmptyMessage(ORDER_SUBMIT_SUCCESS);	
				  }	
				}
				
			} else {
				HttpUtil.dismissProgress();
				
				ToastUtil.showToast(_this, R.string.toast_submit_failed,
						1000);
			}
		}
	}

}
