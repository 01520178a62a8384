/*
 * Lets a logged-in customer book an intercity car ride, from locating the device to opening the
 * details of the new order. The first AMap fix is reverse-geocoded into a starting address. That
 * triggers a chain of HTTP requests whose results all arrive on the shared static handler: time
 * allowances, starting cities, a pickup fee for the start city and point, then destination cities.
 * processingResult dispatches each response on its command string, parses it with Gson into fields
 * and sends the next message. Choosing a destination loads business types, which showBusiness
 * renders as checkable rows. Submitting checks the form and posts an order built from the chosen
 * start point, cities, time, seat count and the selectBusiness list.
 */
package com.jallarex.callbus_ryujo.control.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.addressselect.IntercitycarAddressSelectActivity;
import com.jallarex.callbus_ryujo.control.activity.addressselect.IntercitycarTimePickerActivity;
import com.jallarex.callbus_ryujo.control.activity.login.OneClickLoginActivity;
import com.jallarex.callbus_ryujo.control.activity.map.MapActivity;
import com.jallarex.callbus_ryujo.control.activity.menu.ChargingInstructionsActivity;
import com.jallarex.callbus_ryujo.control.adapter.NormalSpinnerAdapter;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.BusinessModel;
import com.jallarex.callbus_ryujo.model.CityModel;
import com.jallarex.callbus_ryujo.model.OrderIntercityModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.model.TimeAllowanceModel;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * The activity is its own listener for view clicks, AMap location fixes, geocode results and item
 * clicks in the destination popup list.
 */
public class MainTabIntercityCarActivity2 extends Activity implements View.OnClickListener, AMapLocationListener,
		GeocodeSearch.OnGeocodeSearchListener, AdapterView.OnItemClickListener {

	/**
	 * Request codes for the time picker, the address picker and the map; onActivityResult tells
	 * the three results apart by them.
	 */
	public static final int REQUESTCODE_SELECTTIME = 100001;
	public static final int REQUESTCODE_STARTPOINT = 100002;
	public static final int REQUESTCODE_STARTPOINTMAP = 100003;
	/* 出发时间 */
	private EditText etStartingtime;
	/* 出发地点 */
	private EditText etStartingpoint;
	/* 地图 */
	private Button btnMap;
	/* 收费说明 */
	private RelativeLayout rvChargeInstructions;
	/**
	 * Clicking this opens ChargingInstructionsActivity. Its container row is hidden while the
	 * pickup fee is zero.
	 */
	private TextView tvChargeInstructions;
	/* 车价格 */
	private TextView tvPrice;
	/* 目的地 */
	private EditText etEndingpoint;
	/* 目的地栏 */
	private RelativeLayout rvEndingpoint;
	/* 人数 */
	private Button btnSub;
	private EditText etPeopleNumber;
	private Button btnAdd;
	/* 包车 */
	private LinearLayout llCarchartered;
	private CheckBox cbCarchartered;
	private TextView tvCarchartered;
	/* 提交 */
	private Button btnSubmit;
	private Context context;
	/**
	 * Same object as context; used where ToastUtil is given an Activity.
	 */
	private Activity _this;
	/* 标识是否已经定位 */
	private int flag = 0;
	/* 高德地图定位 */
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * The first successful fix, kept so the map button can pass its coordinates on. Later fixes
	 * never replace it.
	 */
	private AMapLocation location;
	/**
	 * Device position sent with the order, while moveLatLonPoint is the chosen start point, which
	 * starts equal to it.
	 */
	private LatLonPoint locationLatLonPoint;
	/* 地址转换 */
	private GeocodeSearch geocoderSearch;
	/* 出发时间信息 */
	private String orderTime = "";
	/**
	 * Formatted time sent as the order's reference date; allowTime and allowId come from the same
	 * time picker result.
	 */
	private String orderTimeFormat = "";
	private String allowTime = "";
	private String allowId;
	/* 地址栏 */
	private LatLonPoint moveLatLonPoint;
	/**
	 * Start address without the "附近" suffix shown in the field; this is the text sent as the
	 * order's start address.
	 */
	private String moveAddress;
	private String cityCode;
	private String cityName;
	/**
	 * Filled by matching cityName against startCityList, or taken directly from the address
	 * picker's result.
	 */
	private Integer startCityId;
	/**
	 * Start city id that the pickup fee was last requested for. startCityIdUniform compares
	 * against it, so picking the same city again neither clears businesses nor reloads.
	 */
	private Integer beforeCityId;
	/**
	 * Replaced by the parsed "300013" response and handed to the address picker as a Serializable
	 * extra.
	 */
	private List<CityModel> startCityList = new ArrayList<CityModel>();
	/* 目的地 */
	private String startingPoint;
	private String endingPoint;
	/**
	 * Id of the city picked in the destination popup; sent with the business and order requests.
	 */
	private Integer endCityId;
	/**
	 * Entries with status 1 are refused in onItemClick, and only status 0 names pass the
	 * SELECT_ENDINGCITY check.
	 */
	private List<CityModel> endCityList = new ArrayList<CityModel>(); // 网络获取目的列表
	/**
	 * Rebuilt each time the popup is shown; onItemClick dismisses it.
	 */
	private PopupWindow cityPopupWindow;
	private NormalSpinnerAdapter cityAdapter;
	/* 包车 */
	private int businessCarcharteredId;
	/* 业务类型 */
	private List<BusinessModel> businessList = new ArrayList<BusinessModel>();
	/**
	 * Parallel to selectBusinessName: entry j of one belongs with entry j of the other, so both
	 * are cleared and removed from together. This list is sent as the order's business selection.
	 */
	private List<Map<String, Integer>> selectBusiness = new ArrayList<Map<String, Integer>>();
	private List<Map<String, String>> selectBusinessName = new ArrayList<Map<String, String>>();
	/**
	 * Largest seat count among the loaded business types; it drives row visibility in showBusiness
	 * and the limit of the add button.
	 */
	private int maxCustomer;
	private LinearLayout llScoller; // 横向滚动
	/**
	 * Header view of lvBusiness holding llScoller; it is removed before rows are rebuilt so that
	 * only one copy is attached.
	 */
	private View hScollerView;
	private ListView lvBusiness;
	/* 订单提交 */
	private int customerTotal;
	/**
	 * Id from the submit response; passed on as a long extra to the details screen.
	 */
	private int orderId;
	private static final String TAG = "ResponseResult";
	/**
	 * Replaced on every onCreate. The location and geocode callbacks post to it, and
	 * HttpUtil.postClient is given it for results.
	 */
	public static Handler handler;
	/**
	 * Codes 110 and 111 come from the location and geocode callbacks. The rest are either HTTP
	 * result codes given to postClient or internal steps that move the chain on.
	 */
	private static final int LOCATION_SUCCESS = 110;
	private static final int ONREGEOCODESEARCHED_SUCCESS = 111;
	private static final int GET_STARTINGCITYID_SUCCESS = 2;
	private static final int STARTINGCITY_SUCCESS = 1;
	private static final int ENDINGCITY_SUCCESS = 3;
	private static final int SELECT_ENDINGCITY = 4;
	private static final int GET_BUSINESSTYPE_SUCCESS = 5;
	private static final int GET_MAXCUSTOMFROMBUSINESSTYPE_SUCCESS = 6;
	private static final int ORDERSUBMIT_SUCCESS = 7;
	private static final int ORDERSUBMIT = 8;
	private static final int GET_TIMEALLOWANCE_SUCCESS = 9;
	private static final int SHOW_TIMEALLOWANCE = 10;
	private static final int SHOW_PICKUPFEE = 11;
	private static final int GET_PICKUPFEE_SUCCESS = 12;

	/**
	 * Views are bound and the location request is made in initView, then the handler that drives
	 * every later step is created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main_tab_intercitycar_2);
		context = this;
		_this = this;
		// The progress shown here is closed when the destination list arrives or when any step of
		// the chain fails.
		HttpUtil.showProgress(context, "加载中...");
		initView();
		// Loading runs as a chain of messages, each step starting the next: first location fix,
		// reverse geocode, time allowances, starting cities, pickup fee, destination cities. The
		// progress shown above stays up until the destination list arrives or a step fails.
		handler = new Handler() {
			// Each result case only hands its bundle to processingResult, which branches on the
			// bundle's command string, not on msg.what.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case GET_TIMEALLOWANCE_SUCCESS:
					processingResult(msg.getData());
					break;
				case SHOW_TIMEALLOWANCE:
					getStartingPointCity();
					break;
				case STARTINGCITY_SUCCESS:
					processingResult(msg.getData());
					break;
				case GET_PICKUPFEE_SUCCESS:
					processingResult(msg.getData());
					break;
				case SHOW_PICKUPFEE:
					// A fee of exactly zero hides the charge row and shows "0"; any other value
					// shows the row with the fee as text.
					if (pickUpFee == 0.00){
						rvChargeInstructions.setVisibility(View.GONE);
						tvPrice.setText("0");
					}else {
						rvChargeInstructions.setVisibility(View.VISIBLE);
						tvPrice.setText(pickUpFee+"");
					}
					// Destinations are requested only after the fee, so the request carries the
					// start city id set earlier in the chain.
					getEndingPointCity();
					break;
				case ENDINGCITY_SUCCESS:
					processingResult(msg.getData());
					// processingResult has already parsed the list and posted SELECT_ENDINGCITY,
					// which runs after this close.
					HttpUtil.dismissProgress();
					break;
				// Keeps a typed destination only while it still names an open city (status 0) in
				// the current list. For example, after the start city changes and the new list
				// lacks that name, the field is cleared; an empty field does nothing.
				case SELECT_ENDINGCITY:
					boolean cityStatus = false;
					String str_endingPoint = etEndingpoint.getText().toString();
					if (!str_endingPoint.equals("")) {
						for (int i = 0; i < endCityList.size(); i++) {
							if (endCityList.get(i).getStatus() == 0) {
								if (str_endingPoint.equals(endCityList.get(i).getName())) {
									cityStatus = true;
								}
							}
						}
						if (!cityStatus) {
							etEndingpoint.setText("");
						} else {
							// The progress opened in onItemClick stays up until showBusiness
							// closes it, or until the request fails.
							getBusiness();
						}
					}
					break;
				case GET_BUSINESSTYPE_SUCCESS:
					processingResult(msg.getData());
					break;
				case GET_MAXCUSTOMFROMBUSINESSTYPE_SUCCESS:
					showBusiness();
					break;
				// Closes the submit progress, shows a toast and opens the details screen for
				// orderId.
				case ORDERSUBMIT_SUCCESS:
					HttpUtil.dismissProgress();
					ToastUtil.showToast(_this, R.string.toast_common_submit, 1000);
					Intent intent = new Intent();
					intent.setClass(context, IntercityCarDetailsActivity.class);
					intent.putExtra("orderId", (long) orderId);
					startActivity(intent);
					break;
				case ORDERSUBMIT:
					processingResult(msg.getData());
					break;
				// A start city id is now known, so the pickup fee for it can be requested.
				case GET_STARTINGCITYID_SUCCESS:
					getPickUpFee();
					break;
				// ==============地址转换============
				case LOCATION_SUCCESS:
					// The fix also becomes the default start point, until a picker result replaces
					// it.
					locationLatLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
					moveLatLonPoint = locationLatLonPoint;
					getAddress(locationLatLonPoint);
					break;
				case ONREGEOCODESEARCHED_SUCCESS:
					// The address is known; the chain moves on to time allowances, then starting
					// cities.
					getTimeAllowance();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Closes any progress still shown when the activity is brought back with a new intent.
		HttpUtil.dismissProgress();
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume requests updates again.
		stopLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause destroyed the location proxy, so updates are requested again as in initView.
		if (mLocationManagerProxy == null) {
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			// Updates are requested every 60 * 1000 ms, but the flag check in onLocationChanged
			// lets only the first successful fix through, even after a resume.
			mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 0, this);
			mLocationManagerProxy.setGpsEnable(true);
		}
	}

	/**
	 * The charge row and the chartered row start hidden; the fee and business results reveal them.
	 */
	private void initView() {
		etStartingtime = (EditText) findViewById(R.id.etStartingtime);
		etStartingtime.setOnClickListener(this);
		etStartingpoint = (EditText) findViewById(R.id.etStartingpoint);
		etStartingpoint.setOnClickListener(this);
		btnMap = (Button) findViewById(R.id.btnMap);
		btnMap.setOnClickListener(this);
		rvChargeInstructions = (RelativeLayout) findViewById(R.id.rvChargeInstructions);
		rvChargeInstructions.setVisibility(View.GONE);
		tvChargeInstructions = (TextView) findViewById(R.id.tvChargeInstructions);
		tvChargeInstructions.setOnClickListener(this);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		etEndingpoint = (EditText) findViewById(R.id.etEndingpoint);
		etEndingpoint.setOnClickListener(this);
		rvEndingpoint = (RelativeLayout) findViewById(R.id.rvEndingpoint);
		btnSub = (Button) findViewById(R.id.btnSub);
		btnSub.setOnClickListener(this);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
		etPeopleNumber = (EditText) findViewById(R.id.etPeopleNumber);
		// Every edit of the seat count rebuilds the business rows through the watcher.
		etPeopleNumber.addTextChangedListener(new etPeopleNumberTextChangedListener());
		llCarchartered = (LinearLayout) findViewById(R.id.llCarchartered);
		llCarchartered.setVisibility(View.INVISIBLE);
		cbCarchartered = (CheckBox) findViewById(R.id.cbCarchartered);
		cbCarchartered.setOnCheckedChangeListener(new charteredChoiceOnCheckedChangeListener());
		tvCarchartered = (TextView) findViewById(R.id.tvCarchartered);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 0, this);
		mLocationManagerProxy.setGpsEnable(true);
		// Reverse geocode results arrive in onRegeocodeSearched through this listener.
		geocoderSearch = new GeocodeSearch(context);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Runs for every click. An empty people field counts as 1.
		int currentPeopleNumber = etPeopleNumber.getText().length() == 0 ? 1 : Integer.valueOf(etPeopleNumber.getText().toString());
		switch (v.getId()) {
		case R.id.btnSubmit:
			// 提交订单
			if (!MyApplication.is_Login) {
				if (MyApplication.identifyingcode.equals("")) {
					intent.setClass(context, OneClickLoginActivity.class);
					startActivity(intent);
				} else {
					HttpUtil.loginIdentify(context);
				}
			} else {
				// Reads the form into fields first, because the integrity check and submitOrder
				// use those fields.
				getSubmitData();
				Boolean isDataComplete = checkSubmitDataIntegrity(); // 判断提交数据的完整性
				if (isDataComplete) {
					submitOrder();
				}
			}
			break;
		case R.id.etStartingtime:
			// 出发时间
			if (MainTabActivity.timeAllowanceList != null && MainTabActivity.timeAllowanceList.size() > 0) {
				intent.setClass(context, IntercitycarTimePickerActivity.class);
				startActivityForResult(intent, REQUESTCODE_SELECTTIME);
			} else {
				getTimeAllowance();
			}
			break;
		case R.id.btnMap:
			// flag stays 0 until the first fix, and location is null until then, so both pickers
			// are blocked with a "locating" toast.
			if (flag == 0) {
				ToastUtil.showToast(_this, R.string.toast_locating, 1000);
			} else {
				HttpUtil.showProgress(context, "加载中...");
				// 触摸地图
				intent.setClass(context, MapActivity.class);
				intent.putExtra("locationLatPoint", location.getLatitude());
				intent.putExtra("locationLngPoint", location.getLongitude());
				intent.putExtra("locationAddress", etStartingpoint.getText());
				startActivityForResult(intent, REQUESTCODE_STARTPOINTMAP);
			}
			break;
		case R.id.etStartingpoint:
			if (flag == 0) {
				ToastUtil.showToast(_this, R.string.toast_locating, 1000);
			} else {
				// 出发地点
				intent.setClass(context, IntercitycarAddressSelectActivity.class);
				// The picker gets the current start city id as a string, the city name and the
				// loaded start city list.
				intent.putExtra("startCityId", "" + startCityId);
				intent.putExtra("cityName", cityName);
				intent.putExtra("startCityList", (Serializable) startCityList);
				startActivityForResult(intent, REQUESTCODE_STARTPOINT);
			}
			break;
		case R.id.etEndingpoint:
			// 从弹出框中选择
			showCityInfoDialog();
			break;
		case R.id.tvChargeInstructions:
			// 收费说明
			intent.setClass(context, ChargingInstructionsActivity.class);
			startActivity(intent);
			break;
		case R.id.btnSub:
			// 减法
			if (currentPeopleNumber != 1) {
				currentPeopleNumber--;
				etPeopleNumber.setText(currentPeopleNumber + "");
			}
			break;
		case R.id.btnAdd:
			// 加法
			currentPeopleNumber++;
			if (currentPeopleNumber < maxCustomer) {
				etPeopleNumber.setText(currentPeopleNumber + "");
			} else if (currentPeopleNumber == maxCustomer) {
				etPeopleNumber.setText(currentPeopleNumber + "");
				cbCarchartered.setChecked(true);
			}
			break;
		}
	}

	/**
	 * Results other than RESULT_OK leave every field as it was.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case REQUESTCODE_SELECTTIME:
			if (resultCode == RESULT_OK) {
				// orderTime is the display text; the formatted time, the allowance type and the
				// allowance id are stored for the order request.
				orderTime = data.getStringExtra("orderTime");
				orderTimeFormat = data.getStringExtra("orderDataTime");
				System.out.println("当前选择出发时间：" + orderTimeFormat);
				allowTime = data.getStringExtra("orderTimePoorType");
				allowId = data.getStringExtra("orderTimePoorId");
				etStartingtime.setText(orderTime);
			}
			break;
		case REQUESTCODE_STARTPOINT:
			if (resultCode == RESULT_OK) {
				Double moveLatPoint = data.getDoubleExtra("moveLatPoint", 0);
				Double moveLngPoint = data.getDoubleExtra("moveLngPoint", 0);
				moveLatLonPoint = new LatLonPoint(moveLatPoint, moveLngPoint);
				moveAddress = data.getStringExtra("moveAddress");
				cityName = data.getStringExtra("startCityName");
				// The id arrives as a string. startCityIdUniform reloads the fee and clears
				// businesses only when the city actually changed.
				startCityId = Integer.valueOf(data.getStringExtra("startCityId"));
				etStartingpoint.setText(moveAddress);
				startCityIdUniform();
			}
			break;
		case REQUESTCODE_STARTPOINTMAP:
			if (resultCode == RESULT_OK) {
				Double moveLatPoint = data.getDoubleExtra("moveLatPoint", 0);
				Double moveLngPoint = data.getDoubleExtra("moveLngPoint", 0);
				moveLatLonPoint = new LatLonPoint(moveLatPoint, moveLngPoint);
				moveAddress = data.getStringExtra("moveAddress");
				cityCode = data.getStringExtra("cityCode");
				cityName = data.getStringExtra("cityName");
				// The map returns a city name, not an id. Mode 1 routes a match through
				// startCityIdUniform, so an unchanged city triggers nothing.
				getCityIDFromCityName(1, startCityList);
				etStartingpoint.setText(moveAddress);
			}
			break;
		}
	}

	/**
	 * Plain Android location callbacks required by the listener type; only the AMap callback below
	 * does any work.
	 */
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

	/**
	 * Accepts a fix only when it is non-null and its AMap error code is 0. The flag increment
	 * makes this the single fix that starts the loading chain.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			if (flag == 0) {
				flag++;
				location = amapLocation;
				handler.sendEmptyMessage(LOCATION_SUCCESS);
			}
		}
	}

	/**
	 * Nulling the proxy is what tells onResume to request updates again.
	 */
	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

	/**
	 * Asks AMap for the address within 200 of the point, with coordinates of the "autonavi" type;
	 * the result arrives in onRegeocodeSearched.
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String township = result.getRegeocodeAddress().getTownship(); // 乡镇
				String address = result.getRegeocodeAddress().getFormatAddress();
				// Keeps what follows the first occurrence of the township name: address
				// "AbcCityXyzTownMain Road" with township "XyzTown" gives "Main Road". If the
				// township is not in the address, the address is kept whole.
				if (address.indexOf(township) != -1) {
					address = address.substring(address.indexOf(township) + township.length(), address.length());
				}
				// The field shows the trimmed address plus "附近", while moveAddress keeps it
				// without the suffix.
				etStartingpoint.setText(address + "附近");
				moveAddress = address;
				cityCode = result.getRegeocodeAddress().getCityCode();
				// This city name is later matched by substring against the start city names.
				cityName = result.getRegeocodeAddress().getCity();
				handler.sendEmptyMessage(ONREGEOCODESEARCHED_SUCCESS);
			} else {
				HttpUtil.dismissProgress();
				ToastUtil.showToast(_this, R.string.no_result, 1000);
			}
		} else if (rCode == 27) {
			HttpUtil.dismissProgress();
			ToastUtil.showToast(_this, R.string.error_network, 1000);
		} else if (rCode == 32) {
			HttpUtil.dismissProgress();
			ToastUtil.showToast(_this, R.string.error_key, 1000);
		} else {
			HttpUtil.dismissProgress();
			ToastUtil.showToast(_this, R.string.error_other, 1000);
		}
	}

	/**
	 * 功能描述：城市信息选择弹出框
	 */
	private void showCityInfoDialog() {
		// The request started here returns later, so while the list is still empty after it, no
		// popup appears and the user has to click again.
		if (endCityList == null || endCityList.size() <= 0) {
			getEndingPointCity();
		}
		if (endCityList != null && endCityList.size() > 0) {
			ListView lv = new ListView(this);
			lv.setBackgroundResource(R.drawable.sharp_listview_border);
			lv.setVerticalScrollBarEnabled(false);
			lv.setDividerHeight(0);
			lv.setOnItemClickListener(this);
			cityAdapter = new NormalSpinnerAdapter(this);
			cityAdapter.refreshData(endCityList);
			lv.setAdapter(cityAdapter);
			// The popup is 4 px narrower than the destination field and half of
			// MainTabActivity.screenHeight tall. It drops down from the destination row, offset by
			// 50 and 15.
			cityPopupWindow = new PopupWindow(lv, etEndingpoint.getWidth() - 4, MainTabActivity.screenHeight / 2);
			cityPopupWindow.setOutsideTouchable(true);
			// A background drawable is what lets setOutsideTouchable close a PopupWindow on older
			// Android releases.
			cityPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			cityPopupWindow.setFocusable(true);
			cityPopupWindow.showAsDropDown(rvEndingpoint, 50, 15);
		}
	}

	/**
	 * A closed city (status 1) only gets a toast. Otherwise the name and id are taken, the old
	 * business rows are cleared, and SELECT_ENDINGCITY re-checks the name and requests businesses.
	 * Both paths dismiss the popup.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HttpUtil.showProgress(context, "加载中...");
		CityModel cityModel = endCityList.get(position);
		if (cityModel.getStatus() == 1) {
			HttpUtil.dismissProgress();
			ToastUtil.showToast(_this, R.string.toast_intercityCar_cityNotOpen, 1000);
		} else {
			etEndingpoint.setText(cityModel.getName());
			endCityId = Integer.valueOf(cityModel.getId());
			clearBusiness();
			handler.sendEmptyMessage(SELECT_ENDINGCITY);
		}
		cityPopupWindow.dismiss();
	}

	/**
	 * 功能描述：业务类型数据下载完成后的处理
	 */
	private void showBusiness() {
		// Builds a fresh header from businessList on each call. Type 0 becomes the chartered
		// option; any other type becomes a row only when its capacity is at least the seat count.
		lvBusiness = (ListView) findViewById(R.id.lvBusiness);
		hScollerView = LayoutInflater.from(this).inflate(R.layout.layout_hscrollview_businesstype, null);
		llScoller = (LinearLayout) hScollerView.findViewById(R.id.llHscrollView);
		for (int i = 0; i < businessList.size(); i++) {
			int businessNumber = businessList.get(i).getMaxCustomer();
			int peopleNumber = etPeopleNumber.getText().length() == 0 ? 1 : Integer.valueOf(etPeopleNumber.getText().toString());
			int type = businessList.get(i).getBusinessType();
			if (type == 0) {
				llCarchartered.setVisibility(View.VISIBLE);
				tvCarchartered.setText(businessList.get(i).getReferencePrice() + "元/包车");
				businessCarcharteredId = businessList.get(i).getBusinessId();
			} else {
				if (businessNumber >= peopleNumber) {
					// Because maxCustomer is the largest capacity in businessList, an equal
					// capacity and seat count always meet this test, so only capacities above the
					// seat count get a row. For example, capacities 2 and 4 with 2 seats show only
					// the 4-seat row.
					if (businessNumber == peopleNumber && peopleNumber < maxCustomer + 1) {
						// 不显示
					} else {
						View business_item = LayoutInflater.from(this).inflate(
								R.layout.layout_hscrollview_businesstype_item, null);
						final LinearLayout llBusinessIcon = (LinearLayout) business_item
								.findViewById(R.id.llBusinessType);
						final TextView tvBusinessName = (TextView) business_item.findViewById(R.id.tvBusinessName);
						final TextView tvReferencePrice = (TextView) business_item.findViewById(R.id.tvReferencePrice);
						final TextView tvBusinessId = (TextView) business_item.findViewById(R.id.tvBusinessId);
						tvBusinessName.setText(businessList.get(i).getBusinessName());
						tvReferencePrice.setText(businessList.get(i).getReferencePrice() + "元/人");
						tvBusinessId.setText(businessList.get(i).getBusinessId() + "");
						final int businessIndex = i; // 当前业务在列表中的位置
						// 默认被选中
						if (type == 1) { // 拼车
							if (businessNumber == maxCustomer) {
								llBusinessIcon.setBackgroundResource(R.drawable.sharp_btn_poorbusiness_select);
								tvBusinessName.setTextColor(getResources().getColor(
										R.color.business_select_text_color));
								tvReferencePrice.setTextColor(getResources().getColor(
										R.color.business_select_text_color));
								Map<String, Integer> select = new HashMap<String, Integer>();
								select.put("businessId", businessList.get(businessIndex).getBusinessId());
								selectBusiness.add(select);
								Map<String, String> selectName = new HashMap<String, String>();
								selectName.put("businessName", businessList.get(businessIndex).getBusinessName()
										+ businessList.get(businessIndex).getReferencePrice() + "元/人");
								selectBusinessName.add(selectName);
							}
						}
						CheckBox cbBusiness = (CheckBox) business_item.findViewById(R.id.check);
						// Checking a row makes it the only selection: chartered is unchecked, both
						// lists are cleared, traversalView resets every row, then this row is
						// highlighted and its id and label are added.
						cbBusiness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									if (cbCarchartered.isChecked()) {
										cbCarchartered.setChecked(false);
										selectBusiness.clear();
										selectBusinessName.clear();
									}
									selectBusiness.clear();
									selectBusinessName.clear();
									traversalView(llScoller); // 重置所有未被选中业务
									llBusinessIcon.setBackgroundResource(R.drawable.sharp_btn_poorbusiness_select);
									tvBusinessName.setTextColor(getResources().getColor(
											R.color.business_select_text_color));
									tvReferencePrice.setTextColor(getResources().getColor(
											R.color.business_select_text_color));
									Map<String, Integer> select = new HashMap<String, Integer>();
									select.put("businessId", businessList.get(businessIndex).getBusinessId());
									selectBusiness.add(select);
									Map<String, String> selectName = new HashMap<String, String>();
									selectName.put("businessName", businessList.get(businessIndex).getBusinessName()
											+ businessList.get(businessIndex).getReferencePrice() + "元/人");
									selectBusinessName.add(selectName);
									for (int z = 0; z < selectBusiness.size(); z++) {
										System.out.println(selectBusiness.get(z).get("businessId"));
										System.out.println("ending");
									}
								} else {
									llBusinessIcon.setBackgroundResource(R.drawable.sharp_btn_poorbusiness_unselect);
									tvBusinessName.setTextColor(getResources().getColor(
											R.color.business_unselect_text_color));
									tvReferencePrice.setTextColor(getResources().getColor(
											R.color.business_unselect_text_color));
									for (int j = 0; j < selectBusiness.size(); j++) {
										// Removes this row's id from both lists at the same index;
										// j-- revisits the slot that the next entry shifts into.
										if (selectBusiness.get(j).get("businessId") == businessList.get(businessIndex)
												.getBusinessId()) {
											selectBusiness.remove(j);
											selectBusinessName.remove(j);
											j--;
										}
									}
									for (int z = 0; z < selectBusiness.size(); z++) {
										System.out.println(selectBusiness.get(z).get("businessId"));
										System.out.println("ending");
									}
								}
							}
						});
						llScoller.addView(business_item);
					}
				}
			}
		}
		// The adapter holds no items, so the list shows nothing but this header of business rows.
		lvBusiness.addHeaderView(hScollerView);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 0);
		lvBusiness.setAdapter(adapter);
		// Closes the progress opened when the destination was picked.
		HttpUtil.dismissProgress();
	}

	/**
	 * 功能描述：遍历每个没有被选中的业务类型
	 * 
	 * @param viewGroup
	 */
	public void traversalView(ViewGroup viewGroup) {
		// Treats every direct child that is a ViewGroup as a business row with these ids.
		// Unchecking each box fires that row's own listener, which removes its id from the
		// selection lists.
		LinearLayout llBusinessIcon;
		TextView tvBusinessName;
		TextView tvReferencePrice;
		CheckBox cbBusiness;
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof ViewGroup) {
				llBusinessIcon = (LinearLayout) view.findViewById(R.id.llBusinessType);
				tvBusinessName = (TextView) view.findViewById(R.id.tvBusinessName);
				tvReferencePrice = (TextView) view.findViewById(R.id.tvReferencePrice);
				cbBusiness = (CheckBox) view.findViewById(R.id.check);
				llBusinessIcon.setBackgroundResource(R.drawable.sharp_btn_poorbusiness_unselect);
				tvBusinessName.setTextColor(getResources().getColor(R.color.business_unselect_text_color));
				tvReferencePrice.setTextColor(getResources().getColor(R.color.business_unselect_text_color));
				cbBusiness.setChecked(false);
			}
		}
	}

	/** 包车选择框选择状态改变监听器 */
	private class charteredChoiceOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		/**
		 * Checking chartered makes its business id the only selection, labelled with the chartered
		 * row's text such as "120元/包车"; unchecking clears all selections, pooled rows included.
		 */
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				selectBusiness.clear();
				selectBusinessName.clear();
				traversalView(llScoller);
				Map<String, Integer> select = new HashMap<String, Integer>();
				select.put("businessId", businessCarcharteredId);
				selectBusiness.add(select);
				Map<String, String> selectName = new HashMap<String, String>();
				selectName.put("businessName", tvCarchartered.getText().toString());
				selectBusinessName.add(selectName);
			} else {
				selectBusiness.clear();
				selectBusinessName.clear();
			}
		}
	}

	/** 操作EditText组件文字改变事件 */
	private class etPeopleNumberTextChangedListener implements TextWatcher {
		/**
		 * Nothing happens before or after a change; onTextChanged does the work.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// An empty field is ignored, so the rows stay as they were until a number is typed.
			// Before the rows are first shown there is nothing to rebuild.
			if (lvBusiness != null && s.toString() != null && !s.toString().equals("")) {
				lvBusiness.removeHeaderView(hScollerView);
				selectBusiness.clear();
				selectBusinessName.clear();
				cbCarchartered.setChecked(false);
				// Chartered is unchecked before the rebuild so that its listener runs while the
				// old rows are still in place.
				showBusiness();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * 功能描述：清除业务选择数据：清空横向滚动数据，清空listview业务数据，清空业务选择信息
	 */
	private void clearBusiness() {
		// listview还没有显示
		businessList.clear();
		// lvBusiness is assigned only in showBusiness, so the rows and selections are reset only
		// once rows have been shown; businessList is cleared in either case.
		if (lvBusiness != null) {
			// Unchecking chartered fires its listener, which clears the selection lists a second
			// time.
			llScoller.removeAllViews();
			lvBusiness.removeHeaderView(hScollerView);
			selectBusiness.clear();
			selectBusinessName.clear();
			llCarchartered.setVisibility(View.INVISIBLE);
			cbCarchartered.setChecked(false);
			tvCarchartered.setText("");
		}
	}

	/** 功能描述：获取出发城市列表 */
	private void getStartingPointCity() {
		// The result comes back as STARTINGCITY_SUCCESS under command "300013". A thrown exception
		// is only printed, and then no message is sent.
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setRedundancy1(2l);
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(30001, 3, paraObject);
			String command = "300013";
			HttpUtil.postClient(context, MyApplication.COMMON_BASEURL, handler, STARTINGCITY_SUCCESS, command,
					stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 功能描述：获取目的地列表 */
	private void getEndingPointCity() {
		// Sends the current startCityId; the answer arrives under "300014" and replaces
		// endCityList.
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setRedundancy1(2l);
			paraObject.setRedundancy2(startCityId);
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(30001, 4, paraObject);
			String command = "300014";
			HttpUtil.postClient(context, MyApplication.COMMON_BASEURL, handler, ENDINGCITY_SUCCESS, command,
					stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 功能描述：获取业务 */
	private void getBusiness() {
		// Sends the start and destination city ids; the "100034" answer fills businessList and
		// then computes maxCustomer.
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setRedundancy1(new Long(startCityId));
			paraObject.setRedundancy2(endCityId);
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10003, 4, paraObject);
			String command = "100034";
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler, GET_BUSINESSTYPE_SUCCESS, command,
					stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 功能描述：提交订单 */
	private void submitOrder() {
		// The order carries the chosen start point, the cities, the seat count, the formatted time
		// and the allowance. The wrapper carries the login data, the device position and
		// selectBusiness; the "100035" answer gives the order id.
		HttpUtil.showProgress(context, "正在提交订单，请稍候");
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			OrderIntercityModel orderIntercityModel = new OrderIntercityModel();
			orderIntercityModel.setType(0);
			orderIntercityModel.setAllowTime(allowTime);
			orderIntercityModel.setAllowId(allowId);
			orderIntercityModel.setStartCityId(startCityId);
			orderIntercityModel.setEndCityId(endCityId);
			orderIntercityModel.setCustomerTotal(customerTotal);
			orderIntercityModel.setStartLongitude(moveLatLonPoint.getLongitude());
			orderIntercityModel.setStartLatitude(moveLatLonPoint.getLatitude());
			orderIntercityModel.setStartAddress(moveAddress);
			orderIntercityModel.setReferenceDate(orderTimeFormat);
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);
			paraObject.setLongitude(locationLatLonPoint.getLongitude());
			paraObject.setLatitude(locationLatLonPoint.getLatitude());
			paraObject.setRedundancyObj1(orderIntercityModel);
			paraObject.setRedundancyObj2(selectBusiness);
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10003, 5, paraObject);
			String command = "100035";
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler, ORDERSUBMIT, command, stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 功能描述：获取时间差限制信息 */
	private void getTimeAllowance() {
		// The allowance list is held in a static of MainTabActivity and shared with it. When it is
		// already loaded, no request is made and the chain moves straight on.
		if (MainTabActivity.timeAllowanceList != null && MainTabActivity.timeAllowanceList.size() > 0) {
			handler.sendEmptyMessage(SHOW_TIMEALLOWANCE);
		} else {
			try {
				ParameterValueObject paraObject = new ParameterValueObject();
				StringEntity stringEntity = HttpUtil.setJsonParameterObject(10005, 12, paraObject);
				String command = "1000512";
				HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler, GET_TIMEALLOWANCE_SUCCESS,
						command, stringEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/** 功能描述：获取接送费 */
	private void getPickUpFee() {
		// MyApplication.X and MyApplication.Y are added to the chosen start point before it is
		// sent with the start city id.
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setRedundancy1(new Long(startCityId));
			paraObject.setLongitude(moveLatLonPoint.getLongitude()+MyApplication.X);
			paraObject.setLatitude(moveLatLonPoint.getLatitude()+MyApplication.Y);
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10005, 13, paraObject);
			String command = "1000513";
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler, GET_PICKUPFEE_SUCCESS,
					command, stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 功能描述：匹配城市名称返回城市编码 */
	private void getCityIDFromCityName(int cityIdStatu, List<CityModel> list) {
		// Takes the first city whose name contains cityName. Mode 0, used after the list loads,
		// records beforeCityId and requests the fee directly; any other mode goes through
		// startCityIdUniform.
		for (int i = 0; i < list.size(); i++) {
			String tempCityName = list.get(i).getName();
			if (tempCityName.indexOf(cityName) != -1) {
				startCityId = Integer.valueOf(list.get(i).getId());
				if (cityIdStatu == 0) {
					beforeCityId = startCityId;
					handler.sendEmptyMessage(GET_STARTINGCITYID_SUCCESS);
				} else {
					startCityIdUniform();
				}
				return;
			}
		}
		// No city matches: the chain that needs the start city id stops, so its progress is closed.
		HttpUtil.dismissProgress();
	}

	/** 获取最大乘车人数 */
	private void getMaxCustomFromBusiness(List<BusinessModel> list) {
		// The result is the largest maxCustomer, e.g. 4 for capacities 2, 4 and 3, or 0 for an
		// empty list.
		int max = 0;
		// Posts a message after computing the maximum so that showBusiness runs with maxCustomer
		// set.
		for (int i = 0; i < list.size(); i++) {
			if (max < list.get(i).getMaxCustomer()) {
				max = list.get(i).getMaxCustomer();
			}
		}
		System.out.println("max的值为" + max);
		maxCustomer = max;
		handler.sendEmptyMessage(GET_MAXCUSTOMFROMBUSINESSTYPE_SUCCESS);
	}

	/** 功能描述：获取提交数据 */
	private void getSubmitData() {
		// orderTime is re-read from the field here, so the check below sees what is displayed.
		orderTime = etStartingtime.getText().toString();
		startingPoint = etStartingpoint.getText().toString();
		endingPoint = etEndingpoint.getText().toString();
		customerTotal = etPeopleNumber.getText().length() == 0 ? 1 : Integer.valueOf(etPeopleNumber.getText().toString());
	}

	/**
	 * 功能描述：判断提交数据的完整性
	 * 
	 * @return 完成则返回true，否则为false
	 */
	private Boolean checkSubmitDataIntegrity() {
		// Reports only the first missing item, checked in this order: time, start point,
		// destination, business selection.
		Boolean isDataComplete = false;
		if (orderTime.equals("")) {
			ToastUtil.showToast(_this, R.string.toast_intercityCarOrderSubmit_orderTime, 1000);
		} else if (startingPoint.equals("")) {
			ToastUtil.showToast(_this, R.string.toast_intercityCarOrderSubmit_startingPoint, 1000);
		} else if (endingPoint.equals("")) {
			ToastUtil.showToast(_this, R.string.toast_intercityCarOrderSubmit_endingPoint, 1000);
		} else if (selectBusiness == null || selectBusiness.size() <= 0) {
			ToastUtil.showToast(_this, R.string.toast_intercityCarOrderSubmit_selectBusiness, 1000);
		} else {
			isDataComplete = true;
		}
		return isDataComplete;
	}

	/** 功能描述：改变城市编码 */
	private void startCityIdUniform() {
		// startCityId must be set before this runs. With beforeCityId 5 and a new id 7, businesses
		// are cleared and the fee is reloaded for 7; picking 7 again does nothing.
		if (!startCityId.equals(beforeCityId)) {
			clearBusiness();
			beforeCityId = startCityId;
			handler.sendEmptyMessage(GET_STARTINGCITYID_SUCCESS);
		}
	}

	/**
	 * 功能描述：处理返回结果
	 * 
	 * @param bundle
	 */
	private void processingResult(final Bundle bundle) {
		// A resultStatus of -1 means the connection failed and a null body means no result; both
		// close the progress. A resultCode of "0" shows the server's message. Any other code is
		// handled per command.
		String command = bundle.getString("command");
		if (bundle.getInt("resultStatus") == -1) {
			HttpUtil.dismissProgress();
			ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
		} else {
			String responseBody = bundle.getString("responseBody");
			System.out.println("接口返回：" + command + "  " + responseBody);
			Log.i(TAG, "接口返回：" + command + "  " + responseBody);
			Gson gson;
			String json;
			if (responseBody == null) {
				HttpUtil.dismissProgress();
				ToastUtil.showToast(_this, R.string.toast_no_result, 1000);
			} else {
				ResultValueObject resultValueObject;
				Gson gsonResult = new Gson();
				resultValueObject = gsonResult.fromJson(responseBody, ResultValueObject.class);
				if (resultValueObject.getResultCode().equals("0")) {
					HttpUtil.dismissProgress();
					ToastUtil.showToast(_this, resultValueObject.getResultMessage(), 1000);
				} else {
					if (command.equals("300013")) {
						gson = new Gson();
						// resultObj1 is written back to JSON and read again with a TypeToken to
						// get a typed list.
						json = gson.toJson(resultValueObject.getResultObj1());
						startCityList = gson.fromJson(json, new TypeToken<List<CityModel>>() {
						}.getType());
						getCityIDFromCityName(0, startCityList);
					} else if (command.equals("300014")) {
						gson = new Gson();
						json = gson.toJson(resultValueObject.getResultObj1());
						endCityList = gson.fromJson(json, new TypeToken<List<CityModel>>() {
						}.getType());
						handler.sendEmptyMessage(SELECT_ENDINGCITY);
					} else if (command.equals("100034")) { // 获取业务类型（包车拼车）
						gson = new Gson();
						json = gson.toJson(resultValueObject.getResultObj1());
						businessList = gson.fromJson(json, new TypeToken<List<BusinessModel>>() {
						}.getType());
						getMaxCustomFromBusiness(businessList);
					} else if (command.equals("100035")) { // 订单提交成功
						orderId = resultValueObject.getRedundancy1().intValue();
						handler.sendEmptyMessage(ORDERSUBMIT_SUCCESS);
					} else if (command.equals("1000512")) { // 时间差信息
						gson = new Gson();
						json = gson.toJson(resultValueObject.getResultObj1());
						MainTabActivity.timeAllowanceList = gson.fromJson(json, new TypeToken<List<TimeAllowanceModel>>() {
						}.getType());
						handler.sendEmptyMessage(SHOW_TIMEALLOWANCE);
					} else if (command.equals("1000513")) {
						// The fee is stored before SHOW_PICKUPFEE is sent, because that case reads
						// the field.
						pickUpFee = resultValueObject.getRedundancyDouble1();
						handler.sendEmptyMessage(SHOW_PICKUPFEE);
					}
				}
			}
		}
	}
	
	/**
	 * Pickup fee from the "1000513" response; zero hides the charge row.
	 */
	private double pickUpFee;

	/** 功能描述：清空所有文本框 */
	private void clearData() {
		// Setting the seat count to "1" fires the watcher, which rebuilds any rows shown before
		// clearBusiness removes them.
		etStartingtime.setText("");
		etEndingpoint.setText("");
		etPeopleNumber.setText("1");
		clearBusiness();
	}
}
