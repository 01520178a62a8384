/*
 * Shows a map for one order with a marker for the phone's own position and a marker for the
 * driver's vehicle, which is refreshed by polling a server. onResume starts a Timer whose task
 * calls getDriverPosition every ten seconds. The HTTP reply comes back to the static handler as
 * message 3 and goes to processingResult, which parses the driver's GpsPointModel into
 * driverPosition and queues message 4. Message 4 then moves or creates the driver marker. AMap
 * location fixes reach onLocationChanged(AMapLocation), which replaces the own-position marker,
 * but only while the map's location source is activated.
 */
package com.jallarex.callbus_ryujo.control.activity.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.GpsPointModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;

public class CheckDriverPositionMapActivity2 extends Activity implements AMapLocationListener,LocationSource{
	private Activity _this;
	private static final int LOCATION_SUCCESS = 0x006e;
	
	private static final String TAG = "RequstClient";
	
	/**
	 * Handler定义.
	 */
	public static Handler handler;
	
	
	
	private Marker locationMarker;
	/**
	 * Stays null until the first driver position arrives, and the message 4 branch uses that to
	 * choose between adding the marker and moving it.
	 */
	private Marker driverMarker;
	
	private MapView mapView;
	private AMap aMap;
	private AMapLocation location;
	private UiSettings uiSettings;
	
	private Context context;
	
	private String myPositionAddress;
	/**
	 * getDoubleExtra returns 0 when the extra is missing, so these are never null after onCreate
	 * and an absent pair becomes the point 0,0.
	 */
	private Double myPositionLatPoint;
	private Double myPositionLngPoint;
	private LatLonPoint myPositionLatLonPoint;
	/**
	 * Holds the latest own fix from AMap and stays null until the first fix, so mapZoomToSpan
	 * leaves it out until then.
	 */
	private LatLonPoint locationLatLonPoint;
	private Long orderId;
	private String drivePhone = "";//司机电话；

	/*定时器*/
	private Timer mTimer;
	/*定时器任务*/
	private TimerTask mTimerTask;
	
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	
	/**
	 * Written by processingResult just before message 4 is sent, and read by the message 4 branch.
	 */
	private GpsPointModel driverPosition;
	
	private Button btnBack;
	private TextView tvTitle;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkdriverposition_map);
		
		context = this;
		_this = this;
	    // Registers this activity in the shared CacheActivity list only once, so a repeated
	    // registration does not add a duplicate entry.
	    if (!CacheActivity.activityList.contains(this)) {
	    	CacheActivity.addActivity(this);
        }
	    
		Intent intent = getIntent();
		// The orderId extra must be a decimal string; a null or non-numeric value makes the Long
		// constructor throw NumberFormatException, and onCreate fails.
		orderId = new Long(intent.getStringExtra("orderId"));
		myPositionLatPoint = intent.getDoubleExtra("myPositionLatPoint", 0);
		myPositionLngPoint = intent.getDoubleExtra("myPositionLngPoint", 0);
		myPositionAddress = intent.getStringExtra("myPositionAddress");
		drivePhone = intent.getStringExtra("drivePhone");
		
		initView();
		
		initMap(savedInstanceState);
		
		/**
		 * Handler:处理http请求回来的的消息.
		 */
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Code 3 is the message code passed to HttpUtil.postClient in getDriverPosition;
				// code 4 is queued by processingResult once driverPosition holds a new value.
				switch (msg.what) {
				case 3:
					processingResult(msg.getData());
					break;
				case 4 :
					// On the first position the marker is added and the camera fits every known
					// point; on later positions the marker is moved and the camera recentres on
					// the driver at zoom 14.
					if(driverMarker !=null){
						Log.i("TAG",driverPosition.getLatitude()+";"+driverPosition.getLongitude());
						
						driverMarker.setPosition(new LatLng(driverPosition.getLatitude(), driverPosition.getLongitude()));
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom( new LatLng(driverPosition.getLatitude(), driverPosition.getLongitude()), 14));
					}else{
						addDriverMarkerToMap();
						mapZoomToSpan();
					}
					break;
				default:
					break;
				}

			}
		};
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		
		// A fresh Timer is built on each resume because onPause cancels the old one, and a
		// cancelled java.util.Timer cannot schedule tasks again.
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Log.i(TAG,"司机位置");
				getDriverPosition();
			}
		};
		// The first request goes out after 1000 ms, then every 10000 ms, on the timer's background
		// thread rather than the UI thread.
		mTimer.schedule(mTimerTask, 1000, 10000);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops polling while paused; deactivate also sets the location manager to null, so
		// activate will have to request updates again.
		mTimer.cancel();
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
		// If onPause already cancelled this Timer, cancelling it again has no further effect.
		mTimer.cancel();
	}
	
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("车辆位置");
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CheckDriverPositionMapActivity2.this.finish();
			}
		});
	}
	
	private void initMap(Bundle savedInstanceState){
		mapView = (MapView) findViewById(R.id.mapView);
		// The MapView must receive onCreate with the saved state before getMap is called on it.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		
		if (aMap == null) {
			aMap = mapView.getMap();
			uiSettings = aMap.getUiSettings();
			setUpMap();
		}
		//定位到长沙
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom( new LatLng(28.194901, 113.014297), 14));
		
		// Requests fixes from the "lbs" provider with at least 60000 ms and 14 m between updates;
		// they arrive in onLocationChanged(AMapLocation).
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		mAMapLocationManager.requestLocationData(
	    		"lbs", 60*1000, 14, this);
	}
	
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		uiSettings.setScaleControlsEnabled(false);
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setCompassEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);
		// The source is set before the location layer is enabled, so enabling the layer calls
		// activate on this activity.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish(); //点击屏幕关闭页面
        return super.onTouchEvent(event);
	}

	
	private void addLocationMarkerToMap(){
		locationMarker =  aMap.addMarker(  
			     new MarkerOptions()  
			     .position(new LatLng(location.getLatitude(), location.getLongitude()))  
			     .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_direction_icon))  
			     .draggable(true));  
	}


	
	private void addDriverMarkerToMap() {
		driverMarker =  aMap.addMarker(  
			     new MarkerOptions()  
			     .position(new LatLng(driverPosition.getLatitude(), driverPosition.getLongitude()))  
			     .icon(BitmapDescriptorFactory.fromResource(R.drawable.city_car_icon)));
	}

	/**
	 * Collects up to three points (the own fix, the driver and the position passed in the intent)
	 * and lets PoiOverlay move the camera to their bounds. For example, before any own fix
	 * arrives, only the driver and intent points are used.
	 */
	private void mapZoomToSpan(){
		List<PoiItem> poiItems = new ArrayList<PoiItem>();
		PoiItem p;
		if(locationLatLonPoint != null) {
			p = new PoiItem(null, locationLatLonPoint, null, null);
			poiItems.add(p);
		}
		
		if(driverPosition != null) {
			p = new PoiItem(null, new LatLonPoint(driverPosition.getLatitude(), driverPosition.getLongitude()), null, null);
			poiItems.add(p);
		}
		
		if(myPositionLatPoint != null && myPositionLngPoint != null) {
			p = new PoiItem(null, new LatLonPoint(myPositionLatPoint, myPositionLngPoint), null, null);
			poiItems.add(p);
		}
		
		if(poiItems != null && poiItems.size() > 0){
			PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
			poiOverlay.zoomToSpan();
		}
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
	public void onLocationChanged(AMapLocation amapLocation) {
		// mListener is null after deactivate, so any fix that arrives after a pause is ignored.
		if (mListener != null && amapLocation != null) {
			locationLatLonPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
			if(locationMarker != null){
				// The old marker is removed first so that only one own-position marker is ever on
				// the map.
				locationMarker.remove();
			}
			locationMarker =  aMap.addMarker(  
				     new MarkerOptions()  
				     .position(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()))  
				     .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_direction_icon))  
				     .draggable(true));  
			
		}
		
	}
	
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The location manager normally already exists from initMap, so a new request is made only
		// after deactivate has cleared it.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData(
					"lbs", 60*1000, 14, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}
	
	/**
	 * 获取司机位置
	 */
	private void getDriverPosition() {
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);
			paraObject.setRedundancy1(orderId);
			StringEntity postingString = HttpUtil.setJsonParameterObject(10005, 5, paraObject);
			String command = "100055";
			// The reply is delivered to handler as message 3. Command "100055" is what
			// processingResult uses to recognise this request.
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler, 3, command,postingString);
		} catch (Exception ex) {
			// A failure is only logged, and the next timer tick tries the request again.
			ex.printStackTrace();
		}
	}
	
	/**
	 * @param bundle
	 * @Title: processingResult
	 * @Description: 网络请求结果处理
	 */
	private void processingResult(Bundle bundle) {

		String command = bundle.getString("command");
		
		// A resultStatus of -1 stands for a network or interface error, and it leads to nothing
		// but a toast.
		if (bundle.getInt("resultStatus") == -1) {
			/*错误 网络出错或接口出错*/
			ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000L);
			
		
		} else {
			String responseBody = bundle.getString("responseBody");// 消息正文
			Log.i(TAG, "接口返回："+command+"  "+responseBody);
			if (responseBody != null) {
				
				Gson gsonResult = new Gson();
				ResultValueObject resultValueObject = gsonResult.fromJson(responseBody, ResultValueObject.class);
				
				// Position data is read only when resultCode differs from "0"; a reply with "0" is
				// not processed further.
				if (!resultValueObject.getResultCode().equals("0")) {
					Gson gson = new Gson();
					if (resultValueObject.getResultObj1() != null) {
						if (command.equals("100055")) {//获取司机位置
							
							// resultObj1 is serialized back to JSON and then parsed as
							// GpsPointModel, which turns whatever object Gson built for it into
							// the typed model.
							String jsonString = gson.toJson(resultValueObject.getResultObj1());
							driverPosition = gson.fromJson(jsonString, GpsPointModel.class);
							// The marker update is queued as a separate message instead of being
							// made here, so it runs only after driverPosition has been assigned.
							handler.sendEmptyMessage(4);
							
						}
					} else if (resultValueObject.getResultMessage() != null) {
						ToastUtil.showToast(_this,resultValueObject.getResultMessage(), 1000L);
					}
				}
			}
		}
	}
	
}
