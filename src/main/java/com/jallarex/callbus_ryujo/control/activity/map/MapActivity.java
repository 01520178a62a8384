/*
 * Lets the user pick a pickup point by panning a map under a fixed center marker, then returns
 * that point to the caller. The start coordinates, address and city name come from intent extras.
 * Each time the camera stops, the map center is reverse-geocoded and the address is cut to the
 * part after the township. The point is then checked against cityName, and only a matching point
 * shows the confirm button. Confirming returns the coordinates, address and city fields as
 * RESULT_OK extras. When no address was passed, a district search on the city name recenters the
 * map instead.
 */
package com.jallarex.callbus_ryujo.control.activity.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;
import com.jallarex.callbus_ryujo.utils.Tools;

public class MapActivity extends Activity implements AMap.OnCameraChangeListener,
		GeocodeSearch.OnGeocodeSearchListener,View.OnClickListener,DistrictSearch.OnDistrictSearchListener {

	/**
	 * Self-reference kept as the context for ToastUtil in onClick.
	 */
	private Activity activity;
	/**
	 * Start point built from the intent extras; both the initial camera move and
	 * btnLocationPosition return here.
	 */
	private LatLonPoint locationLatLonPoint;
	/**
	 * Map center last sent for reverse geocoding, set in onCameraChangeFinish and read when
	 * confirming.
	 */
	private LatLonPoint moveLatLonPoint;

	private AMap aMap;
	private MapView mapView;
	private LocationSource.OnLocationChangedListener mListener;
	private UiSettings uiSettings;
	private LocationManagerProxy mAMapLocationManager;
	private GeocodeSearch geocoderSearch;

	private Animation jumpAnimation;

	private TextView tvTitle;
	private Button btnBack;

	private ImageView ivMapLocation;
	private TextView tvMapLocation;
	private ProgressBar progressBar1;
	private Button btnSure;
	private Button btnLocationPosition;

	/**
	 * Boxed doubles; getDoubleExtra gives 0.0 when an extra is absent, so a missing start point
	 * becomes latitude 0, longitude 0.
	 */
	private Double locationLatPoint;
	private Double locationLngPoint;
	private String locationAddress;
	/**
	 * Updated only when a geocoded point passes the city check, so a rejected point leaves the
	 * previous accepted address here.
	 */
	private String moveAddress;
	/**
	 * Starts as the intent's city name and is replaced by the district or city of each accepted
	 * point; every reverse-geocode result is compared against it.
	 */
	private String cityName;
	private String cityCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		activity=this;

		// Keeps the shared activity list free of duplicate entries for this instance.
		if (!CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this);
		}

		jumpAnimation = AnimationUtils.loadAnimation(this, R.anim.centermarker_jump);

		Intent intent=getIntent();
		locationLatPoint=intent.getDoubleExtra("locationLatPoint", 0.0);
		locationLngPoint=intent.getDoubleExtra("locationLngPoint", 0.0);
		locationAddress=intent.getStringExtra("locationAddress");
		locationLatLonPoint=new LatLonPoint(locationLatPoint, locationLngPoint);

		cityName=intent.getStringExtra("cityName");

		// Views must exist before initMap, because camera callbacks write to progressBar1,
		// tvMapLocation and btnSure.
		initView();

		initMap(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each activity lifecycle call forwarded to it to manage its own rendering
		// and state.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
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
	}

	private void initView() {
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("移动地图选择上车位置");

		btnBack=(Button) findViewById(R.id.btnBack);
		// With the back button hidden, leaving goes through the back key, a confirm or an
		// unhandled touch.
		btnBack.setVisibility(View.GONE);

		ivMapLocation=(ImageView) findViewById(R.id.ivMapLocation);
		progressBar1=(ProgressBar) findViewById(R.id.progressBar1);
		progressBar1.setVisibility(View.GONE);
		tvMapLocation=(TextView) findViewById(R.id.tvMapLocation);
		// Shows the passed address until the first reverse-geocode result replaces it.
		tvMapLocation.setText(locationAddress);

		btnSure=(Button) findViewById(R.id.btnSure);
		btnLocationPosition=(Button) findViewById(R.id.btnLocationPosition);

		btnSure.setOnClickListener(this);
		btnLocationPosition.setOnClickListener(this);
	}

	private void initMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.mapView);
		// MapView.onCreate has to run before getMap is used.
		mapView.onCreate(savedInstanceState);
		// The null check means listeners and the district search are set up only once per
		// instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			uiSettings = aMap.getUiSettings();
			setUpMap();
		}

		// The camera goes first to a fixed coordinate and then to the start point, both one level
		// below the maximum zoom; the second move decides the opening view.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(28.194901,113.014297) ,aMap.getMaxZoomLevel()-1));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationLatLonPoint.getLatitude(), locationLatLonPoint.getLongitude()) ,aMap.getMaxZoomLevel()-1));

	}

	private void setUpMap() {
		// Built-in scale, zoom, compass and my-location controls are hidden; btnLocationPosition
		// takes the place of the location button.
		uiSettings.setScaleControlsEnabled(false);

		uiSettings.setZoomControlsEnabled(false);

		uiSettings.setCompassEnabled(false);

		uiSettings.setMyLocationButtonEnabled(false);

		aMap.setMyLocationEnabled(true);

		aMap.setOnCameraChangeListener(this);

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

		// A district search runs only when no address was passed; its result moves the camera to
		// the city center at zoom 12, overriding the start-point view.
		if (locationAddress==null||locationAddress.equals("")) {
			DistrictSearch search = new DistrictSearch(getApplicationContext());
			DistrictSearchQuery query = new DistrictSearchQuery();
			query.setKeywords(cityName);//传入关键字
			search.setQuery(query);
			search.setOnDistrictSearchListener(this);//绑定监听器
			search.searchDistrictAnsy();//开始搜索
		}

	}

	@Override
	public void onCameraChange(CameraPosition position) {
		System.out.println("change:"+position.toString());
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		System.out.println("changeFinish:"+position.toString());
		// Spinner and loading text stay up until onRegeocodeSearched handles a successful result.
		progressBar1.setVisibility(View.VISIBLE);
		tvMapLocation.setText("加载中...");
		LatLonPoint latLonPoint = new LatLonPoint(position.target.latitude,
				position.target.longitude);
		moveLatLonPoint=latLonPoint;
		getAddress(latLonPoint);

	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Reverse geocode within a radius of 200 around the point; the answer arrives
		// asynchronously in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {


	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only code 0 updates the address; codes 27 and 32 show their own toasts, and any other
		// code changes nothing on screen.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {

				String queryCityName=result.getRegeocodeAddress().getCity();
				String queryAreaName=result.getRegeocodeAddress().getDistrict();
				String township=result.getRegeocodeAddress().getTownship();
				String address=result.getRegeocodeAddress().getFormatAddress();
				// keep only the part of the address after the township, if the address has it
				if (township!=null&&address.indexOf(township)>=0) {
					// Only the first occurrence counts: for "ProvinceCityTownshipRoad 12" with
					// township "Township", the displayed address becomes "Road 12".
					address=address.substring(address.indexOf(township)+township.length(), address.length());
				}

				// A district equal to cityName is accepted and cityName becomes that district;
				// otherwise a city equal to cityName is accepted; anything else hides btnSure. For
				// example, with cityName "X", a result with city "Y" and district "Z" is rejected.
				if (!cityName.equals(queryAreaName)) {
					if (cityName.equals(queryCityName)) {
						moveAddress=address;
						cityName=queryCityName;
						tvMapLocation.setText(address);
						btnSure.setVisibility(View.VISIBLE);
					}else {
						address="您当前选点已超出“"+cityName+"”范围";
						tvMapLocation.setText(address);
						btnSure.setVisibility(View.GONE);
					}
				}else {
					moveAddress=address;
					cityName=queryAreaName;
					tvMapLocation.setText(address);
					btnSure.setVisibility(View.VISIBLE);
				}
				// Reached only for a successful result with an address, so the marker jumps once
				// per handled camera stop.
				progressBar1.setVisibility(View.GONE);
				ivMapLocation.startAnimation(jumpAnimation);
			} else {
				Toast.makeText(MapActivity.this, "对不起，没有搜索到相关数据！",
						Toast.LENGTH_LONG).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(MapActivity.this, "搜索失败,请检查网络连接！",
					Toast.LENGTH_LONG).show();
		} else if (rCode == 32) {
			Toast.makeText(MapActivity.this, "key验证无效！", Toast.LENGTH_LONG)
			.show();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent gets only touches no view consumed; such a touch closes the screen
		// without setting a result.
		HttpUtil.dismissProgress();
		finish();
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSure:
				int flag= Tools.checkNetWorkIsConnect(this);
				// A flag of 0 from Tools.checkNetWorkIsConnect closes the screen without a result.
				if (flag==0) {
					ToastUtil.showToast(activity, "网络连接失败，请检查网络连接", 1000);
					HttpUtil.dismissProgress();
					finish();
					break;
				}

				Log.i("Map", moveAddress+"    "+moveLatLonPoint.getLatitude()+"    "+moveLatLonPoint.getLongitude());
				Intent resultIntent=new Intent();
				Bundle bundle=new Bundle();
				// Result keys the caller reads; the coordinates come from the last camera stop and
				// the address from the last accepted point.
				bundle.putDouble("moveLatPoint", moveLatLonPoint.getLatitude());
				bundle.putDouble("moveLngPoint", moveLatLonPoint.getLongitude());
				bundle.putString("moveAddress", moveAddress);
				bundle.putString("cityCode", cityCode);
				bundle.putString("cityName", cityName);

				resultIntent.putExtras(bundle);
				this.setResult(RESULT_OK, resultIntent);

				HttpUtil.dismissProgress();
				finish();
				break;

			case R.id.btnLocationPosition:
				// Recenters on the start point at the same zoom used on opening.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationLatLonPoint.getLatitude(), locationLatLonPoint.getLongitude()), aMap.getMaxZoomLevel()-1));
				break;

			default:break;
		}
	}

	private void addDriverMarkerToMap(){
		// The layout is inflated off-screen and rendered into a bitmap icon, placed at the same
		// fixed coordinate as the first camera move.
		View view=View.inflate(this, R.layout.dialog_driver_position,null);

		ImageView ivDriverHead=(ImageView) view.findViewById(R.id.ivDriverHead);
		ImageView ivDriverPhone=(ImageView) view.findViewById(R.id.ivDriverPhone);

		ivDriverHead.setOnClickListener(new View.OnClickListener() {//司机头像
			@Override
			public void onClick(View v) {
			}
		});

		ivDriverPhone.setOnClickListener(new View.OnClickListener() {//司机生打电话
			@Override
			public void onClick(View v) {

			}
		});

		BitmapDescriptor descriptor= BitmapDescriptorFactory.fromView(view);
		aMap.addMarker(new MarkerOptions().position(new LatLng(28.194901,113.014297)).icon(descriptor));

	}

	private void addMyPositionMarkerToMap(){
		View view=View.inflate(this, R.layout.dialog_my_position,null);

		BitmapDescriptor descriptor= BitmapDescriptorFactory.fromView(view);
		// Marks the start point with a bitmap rendered from the my-position layout.
		aMap.addMarker(new MarkerOptions().position(new LatLng(locationLatLonPoint.getLatitude(),locationLatLonPoint.getLongitude())).icon(descriptor));

	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking the repeat count means only the first key-down of a held back key finishes the
		// screen.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			HttpUtil.dismissProgress();
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}


	@Override
	public void onDistrictSearched(DistrictResult districtResult) {
		if (null != districtResult) {
			if (districtResult.getDistrict() != null && !districtResult.getDistrict().isEmpty()) {//找到该行政区
				// Only the first matching district is used; its center becomes the camera target
				// at zoom 12.
				DistrictItem item = districtResult.getDistrict().get(0);
				if(item != null){
					LatLonPoint centerLatLng = item.getCenter();//获取item的中心点

					if(centerLatLng != null){
						//利用AMap对象的moveCamera方法移动到以centerLatLng为中心点
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(centerLatLng.getLatitude(), centerLatLng.getLongitude()), 12));
					}
				}

			}
		}
	}


}
