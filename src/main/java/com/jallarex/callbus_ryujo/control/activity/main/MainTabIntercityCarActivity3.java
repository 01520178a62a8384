/*
 * Drives a booking form for an intercity car trip between two cities passed in by the launching
 * Intent. On start it asks AMap for one location fix, reverse-geocodes it into a start address,
 * and then chains server calls through the shared handler: pickup fee, then vehicle types, then
 * the largest seat count, and finally a rebuilt vehicle chooser with a cost line. Each network
 * reply comes back to the handler with the request's message code and a Bundle, and
 * processingResult picks the next step by the command string in that Bundle. The chain shares
 * startCityId, endCityId, moveLatLonPoint, businessList, selectBusiness, selectBusinessModel,
 * pickUpFee and maxCustomer, so a step relies on the ones before it having set these. Pressing
 * submit needs network and login, then copies the form, validates it, posts the order and opens
 * the order details screen.
 */
package com.jallarex.callbus_ryujo.control.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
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
import com.jallarex.callbus_ryujo.control.activity.addressselect.IntercitycarTimePickerActivity2;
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
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;
import com.jallarex.callbus_ryujo.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * The activity is its own listener for clicks, AMap location fixes, geocode results and popup list
 * taps, so initView and showCityInfoDialog register `this` for each of them.
 */
public class MainTabIntercityCarActivity3 extends Activity implements View.OnClickListener, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, AdapterView.OnItemClickListener{
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult to tell the time
	 * picker, the address list and the map apart.
	 */
	public static final int REQUESTCODE_SELECTTIME 	= 100001;			//选择时间界面
	public static final int REQUESTCODE_STARTPOINT 		= 100002;	//地址选择界面  
	public static final int REQUESTCODE_STARTPOINTMAP	= 100003;   //起点地图
	/**
	 * Handler message codes. Several are also handed to HttpUtil.postClient as the code for its
	 * reply, which then comes back here carrying a Bundle with command, resultStatus and
	 * responseBody for processingResult.
	 */
	private static final int STARTINGCITY_SUCCESS	= 1;	//获取始发城市接口调用成功
	private static final int GET_STARTINGCITYID_SUCCESS	= 2;	//根据Name获取市ID 成功
	private static final int ENDINGCITY_SUCCESS = 3;    //获取终点城市接口调用成功		
	private static final int SELECT_ENDINGCITY  = 4;    //选择目的地城市接口调用成功		
	private static final int GET_BUSINESSTYPE_SUCCESS = 5;   //获取车型信息成功
	private static final int GET_MAXCUSTOMFROMBUSINESSTYPE_SUCCESS = 6; //获取最大乘车人数
	private static final int ORDERSUBMIT_SUCCESS = 7;//订单发布接口成功
	private static final int ORDERSUBMIT = 8;	
	private static final int GET_TIMEALLOWANCE_SUCCESS = 9;//获取提前叫车时间成功接口
	private static final int SHOW_TIMEALLOWANCE = 10;//显示时间提前叫车信息
	private static final int SHOW_PICKUPFEE = 11;//显示接机费信息
	private static final int GET_PICKUPFEE_SUCCESS = 12;//获取接机费接口
	private static final int GET_DATA_FAILD = 13;//获取初始化数据失败
	/**
	 * Unlike the network codes, these two are posted locally by onLocationChanged and
	 * onRegeocodeSearched.
	 */
	private static final int LOCATION_SUCCESS = 110;
	private static final int ONREGEOCODESEARCHED_SUCCESS = 111;
	/**
	 * Log tag used when processingResult prints each raw response.
	 */
	private static final String TAG = "RequstClient";
	private Context context;
	private Activity _this;
	/**
	 * Set to null by stopLocation, which is how onResume knows it has to request location updates
	 * again.
	 */
	private LocationManagerProxy mLocationManagerProxy;
	//接口数据
	private List<CityModel> startCityList = new ArrayList<CityModel>();		//始发市列表
	/**
	 * Filled from the 300014 reply. Entries with status 0 count as open; onItemClick refuses those
	 * with status 1.
	 */
	private List<CityModel> endCityList = new ArrayList<CityModel>();		//目的地市列表
	/**
	 * Replaced by each 100034 reply and emptied by clearBusiness; an empty list makes
	 * SHOW_PICKUPFEE fetch the types again.
	 */
	private List<BusinessModel> businessList = new ArrayList<BusinessModel>();		//车型列表
	/**
	 * Each entry is a one-key map {"businessId": id}; the list is sent as redundancyObj2 with the
	 * order, and an empty list blocks submission.
	 */
	private List<Map<String, Integer>> selectBusiness = new ArrayList<Map<String, Integer>>();//选择车型的ID
	/**
	 * Taken from Redundancy1 of the order reply and passed to the details screen.
	 */
	private Long orderId;	//获取订单id号
	/**
	 * Set from the 1000513 reply; 0 keeps the charge-instructions link hidden.
	 */
	private double pickUpFee;//接机费
	/**
	 * Vehicle whose price feeds the cost text; it becomes null whenever the selection is cleared.
	 */
	private BusinessModel selectBusinessModel = new BusinessModel();
	private GeocodeSearch geocoderSearch;
	
	//控件
	private int flag = 0;//是否是第一次定位
	private Button btnBack, btnAdd, btnSub, btnSubmit, btnMap;
	private TextView tvTitle, tvCarchartered, tvTotalCost, tvTotalCostDetail, tvChargeInstructions;
	private EditText etStartingtime, etStartingpoint, etEndingpoint, etPeopleNumber;
	private LinearLayout llPoor, llCarchartered, llChargeInstructions;
	private RelativeLayout rvEndingpoint;
	private ListView lvBusiness;
	private CheckBox cbCarchartered;
	/**
	 * maxCustomer is the largest getMaxCustomer() in businessList and caps the plus button;
	 * customerTotal is filled by getSubmitData; businessCarcharteredId is what the chartered
	 * checkbox puts into selectBusiness.
	 */
	private int businessCarcharteredId, customerTotal, maxCustomer;
	/**
	 * Overwritten with the start-time text by getSubmitData; an empty value blocks submission.
	 */
	private String orderTime = "";					//用户选择的时间
	/**
	 * Sent as the order's referenceDate and shown in the start-time field.
	 */
	private String orderTimeFormat = "";
	/**
	 * Reset to "0" with allowId after each time pick; submitOrder sends literal "0" for both.
	 */
	private String allowTime = "";
	private String allowId;
	private String startingPoint, endingPoint, startTime;
	private PopupWindow cityPopupWindow;			//目的地气泡
	private NormalSpinnerAdapter cityAdapter;		//目的地适配器
	/**
	 * locationLatLonPoint is the device fix and goes into the request envelope of an order.
	 * moveLatLonPoint is the chosen start point: it begins as the fix and is replaced by the
	 * address and map screens, and getPickUpFee and submitOrder read it.
	 */
	private LatLonPoint locationLatLonPoint,moveLatLonPoint;
	/**
	 * cityName is matched by substring against city lists and map results; moveAddress is the
	 * start address without the "附近" suffix shown in the field.
	 */
	private String moveAddress, cityName, cityCode;
	private Integer startCityId;			//起点城市Id
	private Integer endCityId;				//终点城市Id
	/**
	 * Last start city id recorded by getCityIDFromCityName, compared in startCityIdUniform.
	 */
	private Integer beforeCityId;			//记录已获取的起点城市Id
	/**
	 * Replaced by the Intent extra in onCreate; its name is also the placeholder start text that
	 * validation rejects.
	 */
	private CityModel startCityModel = new CityModel();			//记录从首页选择的city
	private CityModel endCityModel = new CityModel();
	/**
	 * Static and reassigned on every onCreate. Every async step posts here so that its work runs
	 * on the main thread.
	 */
	public static Handler handler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab_intercitycar_3);
		context = this;
		_this = this;
		// Registers this screen once with the shared CacheActivity list.
		if(!CacheActivity.activityList.contains(this))
			CacheActivity.addActivity(this);
		// This progress stays up through the loading chain and is closed by showBusiness, by
		// GET_DATA_FAILD or by an error path.
		HttpUtil.showProgress(context, getResources().getString(R.string.common_loading));
		Intent intentData = getIntent();
		// The extras must be read before initView, because initView fills the title, fields and
		// city ids from them.
		startCityModel = (CityModel)intentData.getSerializableExtra("startCityModel");
		endCityModel = (CityModel)intentData.getSerializableExtra("endCityModel");
		startTime = intentData.getStringExtra("startTime");
		initView();
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){					
					// Closes the progress after processingResult has reported a failure.
					case GET_DATA_FAILD:						
						HttpUtil.dismissProgress();
						break;
					//获取始发城市
					case STARTINGCITY_SUCCESS:
						// Parses the start city list and maps cityName to an id in
						// getCityIDFromCityName.
						processingResult(msg.getData());						
						break;	
					// A changed start city or start point asks for the pickup fee again, and that
					// reply continues the chain through SHOW_PICKUPFEE.
					case GET_STARTINGCITYID_SUCCESS:
						getPickUpFee();
						break;
					//获取终点城市
					case ENDINGCITY_SUCCESS:
						// Parses the end city list, which posts SELECT_ENDINGCITY, and closes any
						// progress.
						processingResult(msg.getData());
						HttpUtil.dismissProgress();
						break;
					// Keeps the destination text only if it equals the name of an open city in
					// endCityList and then fetches vehicle types for it. A name found only with
					// status 1, or not found at all, is cleared. Empty text does nothing.
					case SELECT_ENDINGCITY:
						String str_endingPoint = etEndingpoint.getText().toString();
						Boolean isEqual = false;
						if(!str_endingPoint.equals("")){
							for(int i=0;i<endCityList.size();i++){
							    //只获取已开通的城市
								if(endCityList.get(i).getStatus()==0){
									if(str_endingPoint.equals(endCityList.get(i).getName())){
										isEqual = true;
									}
								}
								
							}
							if(!isEqual){
								etEndingpoint.setText("");
							}else{
								//获取初步选择车型
								getBusiness();
							}
						}
						
						break;
					//获取初步选择车型列表
					case GET_BUSINESSTYPE_SUCCESS:
						// The 100034 reply leads to getMaxCustomFromBusiness, which posts
						// GET_MAXCUSTOMFROMBUSINESSTYPE_SUCCESS, which rebuilds the chooser.
						processingResult(msg.getData());						
						break;
					case GET_MAXCUSTOMFROMBUSINESSTYPE_SUCCESS:
						showBusiness();
						break;
					case ORDERSUBMIT_SUCCESS:
						// The order exists on the server at this point; this screen stays open
						// under the details screen for that orderId.
						HttpUtil.dismissProgress();
						ToastUtil.showToast(_this, R.string.toast_common_submit, 2000L);
						Intent intent = new Intent();
						intent.setClass(context, IntercityCarDetailsActivity.class);	
						intent.putExtra("orderId", orderId);
						startActivity(intent);
						break;
					case ORDERSUBMIT:
						// Raw reply to submitOrder, parsed under command 100035.
						processingResult(msg.getData());
						break;
					case GET_TIMEALLOWANCE_SUCCESS:
						// Reply of getTimeAllowance, cached in MainTabActivity by
						// processingResult.
						processingResult(msg.getData());
						break;
					case SHOW_PICKUPFEE:
						// The link to the charging instructions is shown only for a non-zero
						// pickup fee.
						if(pickUpFee == 0){
							llChargeInstructions.setVisibility(View.GONE);
						}else{
							llChargeInstructions.setVisibility(View.VISIBLE);
						}
						// Vehicle types are fetched only while the list is empty; otherwise the
						// cost is redrawn with the current choice, if a vehicle is chosen.
						if (businessList == null || businessList.size() <=0){
							getBusiness();
						}else if(selectBusiness.size() > 0){
							showTotalCost(selectBusinessModel);
							showTotalCostDetail(selectBusinessModel);
						}
						break;
					case GET_PICKUPFEE_SUCCESS:
						processingResult(msg.getData());
						break;
					//地图搜索
					case LOCATION_SUCCESS://定位成功
						//获取定位信息
						locationLatLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
						// The start point begins as the device position, so the pickup fee and any
						// order use it until a start point is picked.
						moveLatLonPoint = locationLatLonPoint;
						getAddress(locationLatLonPoint);
						break;
					case ONREGEOCODESEARCHED_SUCCESS://经纬度解析成功
						// Substring test of the home-page start city name against the geocoded
						// city. If the user is located in another city, the geocoded address is
						// dropped and the home-page city's id, code and name are used with an
						// empty address.
						if(cityName.indexOf(startCityModel.getName())==-1){
							//选择的城市与定位所在城市不符
						    etStartingpoint.setText("");
							etStartingpoint.setHint(R.string.etStartPoint_hint_text);
							//以首页选择的城市为默认城市
							moveAddress = "";
							startCityId = Integer.valueOf(startCityModel.getId());
						    cityCode = startCityModel.getCode();
						    cityName = startCityModel.getName();
						}
						// The fee is requested in both cases, now that startCityId and
						// moveLatLonPoint are set.
						getPickUpFee();
						
						break;
					default:
						break;
				}
			}
			
		};
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Closes a progress left showing, such as the one opened before the map screen.
		HttpUtil.dismissProgress();
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Location stops here; onResume requests it again.
		stopLocation();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPause destroyed the location proxy, so updates are requested again as in initView.
		if(mLocationManagerProxy == null){
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			// Updates from the "lbs" provider every 60 s with no minimum distance; only the first
			// good fix is used.
			mLocationManagerProxy.requestLocationData("lbs", 60*1000, 0, this);
			mLocationManagerProxy.setGpsEnable(true);
		}
	}
	
	private void initView(){
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		// Title reads "start → end" from the two Intent city models.
		tvTitle.setText(startCityModel.getName()+  "  →  " + endCityModel.getName());
		btnBack = (Button)findViewById(R.id.btnBack);				//返回按钮
		btnBack.setOnClickListener(this);
		etStartingtime = (EditText)findViewById(R.id.etStartingtime);
		// Time of day from the device clock; the date part comes from the startTime extra.
		String currentTime = DateFormat.format("HH:mm:ss", new Date()).toString();
		Date date = new Date();
		//判断小于10，补0
		String hour = date.getHours() + "";
		// Pads a single-digit hour, so 9 becomes "09"; that padded value replaces only a literal
		// "HH" still left in the formatted text.
		if(date.getHours() < 10){
			hour = "0" + date.getHours();
		}
		currentTime = currentTime.replace("HH", hour);
		// Date from the previous screen plus the current clock time, passed through
		// Tools.getPreTime with "60" before it is shown and stored as orderTimeFormat.
		orderTimeFormat = startTime + " " + currentTime;
		orderTimeFormat = Tools.getPreTime(orderTimeFormat, "60");
		etStartingtime.setText(orderTimeFormat);  //出发时间 
		etStartingtime.setOnClickListener(this);
		etStartingpoint = (EditText)findViewById(R.id.etStartingpoint);  //出发地点
		etStartingpoint.setText(startCityModel.getName());
		// Integer.valueOf throws NumberFormatException if the model's id is not numeric.
		startCityId = Integer.valueOf(startCityModel.getId());
		etStartingpoint.setOnClickListener(this);
		
		btnMap = (Button)findViewById(R.id.btnMap);
		btnMap.setOnClickListener(this);
		llChargeInstructions = (LinearLayout)findViewById(R.id.llChargeInstructions);    //接机费说明
		// Hidden until a non-zero pickup fee arrives.
		llChargeInstructions.setVisibility(View.GONE);
		tvChargeInstructions = (TextView)findViewById(R.id.tvChargeInstructions);
		tvChargeInstructions.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvChargeInstructions.getPaint().setAntiAlias(true);
		tvChargeInstructions.setOnClickListener(this);
		etEndingpoint = (EditText)findViewById(R.id.etEndingpoint);     //目的地点
		etEndingpoint.setText(endCityModel.getName());
		endCityId = Integer.valueOf(endCityModel.getId());
		etEndingpoint.setOnClickListener(this);
		rvEndingpoint = (RelativeLayout)findViewById(R.id.rvEndingpoint);
		
		btnSub = (Button)findViewById(R.id.btnSub);
		btnSub.setOnClickListener(this);
		btnAdd = (Button)findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
		etPeopleNumber = (EditText)findViewById(R.id.etPeopleNumber);	//乘车人数
		// Each change in the passenger count rebuilds the vehicle chooser.
		etPeopleNumber.addTextChangedListener(new etPeopleNumberTextChangedListener());
		
		llPoor = (LinearLayout)findViewById(R.id.llPoor);				//经济车型布局
		// Both vehicle areas stay invisible until showBusiness decides what to show.
		llPoor.setVisibility(View.INVISIBLE);
		llCarchartered = (LinearLayout)findViewById(R.id.llCarchartered);	//专车布局
		llCarchartered.setVisibility(View.INVISIBLE);
		cbCarchartered = (CheckBox)findViewById(R.id.cbCarchartered);
		cbCarchartered.setOnCheckedChangeListener(new charteredChoiceOnCheckedChangeListener());
		tvCarchartered = (TextView)findViewById(R.id.tvCarchartered);		//专车描述
		tvTotalCost	= (TextView)findViewById(R.id.tvTotalCost);				//参考费用
		tvTotalCostDetail = (TextView)findViewById(R.id.tvTotalCostDetail);//费用明细
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		//定位
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.requestLocationData("lbs", 60*1000, 0, this);
		mLocationManagerProxy.setGpsEnable(true);
		//逆地理编码检索
		geocoderSearch = new GeocodeSearch(context);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// An empty count field counts as 1; text that is not a number makes Integer.valueOf throw.
		int currentPeopleNumber = etPeopleNumber.getText().length() == 0 ? 1 : Integer.valueOf(etPeopleNumber.getText().toString());
		switch (v.getId()) {
		case R.id.btnSubmit:
			if (!MyApplication.networkIsAvailable) {
				ToastUtil.showToast(_this, R.string.common_networkUnavailable, 2000L);
				return;
			}
			// Without login no order is sent: the user goes to one-click login or, when an
			// identifying code is stored, HttpUtil.loginIdentify runs, and submit has to be
			// pressed again.
			if(!MyApplication.is_Login){
				if(MyApplication.identifyingcode.equals("")){
					intent.setClass(context, OneClickLoginActivity.class);
					startActivity(intent);
				}else{
					HttpUtil.loginIdentify(context);
				}
			}else{
				// getSubmitData has to run first, because the check reads the fields it copies
				// from the form.
				getSubmitData();
					Boolean checkData = checkSubmitDataIntegrity();
					if(checkData){
						submitOrder();
					}
			}
			break;
		case R.id.etStartingtime:
			intent.setClass(context, IntercitycarTimePickerActivity2.class);
			startActivityForResult(intent, REQUESTCODE_SELECTTIME);
			break;
		case R.id.btnMap:
			// Needs a fix, since moveLatLonPoint is null until LOCATION_SUCCESS has run.
			if(flag == 0){
				ToastUtil.showToast(_this, R.string.toast_locating, 1000L);
			}else{
				HttpUtil.showProgress(context, "加载中...");
				intent.setClass(context, MapActivity.class);
				intent.putExtra("locationLatPoint", moveLatLonPoint.getLatitude());
				intent.putExtra("locationLngPoint", moveLatLonPoint.getLongitude());
				intent.putExtra("locationAddress", moveAddress);
				intent.putExtra("cityName", cityName);
				startActivityForResult(intent, REQUESTCODE_STARTPOINTMAP);
			}
			break;
		case R.id.etStartingpoint:                 //出发地点
			if(flag == 0){
				ToastUtil.showToast( _this, R.string.toast_locating, 1000L);
			}else{
				intent.setClass(context, IntercitycarAddressSelectActivity.class);
				// Sent as a string; onActivityResult parses the returned id back with
				// Integer.valueOf.
				intent.putExtra("startCityId", "" + startCityId);
				intent.putExtra("cityName", cityName);
				// Cast because putExtra needs a Serializable, not a List.
				intent.putExtra("startCityList", (Serializable)startCityList);
				startActivityForResult(intent, REQUESTCODE_STARTPOINT);
			}
			break;
		case R.id.etEndingpoint:                     //目的地点
			// Opens the destination popup, or on first use starts loading the city list.
			showCityInfoDialog();             //目的地气泡，列表控件
			break;
		case R.id.tvChargeInstructions:
			intent.setClass(context, ChargingInstructionsActivity.class);
			startActivity(intent);
			break;
		case R.id.btnSub:		
			// Minus stops at 1: a count of 1 is left as it is.
			if(currentPeopleNumber != 1){
				currentPeopleNumber = currentPeopleNumber - 1;
				etPeopleNumber.setText(currentPeopleNumber + "");
			}
			break;
		case R.id.btnAdd:
			// Plus shows the new count only while it is at most maxCustomer. With maxCustomer 4, a
			// count of 4 stays 4; before any types load maxCustomer is 0, so nothing changes.
			currentPeopleNumber = currentPeopleNumber + 1;      //人数加一
			if(currentPeopleNumber < maxCustomer){
				etPeopleNumber.setText(currentPeopleNumber + "");
			}else if(currentPeopleNumber == maxCustomer){
				etPeopleNumber.setText(currentPeopleNumber + "");
			}		
			break;
		case R.id.btnBack:                                     //退出该界面
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			case MainTabIntercityCarActivity3.REQUESTCODE_SELECTTIME:
				// Cancelled pickers change nothing.
				if (resultCode == RESULT_OK){
					// Time text and the formatted date-time from the picker; the latter goes into
					// the order.
					orderTime = data.getStringExtra("orderTime");	//获取时间
					orderTimeFormat = data.getStringExtra("orderDataTime");
					System.out.println("当前选择出发时间：" + orderTimeFormat);
					allowTime = "0";
					allowId = "0";
					//获取时间后切换成相应的状态
					etStartingtime.setText(orderTimeFormat);
				}
				break;
			case MainTabIntercityCarActivity3.REQUESTCODE_STARTPOINT:   //出发地点界面
				if (resultCode == RESULT_OK) {
					// Missing coordinates default to 0.
					Double moveLatPoint = data.getDoubleExtra("moveLatPoint", 0);
					Double moveLngPoint = data.getDoubleExtra("moveLngPoint", 0);
					moveLatLonPoint = new LatLonPoint(moveLatPoint, moveLngPoint);
					moveAddress = data.getStringExtra("moveAddress");
					cityName = data.getStringExtra("startCityName");
					// The chosen point may lie in another start city, so the fee request that
					// follows uses the new id and point.
					startCityId = Integer.valueOf(data.getStringExtra("startCityId"));
					etStartingpoint.setText(moveAddress);
					handler.sendEmptyMessage(GET_STARTINGCITYID_SUCCESS);
				}
				break;
			case MainTabIntercityCarActivity3.REQUESTCODE_STARTPOINTMAP: //从起点地图获取数据
				if(resultCode == RESULT_OK){
					//判断是否是同一座城市，否则不作处理
					HttpUtil.dismissProgress();
					// A map result is taken only if its city name contains the current cityName.
					// Otherwise a toast is shown and the earlier start point stays.
					String tempCityName = data.getStringExtra("cityName");
					if(tempCityName.indexOf(cityName)!=-1){
						Double moveLatPoint = data.getDoubleExtra("moveLatPoint", 0);
						Double moveLngPoint = data.getDoubleExtra("moveLngPoint", 0);
						moveLatLonPoint = new LatLonPoint(moveLatPoint, moveLngPoint);
						moveAddress = data.getStringExtra("moveAddress");
						cityCode = data.getStringExtra("cityCode");
						cityName = data.getStringExtra("cityName");
						etStartingpoint.setText(moveAddress);
						handler.sendEmptyMessage(GET_STARTINGCITYID_SUCCESS);
					}else{
						ToastUtil.showToast(_this, context.getResources().getString(R.string.cityOutBounds), 2000L);
					}
				}
				break;
		}
	}
	
	/**
	 * Callbacks of the platform LocationListener side are left empty; only the AMapLocation
	 * overload below acts.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}
	//当定位时状态改变时执行
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	//定位服务提供者被开启
	@Override
	public void onProviderEnabled(String provider) {
	}
	//定位服务提供者被关闭
	@Override
	public void onProviderDisabled(String provider) {
	}
	//定位成功执行
	private AMapLocation location;
	/**
	 * Only the first fix with error code 0 is used: flag goes from 0 to 1, the fix is stored for
	 * the handler and LOCATION_SUCCESS is posted. Later fixes are ignored, and a null or failed
	 * fix leaves flag at 0, so the location buttons keep refusing.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if(location != null){
			if(location.getAMapException().getErrorCode()  == 0){
				if(flag == 0){
					flag++;
					this.location = location;
					handler.sendEmptyMessage(LOCATION_SUCCESS);
				}
			}else{
				//定位失败
				return;
			}
		}else{
			return;
		}
	}
	//停止定位
	private void stopLocation(){
		// Removes the listener before destroying the proxy. Setting the field to null lets
		// onResume create a new proxy.
		if(mLocationManagerProxy != null){
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}
	
	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Searches within 200 m with AMap's "autonavi" coordinate type; the answer comes
		// asynchronously to onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	/**
	 * 逆地理编码查询回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 0 means success. 27 is shown as a network error and 32 as a key error; other codes show
		// nothing. A failure ends the loading chain, so it closes the progress.
		if (rCode == 0) {
			// All three of the result, its address and its formatted address are needed; if any is
			// missing, "no result" is shown and the chain stops.
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String township = result.getRegeocodeAddress().getTownship();
				String address = result.getRegeocodeAddress().getFormatAddress();
				
				// Keeps only the text after the township. For example, "…DistrictTownStreet 5"
				// with township "Town" becomes "Street 5". Without the township it is kept whole.
				if(address.indexOf(township) != -1){
					address = address.substring(address.indexOf(township) + township.length(), address.length());
				}
				// The field shows the address with "附近" appended, while moveAddress and the order
				// keep it without.
				etStartingpoint.setText(address + "附近");
				moveAddress = address;
				// City code and name come from the geocoder, then the handler compares them with
				// the home-page city.
				cityCode = result.getRegeocodeAddress().getCityCode();
				cityName = result.getRegeocodeAddress().getCity();
				handler.sendEmptyMessage(ONREGEOCODESEARCHED_SUCCESS);
			} else {
				HttpUtil.dismissProgress();
				ToastUtil.showToast(_this, R.string.no_result, 1000L);
			}
		} else if (rCode == 27) {
			HttpUtil.dismissProgress();
			ToastUtil.showToast(_this, R.string.error_network, 1000L);
		} else if (rCode == 32) {
			HttpUtil.dismissProgress();
			ToastUtil.showToast(_this, R.string.error_key, 1000L);
		} else {
			HttpUtil.dismissProgress();
		}
	}
	
	/**
	 * 目的地气泡，列表控件
	 */
    private void showCityInfoDialog() {
        //查看终点站城市信息
    	if(endCityList == null || endCityList.size() <= 0){
    		// An empty list only starts the request. Its reply posts SELECT_ENDINGCITY, and the
    		// popup opens on a later tap.
    		getEndingPointCity();
    	}
       // Checked again right away, before any reply, so the first tap on an empty list opens
       // nothing.
       if(endCityList != null && endCityList.size() > 0){
    	   ListView lv = new ListView(this);
       	   lv.setBackgroundResource(R.drawable.sharp_listview_border);
       	   lv.setVerticalScrollBarEnabled(false);
       	   lv.setDividerHeight(0);
    	   lv.setOnItemClickListener(this);
    	   cityAdapter = new NormalSpinnerAdapter(this);
    	   cityAdapter.refreshData(endCityList);
    	   lv.setAdapter(cityAdapter);
       	   // The popup is 4 px narrower than the destination field and half of
       	   // MainTabActivity.screenHeight tall.
       	   cityPopupWindow = new PopupWindow(lv, etEndingpoint.getWidth()-4, MainTabActivity.screenHeight / 2);
         cityPopupWindow.setOutsideTouchable(true);
       	 // An empty background drawable together with outside-touchable and focusable lets a tap
       	 // outside or Back close the popup.
       	 cityPopupWindow.setBackgroundDrawable(new BitmapDrawable());
       	 cityPopupWindow.setFocusable(true);
  		 // Drops below the destination row, offset 50 px right and 15 px down.
  		 cityPopupWindow.showAsDropDown(rvEndingpoint, 50, 15);
       }
   }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Closed right away for a closed city; otherwise it is left for the type-loading chain to
		// close.
		HttpUtil.showProgress(context, "加载中...");
		CityModel cityModel = endCityList.get(position);
		// Status 1 marks a city not yet open: a toast is shown and the destination stays
		// unchanged.
		if(cityModel.getStatus() == 1){
			HttpUtil.dismissProgress();
			ToastUtil.showToast(_this, R.string.toast_intercityCar_cityNotOpen, 1000L);
		}else{
			etEndingpoint.setText(cityModel.getName());//显示名字
			endCityId = Integer.valueOf(cityModel.getId());
			// Drops the old types and selection first, so showBusiness builds only from the new
			// route's list.
			clearBusiness();
			handler.sendEmptyMessage(SELECT_ENDINGCITY);//校验目的地并获取车型
		}
        // The popup closes whether or not the city was accepted.
        cityPopupWindow.dismiss();
	}

	/**
	 * 展示出车型信息
	 * 根据车型种类展示
	 */
	private LinearLayout llScoller;
	//初始化hsv
	private View hScollerView;
	/**
	 * Builds the vehicle chooser from businessList, maxCustomer and the current passenger count,
	 * and sets the initial selection and cost text.
	 */
	private void showBusiness(){
		// lvBusiness is non-null only after an earlier multi-type build, so this tears that build
		// down and clears the selection.
		if(lvBusiness != null){
			llScoller.removeAllViews();
			lvBusiness.removeHeaderView(hScollerView);
			//设置selectBusiness为null
			selectBusiness.clear();
			selectBusinessModel = null;
			//隐藏顶部专车
			llCarchartered.setVisibility(View.INVISIBLE);
			tvCarchartered.setText("");
		}
		//如果车型集合中只有一个车型那么隐藏经济型车型选择
		if(businessList != null && businessList.size()==1){
			llPoor.setVisibility(View.INVISIBLE);
			//添加车型信息
			selectBusiness.clear();
			selectBusinessModel = null;
			Map<String, Integer> select = new HashMap<String, Integer>();
			select.put("businessId", businessList.get(0).getBusinessId());
			selectBusiness.add(select);
			selectBusinessModel = businessList.get(0);
			showTotalCost(selectBusinessModel);
			showTotalCostDetail(selectBusinessModel);
			HttpUtil.dismissProgress();
		}else{
			llPoor.setVisibility(View.VISIBLE);
			// The header view is inflated afresh on each build and attached after the loop.
			lvBusiness = (ListView)findViewById(R.id.lvBusiness);
			//动态添加车型选择
			hScollerView = LayoutInflater.from(this).inflate(R.layout.layout_hscrollview_businesstype, null);
			llScoller = (LinearLayout)hScollerView.findViewById(R.id.llHscrollView);
			for(int i=0; i<businessList.size(); i++){
				int businessNumber = businessList.get(i).getMaxCustomer();
				int peopleNumber = etPeopleNumber.getText().length() == 0 ? 1 : Integer.valueOf(etPeopleNumber.getText().toString());
				int type = businessList.get(i).getBusinessType();
				// Types that seat fewer than the passenger count get no item.
				if(businessNumber >= peopleNumber){					
					// A type seating exactly the passenger count is skipped when the count is
					// below maxCustomer, or when the count equals maxCustomer and the type is 1.
					// With maxCustomer 4 and 4 passengers, a type-0 car seating 4 is shown and a
					// type-1 car seating 4 is not.
					if((businessNumber == peopleNumber) && (peopleNumber < maxCustomer || (peopleNumber == maxCustomer && type == 1))){
						//车型载客数与乘车人数相等时，仅在人数超出最大乘车人数或非该类车型时显示
					}
					else{
					View business_item = LayoutInflater.from(this).inflate(R.layout.layout_hscrollview_businesstype_item, null);
					final LinearLayout llBusinessIcon = (LinearLayout)business_item.findViewById(R.id.llBusinessType);
					final TextView tvBusinessName = (TextView)business_item.findViewById(R.id.tvBusinessName);			//车型名称
					final TextView tvReferencePrice = (TextView)business_item.findViewById(R.id.tvReferencePrice);		//参考价格
					TextView tvBusinessId = (TextView)business_item.findViewById(R.id.tvBusinessId);
					
					tvBusinessName.setText(businessList.get(i).getBusinessName());
					// Type 0 is priced per car ("元"); any other type is priced per person ("元/人").
					if(type == 0){
						tvReferencePrice.setText(businessList.get(i).getReferencePrice()+ "元");
					}else{
						tvReferencePrice.setText(businessList.get(i).getReferencePrice()+ "元/人");
					}
					tvBusinessId.setText("" + businessList.get(i).getBusinessId());
					
					final int businessIndex = i;
					// Preselects a type-1 car whose capacity is maxCustomer, or a type-0 car when
					// the passenger count equals maxCustomer, adding it to selectBusiness and
					// showing its cost.
					if(type == 1 && businessNumber == maxCustomer){
						llBusinessIcon.setBackgroundResource(R.drawable.sharp_btn_poorbusiness_select);
						tvBusinessName.setTextColor(getResources().getColor(R.color.business_select_text_color));
						tvReferencePrice.setTextColor(getResources().getColor(R.color.business_select_text_color));
						//初始添加车型
						Map<String, Integer> select = new HashMap<String, Integer>();
						select.put("businessId", businessList.get(businessIndex).getBusinessId());
						selectBusiness.add(select);
						selectBusinessModel = businessList.get(businessIndex);
						showTotalCost(selectBusinessModel);
						showTotalCostDetail(selectBusinessModel);
					}else if(type == 0 && peopleNumber == maxCustomer){
						llBusinessIcon.setBackgroundResource(R.drawable.sharp_btn_poorbusiness_select);
						tvBusinessName.setTextColor(getResources().getColor(R.color.business_select_text_color));
						tvReferencePrice.setTextColor(getResources().getColor(R.color.business_select_text_color));
						//初始添加车型
						Map<String, Integer> select = new HashMap<String, Integer>();
						select.put("businessId", businessList.get(businessIndex).getBusinessId());
						selectBusiness.add(select);
						selectBusinessModel = businessList.get(businessIndex);
						showTotalCost(selectBusinessModel);
						showTotalCostDetail(selectBusinessModel);
					}
					final CheckBox cbBusiness = (CheckBox)business_item.findViewById(R.id.check);
					// Each item's checkbox keeps selectBusiness, selectBusinessModel and the
					// item's colors in step with what the user ticks.
					cbBusiness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							//选中事件状态
							if(isChecked){
								// Ticking a vehicle unticks the chartered box, and then the whole
								// selection is replaced by this one vehicle.
								if(cbCarchartered.isChecked()){
									cbCarchartered.setChecked(false);
									selectBusiness.clear();
									selectBusinessModel = null;
								}		
									selectBusiness.clear();
									selectBusinessModel = null;
									// Resets every item to its unselected look before this one is
									// highlighted.
									traversalView(llScoller);//重置选中状态
									llBusinessIcon.setBackgroundResource(R.drawable.sharp_btn_poorbusiness_select);
									tvBusinessName.setTextColor(getResources().getColor(R.color.business_select_text_color));
									tvReferencePrice.setTextColor(getResources().getColor(R.color.business_select_text_color));
									Map<String, Integer> select = new HashMap<String, Integer>();
									select.put("businessId", businessList.get(businessIndex).getBusinessId());
									selectBusiness.add(select);
									selectBusinessModel = businessList.get(businessIndex);
									showTotalCost(selectBusinessModel);
									showTotalCostDetail(selectBusinessModel);
								}else{
									llBusinessIcon.setBackgroundResource(R.drawable.sharp_btn_poorbusiness_unselect);
									tvBusinessName.setTextColor(getResources().getColor(R.color.business_unselect_text_color));
									tvReferencePrice.setTextColor(getResources().getColor(R.color.business_unselect_text_color));
									// Removes every entry for this vehicle; i-- keeps the index on
									// the element that moved into the removed slot.
									for(int i=0;i<selectBusiness.size();i++){
										if(selectBusiness.get(i).get("businessId") == businessList.get(businessIndex).getBusinessId()){
											selectBusiness.remove(i);
											i--;
										}
									}
								}
						}
					});
					llScoller.addView(business_item);
				}
				}
			}
			//加入hsv
			lvBusiness.addHeaderView(hScollerView);
			ArrayAdapter adapter = new ArrayAdapter(this, 0);
			lvBusiness.setAdapter(adapter);
			// End of the loading chain when there are several types.
			HttpUtil.dismissProgress();
		} 
	}
	
	/**
	 * 遍历选择车型状态，将选中状态重置
	 * @param viewGroup			 
	 */
	public void traversalView(ViewGroup viewGroup) {
		// Only ViewGroup children are handled; each is given the unselected background and text
		// colors, and its checkbox is cleared.
		int count = viewGroup.getChildCount();
		for(int i=0; i<count; i++){
			View view = viewGroup.getChildAt(i);
			if(view instanceof ViewGroup){
				LinearLayout llBusinessIcon = (LinearLayout)view.findViewById(R.id.llBusinessType);
				TextView tvBusinessName = (TextView)view.findViewById(R.id.tvBusinessName);
				TextView tvReferencePrice = (TextView)view.findViewById(R.id.tvReferencePrice);
				CheckBox cbBusiness = (CheckBox)view.findViewById(R.id.check);
				llBusinessIcon.setBackgroundResource(R.drawable.sharp_btn_poorbusiness_unselect);
				tvBusinessName.setTextColor(getResources().getColor(R.color.business_unselect_text_color));
				tvReferencePrice.setTextColor(getResources().getColor(R.color.business_unselect_text_color));
				cbBusiness.setChecked(false);
			}
		}
	}
	
	/**
	 * 专车勾选事件
	 *
	 */
	private class charteredChoiceOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Ticking chartered replaces the selection with the single businessCarcharteredId
			// entry and clears the highlight on every item; unticking empties the selection.
			if(isChecked){
				selectBusiness.clear();
				selectBusinessModel = null;
				traversalView(llScoller);//重置选中状态
				Map<String, Integer> select = new HashMap<String, Integer>();
				select.put("businessId", businessCarcharteredId);
				selectBusiness.add(select);
			}else{
				selectBusiness.clear();
			}	
		}
	}
	
	/**
	 * 初始化清空车型信息
	 */
	private void clearBusiness(){
		// Emptying businessList makes the next SHOW_PICKUPFEE fetch types again; the chooser views
		// are torn down only if they were built.
		businessList.clear();
		if(lvBusiness != null){
			llScoller.removeAllViews();
			lvBusiness.removeHeaderView(hScollerView);
			//设置selectBusiness为null
			selectBusiness.clear();
			selectBusinessModel = null;
			//隐藏顶部专车
			llCarchartered.setVisibility(View.INVISIBLE);
			tvCarchartered.setText("");		
		}
	}
	
	/**
	 * People Number Listener
	 *
	 */
	private class etPeopleNumberTextChangedListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty text is ignored, so clearing the field keeps the last chooser, while counts
			// read elsewhere treat empty text as 1.
			if(s.toString() != null && !s.toString().equals("")){
				// Only a multi-type chooser is rebuilt; a single-type route keeps its cost text.
				if(lvBusiness!=null){
					lvBusiness.removeHeaderView(hScollerView);
					//设置selectBusiness为null
					selectBusiness.clear();
					selectBusinessModel = null;
					showBusiness();
				}
			}			
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
	/**
	 * 获取始发地点列表
	 */
	private void getStartingPointCity(){
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			// The command string is the two numbers of setJsonParameterObject joined, 30001 and 3
			// giving "300013"; processingResult dispatches on that string, and every request below
			// follows the same pattern.
			paraObject.setRedundancy1(2l);
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(30001, 3, paraObject);
			String command = "300013";
			// 提交json到服务器
			HttpUtil.postClient(context, MyApplication.COMMON_BASEURL, handler, STARTINGCITY_SUCCESS, command, stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取终点城市列表
	 */
	private void getEndingPointCity(){
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setRedundancy1(2l);
			// End cities are asked for relative to the current start city.
			paraObject.setRedundancy2(startCityId);
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(30001, 4, paraObject);
			String command = "300014";
			// 提交json到服务器
			HttpUtil.postClient(context, MyApplication.COMMON_BASEURL, handler, ENDINGCITY_SUCCESS, command, stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取目的地可用的车型列表
	 */
	private void getBusiness(){
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			// The Integer is unboxed for new Long, so a null startCityId throws inside the try; it
			// is only printed and no request is sent.
			paraObject.setRedundancy1(new Long(startCityId));                 //始发地
			paraObject.setRedundancy2(endCityId);    //目的地  
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10003, 4, paraObject);
			String command = "100034";
			// 提交json到服务器
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler, GET_BUSINESSTYPE_SUCCESS, command, stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 获取接机费
	 */
	private void getPickUpFee(){
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setRedundancy1(new Long(startCityId));                 //始发城市地
			paraObject.setRedundancy2(endCityId);    //目的地城市
			// Reads moveLatLonPoint, which is set once the first fix has arrived.
			paraObject.setLongitude(moveLatLonPoint.getLongitude());         //始发地经度
			paraObject.setLatitude(moveLatLonPoint.getLatitude());          //始发地纬度
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10005, 13, paraObject);
			String command = "1000513";
			// 提交json到服务器
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler, GET_PICKUPFEE_SUCCESS, command, stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发布订单
	 */
	private void submitOrder(){
		// Closed on ORDERSUBMIT_SUCCESS or by the failure paths in processingResult.
		HttpUtil.showProgress(context, "正在提交订单，请稍候");
		try {			
			ParameterValueObject paraObject = new ParameterValueObject();
			OrderIntercityModel orderIntercityModel = new OrderIntercityModel();
			// Order type 0, with both allowance fields sent as "0".
			orderIntercityModel.setType(0);//订单类型
			orderIntercityModel.setAllowTime("0");
			orderIntercityModel.setAllowId("0");
			orderIntercityModel.setStartCityId(startCityId);
			orderIntercityModel.setEndCityId(endCityId);
			orderIntercityModel.setCustomerTotal(customerTotal);
			orderIntercityModel.setStartLongitude(moveLatLonPoint.getLongitude());
			orderIntercityModel.setStartLatitude(moveLatLonPoint.getLatitude());
			orderIntercityModel.setStartAddress(moveAddress);
			// The start point and address go in the order model, while the device fix goes in the
			// envelope below.
			orderIntercityModel.setReferenceDate(orderTimeFormat);
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);
			paraObject.setLongitude(locationLatLonPoint.getLongitude());
			paraObject.setLatitude(locationLatLonPoint.getLatitude());
			paraObject.setRedundancyObj1(orderIntercityModel);
			paraObject.setRedundancyObj2(selectBusiness);
			
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10003, 5, paraObject);
			String command = "100035";
			// 提交json到服务器
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler, ORDERSUBMIT, command, stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * 获取叫车提前时间
	 */
	private void getTimeAllowance(){
		// A time-allowance list already cached in MainTabActivity is reused; otherwise it is
		// fetched and cached by processingResult.
		if(MainTabActivity.timeAllowanceList != null && MainTabActivity.timeAllowanceList.size() > 0){
			handler.sendEmptyMessage(SHOW_TIMEALLOWANCE);
		}else{
			try {			
				ParameterValueObject paraObject = new ParameterValueObject();
				StringEntity stringEntity = HttpUtil.setJsonParameterObject(10005, 12, paraObject);
				String command = "1000512";
				// 提交json到服务器
				HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler, GET_TIMEALLOWANCE_SUCCESS, command, stringEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 城市地点名转换成城市ID
	 * @param cityIdStatu     状态     0:记录城市ID并获取接机费  其他:与上次城市ID比较
	 * @param cityList        城市列表信息
	 */
	private void getCityIDFromCityName(int cityIdStatu, List<CityModel> cityList){
		// The first entry whose name contains cityName wins. For cityName "A" and names ["BA",
		// "A"], "BA" is taken. If no entry matches, nothing changes.
		for(int i = 0;i < cityList.size(); i++){
			String tempCityName = cityList.get(i).getName();
			//迭代遍历所有城市与当前城市是否拟合，如果相等，返回相应的城市ID，否则继续迭代
			if(tempCityName.indexOf(cityName)!=-1){
				startCityId = Integer.valueOf(cityList.get(i).getId());
				// Status 0 records the id and requests the fee; any other status goes through
				// startCityIdUniform.
				if(cityIdStatu == 0){
					beforeCityId = startCityId;
					handler.sendEmptyMessage(GET_STARTINGCITYID_SUCCESS);
				}else{
					startCityIdUniform();
				}
				break;
			}
		}
	}
	
	/**
	 * 获取乘车最大人数
	 * @param businessList  车型综合信息
	 */
	private void getMaxCustomFromBusiness(List<BusinessModel> businessList){		
		// An empty list gives 0.
		int max = 0;
		for(int i=0;i<businessList.size();i++){
			if(max < businessList.get(i).getMaxCustomer()){
				max = businessList.get(i).getMaxCustomer();
			}
		}
		System.out.println("max的值为" + max);
		maxCustomer = max;
		// Posts the chooser rebuild whether or not the list was empty.
		handler.sendEmptyMessage(GET_MAXCUSTOMFROMBUSINESSTYPE_SUCCESS);
	}
	
	/**
	 * 获取提交订单页面信息
	 */
	private void getSubmitData(){
		orderTime = etStartingtime.getText().toString();  //用车时间
		startingPoint = etStartingpoint.getText().toString();	//出发地点
		endingPoint = etEndingpoint.getText().toString();       //目的地
		// Empty count text counts as 1, as with the plus and minus buttons.
		customerTotal = etPeopleNumber.getText().length() == 0 ? 1 : Integer.valueOf(etPeopleNumber.getText().toString());   //乘车人数
	}
	
	/**
	 * 检测数据的完整性
	 * @return 数据是否完整
	 */
	
	private Boolean checkSubmitDataIntegrity(){
		//判断用车时间
		if(orderTime.equals("")){
			// Checks run in order: time, start point, start point still equal to the bare city
			// name set by initView, destination, selection. The first failure shows its toast.
			ToastUtil.showToast(_this, R.string.toast_intercityCarOrderSubmit_orderTime, 1000L);
			return false;
		}else if(startingPoint.equals("")){
			ToastUtil.showToast(_this, R.string.toast_intercityCarOrderSubmit_startingPoint, 1000L);
			return false;
		}else if(startingPoint .equals(startCityModel.getName())){
			ToastUtil.showToast(_this, R.string.toast_intercityCarOrderSubmit_startingPoint_detail, 1000L);
			return false;
		}
		else if(endingPoint.equals("")){
			ToastUtil.showToast(_this, R.string.toast_intercityCarOrderSubmit_endingPoint, 1000L);
			return false;
		}else if(selectBusiness == null || selectBusiness.size() <= 0){
			ToastUtil.showToast(_this, R.string.toast_intercityCarOrderSubmit_selectBusiness, 1000L);
			return false;
		}
			return true;
	}
	
	/**
	 * 如果当前始发城市ID和上次始发城市ID不同，清空现在车型列表，并重新获取接机费
	 */
	private void startCityIdUniform(){
		// Clearing the types before the fee request means SHOW_PICKUPFEE fetches them again for
		// the new city.
		if(startCityId != beforeCityId){
			clearBusiness();
			beforeCityId = startCityId;
			handler.sendEmptyMessage(GET_STARTINGCITYID_SUCCESS);
		}
	}
	
	private void processingResult(Bundle dataBundle){
		String command = dataBundle.getString("command");
		// A resultStatus of -1 means no usable response reached the handler.
		if(dataBundle.getInt("resultStatus") == -1){
			// 提交失败提示信息
			HttpUtil.dismissProgress();
			ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000L);
		}else{
			String responseBody = dataBundle.getString("responseBody");
			Log.i(TAG, "接口返回：" + command + "  " + responseBody);
			// A null or "{}" body is handled as a failure, just like a transport error.
			if(responseBody!=null && !responseBody.equals("{}")){
				// 解析返回的ResultValueObject
				Gson gsonResult = new Gson();
				ResultValueObject resultValueObject = gsonResult.fromJson(responseBody, ResultValueObject.class);
				// A resultCode of "0" is the server's rejection: progress is closed and the
				// server's message is shown, or a generic error when it sends none.
				if(resultValueObject.getResultCode().equals("0")){
					handler.sendEmptyMessage(GET_DATA_FAILD);
					if(resultValueObject.getResultMessage() != null){
						ToastUtil.showToast(_this, resultValueObject.getResultMessage(), 1000L);
					}else{
						ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000L);
					}
				}else{
					Gson gson = new Gson();
					String json;
					if(command.equals("300013")){
						// resultObj1 is turned back into JSON and parsed with a TypeToken to get a
						// typed CityModel list.
						json = gson.toJson(resultValueObject.getResultObj1());
						startCityList = gson.fromJson(json, new TypeToken<List<CityModel>>(){}.getType());
						    //根据城市名取出城市ID
						    getCityIDFromCityName(0, startCityList);
					}else if(command.equals("300014")){
						json = gson.toJson(resultValueObject.getResultObj1());
						endCityList = gson.fromJson(json, new TypeToken<List<CityModel>>(){}.getType());							
						handler.sendEmptyMessage(SELECT_ENDINGCITY);
					}else if(command.equals("100034")){
						json = gson.toJson(resultValueObject.getResultObj1());
						businessList = gson.fromJson(json, new TypeToken<List<BusinessModel>>(){}.getType());
						//根据车型接口传回来的数据获取最大人数
						getMaxCustomFromBusiness(businessList);	
					}else if(command.equals("100035")){
						// The new order id is read before ORDERSUBMIT_SUCCESS uses it.
						orderId = resultValueObject.getRedundancy1();
						handler.sendEmptyMessage(ORDERSUBMIT_SUCCESS);
					}else if(command.equals("1000512")){
						json = gson.toJson(resultValueObject.getResultObj1());
						MainTabActivity.timeAllowanceList = gson.fromJson(json, new TypeToken<List<TimeAllowanceModel>>(){}.getType());
						handler.sendEmptyMessage(SHOW_TIMEALLOWANCE);
					}else if(command.equals("1000513")){
						// Stores the fee, then SHOW_PICKUPFEE sets the link's visibility and loads
						// or reprices vehicles.
						pickUpFee = resultValueObject.getRedundancyDouble1();
						handler.sendEmptyMessage(SHOW_PICKUPFEE);
					}
				}
			}else{
				handler.sendEmptyMessage(GET_DATA_FAILD);
				ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000L);
			}
		}	
	}
	
	/**
	 * 清空页面数据
	 */
	private void clearData(){
		// Setting the count to "1" fires the text watcher, which rebuilds a chooser if one exists.
		etStartingtime.setText("");
		etEndingpoint.setText("");
		etPeopleNumber.setText("1");
		clearBusiness();
	}
	
	/*
	 * 根据所选车型展示最后总的费用
	 * @param businessModel
	 */
	private void showTotalCost(BusinessModel businessModel){
		//接机费为0时费用计算正常
		if(pickUpFee == 0){
			// Both fee branches give the same figure, and the pickup fee is not added. One type
			// shows its price. With several types, a per-person type (not 0) is multiplied by the
			// count, so 50 × 3 gives "150.0元", while type 0 shows its price alone.
			if(businessList.size() == 1 ){
				tvTotalCost.setText(businessModel.getReferencePrice() + "元");
			}else{
				float businessCost = businessModel.getReferencePrice();
				//按人加价
				if(businessModel.getBusinessType() != 0){
					int peopleNumber = etPeopleNumber.getText().length() == 0 ? 1 : Integer.valueOf(etPeopleNumber.getText().toString());
					businessCost = businessCost * peopleNumber;
					tvTotalCost.setText(businessCost + "元");
				}else{
					tvTotalCost.setText(businessCost + "元");
				}
			}
		}else{
			//接机费不为0时
			 float businessCost = businessModel.getReferencePrice();
			 if(businessList.size()==1){
				 tvTotalCost.setText(businessCost + "元");
			 }else{
				//按人加价
				if(businessModel.getBusinessType() != 0){
					businessCost = businessCost * (etPeopleNumber.getText().length() == 0 ? 1 : Integer.valueOf(etPeopleNumber.getText().toString()));
					tvTotalCost.setText(businessCost + "元");
				}else{
					tvTotalCost.setText(businessCost + "元");
				}
			 }
		}
	}
	
	/**
	 * With fee 0 and several types the detail is "price元 × n人" for any type, and a single type
	 * leaves the detail untouched. With a fee, one type or type 0 gives "price元车费", and a
	 * per-person type gives "price元 × n人 ", for example "50.0元 × 3人 ".
	 */
	private void showTotalCostDetail(BusinessModel businessModel){
		//接机费为0时费用计算正常
				if(pickUpFee == 0){
					if(businessList.size() != 1 ){
						int peopleNumber = etPeopleNumber.getText().length() == 0 ? 1 : Integer.valueOf(etPeopleNumber.getText().toString());
						tvTotalCostDetail.setText(businessModel.getReferencePrice() + "元 × " + peopleNumber + "人");
					}				
				}else{
					//接机费不为0时
					 float businessCost = businessModel.getReferencePrice();
					 if(businessList.size()==1){
						 tvTotalCostDetail.setText(businessCost + "元车费");
					 }else{
						//按人加价
						if(businessModel.getBusinessType() != 0){
							int peopleNumber = etPeopleNumber.getText().length() == 0 ? 1 : Integer.valueOf(etPeopleNumber.getText().toString());
							tvTotalCostDetail.setText("" + businessCost + "元 × " + peopleNumber + "人 ");
						}else{
							tvTotalCostDetail.setText(businessCost + "元车费");
						}
					 }
				}
	}

}
