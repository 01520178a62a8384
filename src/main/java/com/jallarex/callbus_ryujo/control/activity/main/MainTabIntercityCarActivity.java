/*
 * Books intercity car rides. The screen locates the user, turns the first location fix into a
 * start address, then loads time slots, start cities, end cities and the business options between
 * two cities, and finally submits an order. The work runs as a chain of asynchronous steps joined
 * by the static handler. Each network call posts its reply to the handler under its own message
 * code, processingResult parses the reply by its command string, and another message starts the
 * next step. Fields such as startCityId, beforeCityId, endCityId, businessList and the two
 * parallel selection lists carry state between these steps and user actions. Picker screens report
 * back through handleActivityResult, which starts a new end-city fetch when the start city
 * changes.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * The activity is itself the click, location, geocode and list-item listener, so each callback
 * below is registered with this.
 */
public class MainTabIntercityCarActivity extends Activity 
        implements View.OnClickListener, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, AdapterView.OnItemClickListener{	
    private Context context;
    private Activity _this;
    private static final String TAG = "ResponseResult";

    /**
     * Message codes for the handler. Codes passed to HttpUtil.postClient come back as the what of
     * the reply message; the other codes are sent by this class to move the chain to its next
     * step.
     */
    private static final int STARTINGCITY_SUCCESS = 1;
    private static final int GET_STARTINGCITYID_SUCCESS = 2;
    private static final int ENDINGCITY_SUCCESS = 3;
    private static final int SELECT_ENDINGCITY = 4;
    private static final int GET_BUSINESSTYPE_SUCCESS = 5;
    private static final int GET_MAXCUSTOMFROMBUSINESSTYPE_SUCCESS = 6;
    private static final int ORDERSUBMIT_SUCCESS = 7;
    private static final int ORDERSUBMIT = 8;
    private static final int GET_TIMEALLOWANCE_SUCCESS = 9;
    private static final int SHOW_TIMEALLOWANCE = 10;
    /**
     * These two codes start the chain: the first location fix, then the resolved address.
     */
    private static final int LOCATION_SUCCESS = 110;
    private static final int ONREGEOCODESEARCHED_SUCCESS = 111;

    private Button btnMap;
    private TextView tvChargeInstructions;
    private EditText etStartingtime; 
    private EditText etStartingpoint; 
    private EditText etEndingpoint;
    private Button btnSub;
    private Button btnAdd;
    private EditText etPeopleNumber;
    private RelativeLayout rvEndingpoint;
    private RadioGroup rgMainButton;
    private RadioButton rbCarpool;
    private RadioButton rbCarchartered;
    private ListView lvBusiness;
    private TextView tvPrice;
    private Button btnSubmit;

    /**
     * Rebuilt by showBusiness on every call: hScollerView is the header row of lvBusiness, and
     * llScoller inside it holds one card per business shown.
     */
    private LinearLayout llScoller;
    private View hScollerView;

    private PopupWindow cityPopupWindow;
    private NormalSpinnerAdapter cityAdapter;

    //获取位置信息相关
    private AMapLocation location;
    /**
     * Device position from the first location fix. submitOrder sends it as the request's own
     * longitude and latitude.
     */
    private LatLonPoint locationLatLonPoint;
    private LocationManagerProxy mLocationManagerProxy;

    /**
     * Stays 0 until the first successful fix, then becomes 1 and stays there. While it is 0, the
     * map and start-point pickers only show a locating toast.
     */
    private int flag = 0;

    //获取转换地址相关
    private String cityCode;
    private GeocodeSearch geocoderSearch;
    /**
     * Start point of the order. It is the located position at first, and later the point returned
     * by the address picker or the map picker.
     */
    private LatLonPoint moveLatLonPoint;
    private String moveAddress;
    /**
     * City of the start point. getCityIDFromCityName matches it against startCityList names to
     * find startCityId.
     */
    private String cityName;

    /**
     * Filled from the 300013 reply and handed to the address picker as its city list.
     */
    private List<CityModel> startCityList = new ArrayList<CityModel>();
    private List<CityModel> endCityList = new ArrayList<CityModel>();
    private List<BusinessModel> businessList = new ArrayList<BusinessModel>();
    /**
     * selectBusiness and selectBusinessName are kept parallel by index: entry j of each describes
     * the same chosen business, so the uncheck path removes both at the same index.
     */
    private List<Map<String, Integer>> selectBusiness = new ArrayList<Map<String, Integer>>();
    private List<Map<String, String>> selectBusinessName = new ArrayList<Map<String, String>>();

    private Integer startCityId;
    private Integer endCityId;

    private String orderTime = "";
    private String orderTimeFormat = "";
    private String startingPoint;
    private String endingPoint;
    private int customerTotal;
    /**
     * Largest capacity in businessList and the upper limit for the add button. It is 0 until a
     * business reply has arrived.
     */
    private int maxCustomer;
    /**
     * Filled from the time picker result and sent unchanged in the order.
     */
    private String allowTime = "";
    private String allowId;
    private int orderId;
    /**
     * 1 means carpool (per-person price) and 0 means chartered. showBusiness filters the cards by
     * this value.
     */
    private int businessType = 1;
    /**
     * Start city whose end cities were last requested. startCityIdUniform compares against it, so
     * the end cities are reloaded only when the start city really changes.
     */
    private Integer beforeCityId;

    //页面请求码定义
    public static final int REQUESTCODE_SELECTTIME = 100001;
    public static final int REQUESTCODE_STARTPOINT = 100002;
    public static final int REQUESTCODE_STARTPOINTMAP = 100003;

    /**
     * Static and reassigned in each onCreate. It is built with no arguments on the main thread, so
     * every step of the chain runs on the UI thread, where views can be touched.
     */
    public static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab_intercitycar);
        context = this;	
        _this = this;

        // This progress dialog stays up for the whole start-up chain. It is dismissed when the end
        // city response arrives (ENDINGCITY_SUCCESS), or when a step fails and the chain stops.
        HttpUtil.showProgress(this, "正在加载，请稍等...");

        /*
         * 初始化控件和请求当前定位
         */
        initView();

        // Routes every step of the start-up chain and of order submission. Network replies carry
        // their data in msg.getData(); internal steps carry none.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case STARTINGCITY_SUCCESS: 
                        // Reply to the start-city request. On success the parsed list leads,
                        // through getCityIDFromCityName, to GET_STARTINGCITYID_SUCCESS.
                        processingResult(msg.getData());

                        break;
                    case GET_STARTINGCITYID_SUCCESS:
                        // The start city id is known, so the end cities for it are requested.
                        getEndingPointCity();

                        break;
                    case ENDINGCITY_SUCCESS:
                        processingResult(msg.getData());
                        HttpUtil.dismissProgress();

                        break;
                    // Reached after the end cities reload or after the user picks one. The end
                    // text is kept only if it names a city with status 0 in the current list; then
                    // businesses are fetched, otherwise the field is cleared. An empty field does
                    // nothing.
                    case SELECT_ENDINGCITY:
                        String str_endingPoint = etEndingpoint.getText().toString();
                        Boolean isEqual = false;		
                        if (!str_endingPoint.equals("")) {
                            for (int i = 0; i < endCityList.size(); i ++) {
                                if (endCityList.get(i).getStatus() == 0) {
                                    if (str_endingPoint.equals(endCityList.get(i).getName())) {
                                        isEqual = true;
                                    }		
                                }	
                            }
                            // Example: the field says "B", and the new list has "B" only with
                            // status 1. No match is found, so the field is emptied and no business
                            // request is sent.
                            if (!isEqual) {
                                etEndingpoint.setText("");
                            }
                            else {
                                getBusiness();
                            }
                        }				

                        break;
                    case GET_BUSINESSTYPE_SUCCESS:
                        // Reply with the businesses between the two cities. On success it leads to
                        // getMaxCustomFromBusiness and then to the message below.
                        processingResult(msg.getData());

                        break;
                    case GET_MAXCUSTOMFROMBUSINESSTYPE_SUCCESS:
                        // maxCustomer is set by now, so the carpool filter in showBusiness can use
                        // it.
                        showBusiness();

                        break;
                    case ORDERSUBMIT_SUCCESS:
                        // The order was accepted. The id parsed from the reply is passed to the
                        // details screen as a long extra.
                        HttpUtil.dismissProgress();
                        ToastUtil.showToast(_this, R.string.toast_common_submit, 1000);

                        Intent intent = new Intent();
                        intent.setClass(MainTabIntercityCarActivity.this, IntercityCarDetailsActivity.class);
                        intent.putExtra("orderId", (long) orderId);
                        startActivity(intent);

                        break;
                    case ORDERSUBMIT:
                        // Reply to the order submit. On success processingResult posts
                        // ORDERSUBMIT_SUCCESS. The progress is closed here on both success and
                        // failure.
                        processingResult(msg.getData());
                        HttpUtil.dismissProgress();

                        break;
                    case GET_TIMEALLOWANCE_SUCCESS:
                        // Reply with the time slots. On success they are stored in
                        // MainTabActivity.timeAllowanceList and SHOW_TIMEALLOWANCE follows.
                        processingResult(msg.getData());

                        break;
                    case SHOW_TIMEALLOWANCE:
                        // Every time slots are ready, the start cities are requested, even when
                        // the trigger was a tap on the time field.
                        getStartingPointCity();

                        break;
                    case LOCATION_SUCCESS: 
                        //修正获得当前位置
                        locationLatLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());

                        //设置起点
                        moveLatLonPoint = locationLatLonPoint;	

                        //将定位得到的经纬度转换成地址
                        getAddress(locationLatLonPoint);

                        break;
                    case ONREGEOCODESEARCHED_SUCCESS:
                        // The address and city are resolved, so the time slots come next in the
                        // chain.
                        getTimeAllowance();

                        break;	

                }
            }
        };	
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stopLocation also sets the proxy to null, and onResume checks for that null.
        stopLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause destroyed the location proxy, so updates are requested again as in initView.
        if (mLocationManagerProxy == null) {
            mLocationManagerProxy = LocationManagerProxy.getInstance(this);
            // Asks for a location every 60 000 ms with no minimum distance. Results arrive in
            // onLocationChanged(AMapLocation).
            mLocationManagerProxy.requestLocationData("lbs", 60 * 1000L, 0, this);
            mLocationManagerProxy.setGpsEnable(true);
        }
    }

    /**
     * 初始化各种控件及部分变量值，请求当前定位并设置地址转换回调
     */
    private void initView() {
        etStartingtime = (EditText) findViewById(R.id.etStartingtime);
        etStartingtime.setOnClickListener(this);
        etStartingpoint = (EditText) findViewById(R.id.etStartingpoint);
        etStartingpoint.setOnClickListener(this);
        btnMap = (Button) findViewById(R.id.btnMap);
        btnMap.setOnClickListener(this);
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
        // Typing a new passenger count rebuilds the business cards; see the watcher class.
        etPeopleNumber.addTextChangedListener(new etPeopleNumberTextChangedListener());


        rgMainButton = (RadioGroup) findViewById(R.id.rgMainButton);
        rbCarpool = (RadioButton) findViewById(R.id.rbCarpool);
        rbCarchartered = (RadioButton) findViewById(R.id.rbCarchartered);
        rgMainButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbCarpool: 
                        // Switching mode drops the current header and selection, then rebuilds the
                        // cards for the new mode. With no businesses loaded nothing changes here,
                        // not even businessType.
                        if (businessList!= null && businessList.size() > 0) {
                            businessType = 1;
                            lvBusiness.removeHeaderView(hScollerView);
                            selectBusiness.clear();
                            selectBusinessName.clear();

                            showBusiness();
                        }

                        break;
                    case R.id.rbCarchartered:
                        if (businessList!= null && businessList.size() > 0) {
                            businessType = 0;
                            lvBusiness.removeHeaderView(hScollerView);
                            selectBusiness.clear();
                            selectBusinessName.clear();

                            showBusiness();
                        }

                        break;
                }
            }
        });		

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        //获取当前位置，回调返回当前位置地址
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        // Same request as in onResume. Only the first successful fix is used, as onLocationChanged
        // keeps flag.
        mLocationManagerProxy.requestLocationData(
                "lbs", 60 * 1000L, 0,this);
        mLocationManagerProxy.setGpsEnable(true);

        //设置地址转换回调
        geocoderSearch = new GeocodeSearch(this);
        // Reverse-geocode replies come back to onRegeocodeSearched.
        geocoderSearch.setOnGeocodeSearchListener(this);	
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Parsed before the switch on every click. An empty passenger field counts as 1.
        int currentPeopleNumber = etPeopleNumber.getText().length() == 0 ? 1 : Integer.valueOf(etPeopleNumber.getText().toString());

        switch (v.getId()) {
            case R.id.btnSubmit:
                // Without a login no order is sent on this tap. With no saved code the login
                // screen opens; otherwise HttpUtil logs in with the saved code.
                if (!MyApplication.is_Login) {
                    //未登录，判断验证码是否存在
                    if (MyApplication.identifyingcode.equals("")){
                        intent.setClass(context, OneClickLoginActivity.class);
                        startActivity(intent);
                    }
                    else {
                        //验证码存在，通过验证码登录
                        HttpUtil.loginIdentify(context);
                    }
                }
                else {
                    //已登录,检查信息完整性，提交订单
                    getSubmitData();
                    Boolean checkData = checkSubmitDataIntegrity();
                    if (checkData) {
                        submitOrder();
                    }
                }

                break;
            case R.id.etStartingtime:
                // With cached time slots the picker opens. Otherwise they are fetched, and the
                // picker does not open on this tap; the reply also runs SHOW_TIMEALLOWANCE, which
                // reloads the start cities.
                if (MainTabActivity.timeAllowanceList != null && MainTabActivity.timeAllowanceList.size() > 0) {
                    intent.setClass(this, IntercitycarTimePickerActivity.class);
                    (getParent() != null ? getParent() : this).startActivityForResult(intent, REQUESTCODE_SELECTTIME);
                }
                else {
                    getTimeAllowance();
                }

                break;
            case R.id.btnMap:
                if (flag == 0) {
                    ToastUtil.showToast(_this, R.string.toast_locating, 1000);
                }
                else {
                    intent.setClass(this, MapActivity.class);
                    // location is set with the first fix, and flag is non-zero here, so it is not
                    // null.
                    intent.putExtra("locationLatPoint", location.getLatitude());
                    intent.putExtra("locationLngPoint", location.getLongitude());
                    intent.putExtra("locationAddress", etStartingpoint.getText());
                    (getParent() != null ? getParent() : this).startActivityForResult(intent, REQUESTCODE_STARTPOINTMAP);
                }

                break; 	
            case R.id.etStartingpoint:
                if (flag == 0) {
                    ToastUtil.showToast(_this, R.string.toast_locating, 1000);
                }
                else {
                    intent.setClass(this, IntercitycarAddressSelectActivity.class);
                    // The id is sent as text; a null startCityId becomes "null".
                    intent.putExtra("startCityId", startCityId+"");
                    intent.putExtra("cityName", cityName);
                    intent.putExtra("startCityList", (Serializable) startCityList);
                    (getParent() != null ? getParent() : this).startActivityForResult(intent, REQUESTCODE_STARTPOINT);
                }

                break;
            case R.id.etEndingpoint:
                // The popup shows only when end cities are already loaded.
                showCityInfoDialog();

                break;
            case R.id.tvChargeInstructions:
                intent.setClass(this, ChargingInstructionsActivity.class);
                startActivity(intent);

                break;	
            case R.id.btnSub:
                // Lower bound is 1. Example: at 2 a tap gives 1, and at 1 the tap does nothing.
                if (currentPeopleNumber != 1) {
                    currentPeopleNumber --;
                    etPeopleNumber.setText(currentPeopleNumber+"");
                }

                break;
            case R.id.btnAdd:
                // Upper bound is maxCustomer. Example: with maxCustomer 7, a tap at 6 gives 7 and
                // a tap at 7 shows the toast. While maxCustomer is 0 every tap shows the toast.
                // Each setText fires the watcher, which rebuilds the cards.
                if (currentPeopleNumber < maxCustomer) {
                    currentPeopleNumber ++;
                    etPeopleNumber.setText(currentPeopleNumber+"");
                }
                else {
                    ToastUtil.showToast(_this, R.string.toast_intercityCar_maxCustomer, 1000);
                }

                break;		
        }
    }

    /** Opened on its own (no parent): the pickers' results come back here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests were started through getParent() when there is one, else by the screen itself, so
     * results use the request codes above.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Public so that a hosting parent can forward results. Cancelled results leave all fields
        // untouched.
        switch (requestCode) {
            case REQUESTCODE_SELECTTIME:
                if (resultCode == RESULT_OK) {
                    //获取选择的出发时间，检查输入完整性时用到
                    orderTime = data.getStringExtra("orderTime");
                    orderTimeFormat = data.getStringExtra("orderDataTime");
                    System.out.println("当前选择出发时间："+orderTimeFormat);

                    allowTime = data.getStringExtra("orderTimePoorType");
                    allowId = data.getStringExtra("orderTimePoorId");

                    etStartingtime.setText(orderTime);	
                }

                break;		
            case REQUESTCODE_STARTPOINT:
                if (resultCode == RESULT_OK) {
                    // Missing extras give 0.0 for both coordinates.
                    Double moveLatPoint = data.getDoubleExtra("moveLatPoint", 0);
                    Double moveLngPoint = data.getDoubleExtra("moveLngPoint", 0);
                    moveLatLonPoint = new LatLonPoint(moveLatPoint, moveLngPoint);
                    moveAddress = data.getStringExtra("moveAddress");

                    cityName = data.getStringExtra("startCityName");
                    // The address picker returns the city id directly. startCityIdUniform reloads
                    // end cities only if it differs from beforeCityId.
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

                    // The map returns a city name, not an id. cityName is assigned first because
                    // getCityIDFromCityName reads this field and then goes through
                    // startCityIdUniform.
                    cityCode = data.getStringExtra("cityCode");
                    cityName = data.getStringExtra("cityName");
                    getCityIDFromCityName(1, startCityList);

                    etStartingpoint.setText(moveAddress);
                }

                break;			
        }
    }

    /**
     * 定位相关回调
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

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 marks a successful fix. Null or failed fixes are ignored, so the start-up
        // progress stays up until a good fix arrives.
        if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
            // Only the first fix starts the chain. Later fixes are ignored, and location keeps the
            // first one.
            if (flag == 0) {
                flag ++;
                location = amapLocation;

                handler.sendEmptyMessage(LOCATION_SUCCESS);	
            }
        }
    }	

    /**
     * 销毁定位
     */ 
    private void stopLocation(){
        if (mLocationManagerProxy != null) {
            // Updates are removed before the proxy is destroyed, so no callback reaches this
            // listener afterwards.
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destory();
        }
        mLocationManagerProxy = null;
    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // Looks for an address within 200 metres, with the point in AMap coordinates ("autonavi").
        // The result arrives asynchronously in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // rCode 0 is success. Each failure branch closes the start-up progress, since the chain
        // stops here.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String township = result.getRegeocodeAddress().getTownship();
                String address = result.getRegeocodeAddress().getFormatAddress();
                // Keeps only the part after the township. Example: township "AB" in "XYABRoad 5"
                // leaves "Road 5". If the township is not found, the address is kept whole.
                if (address.indexOf(township) != -1) {
                    address = address.substring(address.indexOf(township) + township.length(),address.length());
                }
                // The field shows the address with "附近" appended, while moveAddress, which is sent
                // with the order, keeps it without.
                etStartingpoint.setText(address + "附近");

                moveAddress = address;
                // cityName is matched later against the start-city names.
                cityCode = result.getRegeocodeAddress().getCityCode();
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
            ToastUtil.showToast(_this, R.string.error_key, 1000);
        }		
    }

    /**
     * 显示目标城市city的下拉
     */
    private void showCityInfoDialog() {
        // The request is asynchronous, so on this tap the list is still empty and no popup
        // appears. A later tap shows it.
        if (endCityList == null || endCityList.size() <= 0) {
            getEndingPointCity();
        }
        if (endCityList != null && endCityList.size() > 0) {
            ListView lv = new ListView(this);
            lv.setBackgroundResource(R.drawable.icon_spinner_listview_background);	//设置城市选择下拉框背景
            lv.setVerticalScrollBarEnabled(false);	//设置不显示滑动条
            lv.setDividerHeight(0);  //设置分割线高度 
            lv.setDivider(null);   //去掉分割线
            lv.setOnItemClickListener(this);
            cityAdapter = new NormalSpinnerAdapter(this);
            // The adapter gets endCityList itself, so a position in onItemClick indexes that list.
            cityAdapter.refreshData(endCityList);
            lv.setAdapter(cityAdapter);

            // Example: an end field 304 px wide and a screen 1920 px high give a popup 300 px wide
            // and 960 px high.
            cityPopupWindow = new PopupWindow(lv, etEndingpoint.getWidth()-4, MainTabActivity.screenHeight/2);  //设置城市选择下拉框宽度随城市名称栏变化，高度为屏幕高度的二分之一
            cityPopupWindow.setOutsideTouchable(true); 
            // An empty background, together with outside touch and focus, lets a tap outside or
            // the back key close the popup.
            cityPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            cityPopupWindow.setFocusable(true);
            // Drops the list 50 px right and 15 px below the end-point row.
            cityPopupWindow.showAsDropDown(rvEndingpoint, 50, 15);	
        }
    }

    /*
     * 城市Listener（城市选择下拉框选择）
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CityModel cityModel = endCityList.get(position);	
        // Status 1 means the city is not open. The popup closes either way, and the end field
        // keeps its old value.
        if (cityModel.getStatus() == 1) {
            ToastUtil.showToast(_this, R.string.toast_intercityCar_cityNotOpen, 1000);
        }
        else {
            etEndingpoint.setText(cityModel.getName());
            endCityId = Integer.valueOf(cityModel.getId());

            // A new end city makes the old businesses and selection invalid. lvBusiness is null
            // until showBusiness has run once.
            businessList.clear();
            if (lvBusiness != null) {
                llScoller.removeAllViews();
                lvBusiness.removeHeaderView(hScollerView);
                selectBusiness.clear();
                selectBusinessName.clear();
            }

            // The end text now names the chosen city, so SELECT_ENDINGCITY goes on to fetch its
            // businesses when that city has status 0.
            handler.sendEmptyMessage(SELECT_ENDINGCITY);
        }				
        cityPopupWindow.dismiss();
    }

    /**
     * 显示业务类型
     */
    private void showBusiness() {
        // Every call inflates a new header row. The radio and passenger-count listeners remove the
        // previous header before they call this.
        lvBusiness = (ListView) findViewById(R.id.lvBusiness);

        //显示业务类型
        hScollerView = LayoutInflater.from(this).inflate(R.layout.layout_hscrollview_businesstype, null); 
        llScoller = (LinearLayout) hScollerView.findViewById(R.id.llHscrollView);
        for (int i = 0; i < businessList.size(); i ++) {
            int businessNumber = businessList.get(i).getMaxCustomer();
            // Read inside the loop with the same rule as onClick: empty counts as 1.
            int peopleNumber = etPeopleNumber.getText().length() == 0 ? 1 : Integer.valueOf(etPeopleNumber.getText().toString());
            int type = businessList.get(i).getBusinessType();

            // Chartered mode shows only businesses with type 0.
            if (businessType == 0) {
                //包车
                if (type == 0) { 					
                } else {
                    continue;
                }
            }	
            else {
                //人均
                if (type != 0) {
                    // Carpool shows only non-zero types whose capacity is at least the passenger
                    // count.
                    if (businessNumber >= peopleNumber) {
                        // maxCustomer is the largest capacity in businessList, so this holds
                        // whenever the capacity equals peopleNumber. Equal capacities are
                        // therefore skipped. Example: 4 passengers with capacities 4 and 7 show
                        // only the 7-seat card.
                        if (businessNumber == peopleNumber && peopleNumber < maxCustomer+1) {	
                            continue;
                        }
                    }
                    else {
                        continue;
                    }	
                }
                else {
                    continue;
                }		
            }

            View business_item = LayoutInflater.from(this).inflate(R.layout.layout_hscrollview_businesstype_item, null);
            final LinearLayout icon = (LinearLayout) business_item.findViewById(R.id.llBusinessType);
            final TextView tvBusinessName = (TextView) business_item.findViewById(R.id.tvBusinessName);
            final TextView tvReferencePrice = (TextView) business_item.findViewById(R.id.tvReferencePrice);
            final TextView tvBusinessId = (TextView) business_item.findViewById(R.id.tvBusinessId) ;

            tvBusinessName.setText(businessList.get(i).getBusinessName());	
            if (businessType == 0) {
                tvReferencePrice.setText(businessList.get(i).getReferencePrice()+"元");
            }
            else {
                tvReferencePrice.setText("人均"+businessList.get(i).getReferencePrice()+"元");
            }	
            tvBusinessId.setText(businessList.get(i).getBusinessId()+"");

            // The loop index is copied into a final variable so that the check listener reaches
            // the same business later.
            final int businessIndex = i;

            final CheckBox check = (CheckBox) business_item.findViewById(R.id.check);

            // Chartered cards start selected and are added to both lists here. The listener is
            // attached afterwards, so setChecked(true) does not add them a second time.
            if (businessType == 0) {
                check.setChecked(true); 
                icon.setBackgroundResource(R.drawable.check_business);
                Map<String,Integer> select = new HashMap<String, Integer>();
                select.put("businessId", businessList.get(businessIndex).getBusinessId());
                selectBusiness.add(select);
                Map<String,String> selectName = new HashMap<String, String>();

                // Chartered names carry the price without the per-person "人均" prefix.
                selectName.put("businessName", businessList.get(businessIndex).getBusinessName()+businessList.get(businessIndex).getReferencePrice()+"元");

                selectBusinessName.add(selectName);	
                for (int z = 0; z < selectBusiness.size(); z ++) {
                    System.out.println(selectBusiness.get(z).get("businessId"));
                    System.out.println("ending");
                }
            }

            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking appends one entry to each list, keeping them parallel. The name
                    // format matches the price text on the card for the current mode.
                    if (isChecked) {
                        icon.setBackgroundResource(R.drawable.check_business);
                        Map<String,Integer> select = new HashMap<String, Integer>();
                        select.put("businessId", businessList.get(businessIndex).getBusinessId());
                        selectBusiness.add(select);

                        Map<String,String> selectName = new HashMap<String, String>();
                        if (businessType == 0) {
                            selectName.put("businessName", businessList.get(businessIndex).getBusinessName()+businessList.get(businessIndex).getReferencePrice()+"元");
                        }
                        else {
                            selectName.put("businessName", businessList.get(businessIndex).getBusinessName() +"人均"+ businessList.get(businessIndex).getReferencePrice()+"元");
                        }
                        selectBusinessName.add(selectName);

                        for (int z = 0; z < selectBusiness.size(); z ++) {
                            System.out.println(selectBusiness.get(z).get("businessId"));
                            System.out.println("ending");
                        }
                    }else {
                        icon.setBackgroundResource(R.drawable.uncheck_business);	

                        // Removes every entry with this business id from both lists at the same
                        // index. j is stepped back so that the element shifted into slot j is
                        // checked too.
                        for (int j = 0; j < selectBusiness.size(); j ++) {
                            if (selectBusiness.get(j).get("businessId").intValue() == businessList.get(businessIndex).getBusinessId()) {
                                selectBusiness.remove(j);
                                selectBusinessName.remove(j);
                                j --;		
                            }
                        }

                        for (int z = 0; z < selectBusiness.size(); z ++) {
                            System.out.println(selectBusiness.get(z).get("businessId"));
                            System.out.println("ending");
                        }				
                    }  		
                }
            });		
            llScoller.addView(business_item);
        }

        // The adapter has no items, so the list shows only this header row of business cards.
        lvBusiness.addHeaderView(hScollerView);
        ArrayAdapter adapter = new ArrayAdapter<String>(this, 0);
        //绑定适配器
        lvBusiness.setAdapter(adapter);		
    }

    /**
     * 获取出发城市
     */
    private void getStartingPointCity() {
        try {
            ParameterValueObject paraObject = new ParameterValueObject();
            // The command string is the two numbers written together, 30001 then 3, giving
            // "300013"; processingResult routes the reply by it.
            StringEntity stringEntity = HttpUtil.setJsonParameterObject(30001, 3, paraObject);
            String command = "300013";
            // City lists come from the common base URL, and the reply is posted to the handler as
            // STARTINGCITY_SUCCESS.
            HttpUtil.postClient(context, MyApplication.COMMON_BASEURL, handler, STARTINGCITY_SUCCESS, command, stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }

    /**
     * 获取目标城市
     */
    private void getEndingPointCity() {
        try {
            ParameterValueObject paraObject = new ParameterValueObject();
            // The end cities depend on the start city, so its id goes along as redundancy1.
            paraObject.setRedundancy1(new Long(startCityId));
            StringEntity stringEntity = HttpUtil.setJsonParameterObject(30001, 4, paraObject);
            String command = "300014";
            HttpUtil.postClient(context, MyApplication.COMMON_BASEURL, handler, ENDINGCITY_SUCCESS, command, stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        } 		
    }

    /**
     * 获取城际业务类型
     */
    private void getBusiness() {
        try {
            ParameterValueObject paraObject = new ParameterValueObject();
            paraObject.setRedundancy1(new Long(startCityId));
            // Businesses depend on both cities: the start city as redundancy1 and the end city as
            // redundancy2.
            paraObject.setRedundancy2(endCityId);
            StringEntity stringEntity = HttpUtil.setJsonParameterObject(10003, 4, paraObject);
            String command = "100034";
            HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler, GET_BUSINESSTYPE_SUCCESS, command, stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        } 		
    }

    /**
     * 订单提交
     */
    private void submitOrder() {
        // The ORDERSUBMIT case in the handler closes this progress once the reply arrives.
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
            // The order's start uses moveLatLonPoint (located or picked), while the request's own
            // position below is the device position from the first fix.
            orderIntercityModel.setStartLongitude(moveLatLonPoint.getLongitude());
            orderIntercityModel.setStartLatitude(moveLatLonPoint.getLatitude());
            orderIntercityModel.setStartAddress(moveAddress);
            orderIntercityModel.setReferenceDate(orderTimeFormat);

            paraObject.setCustomerId(MyApplication.customerId);
            paraObject.setTokenKey(MyApplication.tokenKey);
            paraObject.setLongitude(locationLatLonPoint.getLongitude());
            paraObject.setLatitude(locationLatLonPoint.getLatitude());
            paraObject.setRedundancyObj1(orderIntercityModel);
            // The chosen business ids go along as a list of one-entry maps keyed by "businessId".
            paraObject.setRedundancyObj2(selectBusiness);

            StringEntity stringEntity = HttpUtil.setJsonParameterObject(10003, 5, paraObject);
            String command = "100035";
            HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler, ORDERSUBMIT, command, stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        } 	
    }

    /**
     * 获取时间指引
     */
    private void getTimeAllowance() {
        // The time slots are cached in MainTabActivity and shared. Once loaded, no request is
        // sent, and the chain goes straight on.
        if (MainTabActivity.timeAllowanceList != null && MainTabActivity.timeAllowanceList.size() > 0) {
            //直接使用
            handler.sendEmptyMessage(SHOW_TIMEALLOWANCE);
        }
        else {
            //向服务器访问
            try {
                ParameterValueObject paraObject = new ParameterValueObject();
                // 10005 followed by 12 gives the command "1000512".
                StringEntity stringEntity = HttpUtil.setJsonParameterObject(10005, 12, paraObject);
                String command = "1000512";
                HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler, GET_TIMEALLOWANCE_SUCCESS, command, stringEntity);
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }		
    }

    /**
     * 根据定位得到的cityName获取startCityId
     */
    private void getCityIDFromCityName(int cityIdStatu, List<CityModel> list) {
        // The first name that contains cityName wins. Example: cityName "X" with the names "AX"
        // then "X" picks "AX".
        for (int i = 0; i < list.size(); i ++) {
            String tempCityName = list.get(i).getName();
            if (tempCityName.indexOf(cityName) != -1) {
                startCityId = Integer.valueOf(list.get(i).getId());	
                // Status 0 is the start-up path: it records beforeCityId and continues the chain.
                // Status 1 is the map path, which reloads end cities only on a change.
                if (cityIdStatu == 0) {
                    beforeCityId = startCityId;
                    handler.sendEmptyMessage(GET_STARTINGCITYID_SUCCESS);
                }
                else {
                    startCityIdUniform();
                }
                return;
            }
        }
        // No city matches: the chain that needs the start city id stops, so its progress is closed.
        HttpUtil.dismissProgress();
    }	

    /**
     * 获取最大可乘坐的客户数
     */
    private void getMaxCustomFromBusiness(List<BusinessModel> list) {
        // Example: capacities 4, 7 and 3 give maxCustomer 7. An empty list gives 0.
        int max = 0;
        for (int i = 0; i < list.size(); i ++) {
            if (max < list.get(i).getMaxCustomer()) {
                max = list.get(i).getMaxCustomer();
            }
        }
        System.out.println("max的值为" + max);
        maxCustomer = max;
        handler.sendEmptyMessage(GET_MAXCUSTOMFROMBUSINESSTYPE_SUCCESS);		
    }

    /**
     * 获取提交数据
     */
    private void getSubmitData() {
        // The order time is taken from the field text here, replacing the picker's orderTime.
        orderTime = etStartingtime.getText().toString();
        startingPoint = etStartingpoint.getText().toString();
        endingPoint = etEndingpoint.getText().toString();
        // Same rule as in onClick: an empty passenger field counts as 1.
        customerTotal = etPeopleNumber.getText().length() == 0 ? 1 : Integer.valueOf(etPeopleNumber.getText().toString());
    }	

    /**
     * 检查输入完整性
     */
    private Boolean checkSubmitDataIntegrity() {
        // Checks run in order, and only the first missing item's toast shows. The passenger count
        // is not checked here.
        Boolean result = true;
        if (orderTime.equals("")) {
            ToastUtil.showToast(_this, R.string.toast_intercityCarOrderSubmit_orderTime, 1000);
            result = false;
        }
        else if (startingPoint.equals("")) {
            ToastUtil.showToast(_this, R.string.toast_intercityCarOrderSubmit_startingPoint, 1000);
            result = false;
        }
        else if (endingPoint.equals("")) {
            ToastUtil.showToast(_this, R.string.toast_intercityCarOrderSubmit_endingPoint, 1000);
            result = false;
        }
        else if (selectBusiness == null || selectBusiness.size() <= 0) {
            ToastUtil.showToast(_this, R.string.toast_intercityCarOrderSubmit_selectBusiness, 1000);
            result = false;
        }	
        return result;
    }

    /**
     * 出发城市变化时重置业务并重新获取目标城市
     */
    private void startCityIdUniform() {
        // The same id does nothing, so the end city and businesses are kept. startCityId must be
        // set before this call, since equals is called on it.
        if (!startCityId.equals(beforeCityId)) {
            businessList.clear();
            if (lvBusiness != null) {
                // Only selectBusiness is cleared on this path.
                llScoller.removeAllViews();
                lvBusiness.removeHeaderView(hScollerView);
                selectBusiness.clear();
            }

            // Recording the new id first means a second result with the same city does not reload
            // again.
            beforeCityId = startCityId;
            handler.sendEmptyMessage(GET_STARTINGCITYID_SUCCESS);
        }			
    }	

    /**
     * 处理返回结果
     */
    private void processingResult(Bundle bundle) {
        // HttpUtil.postClient fills the keys "command", "resultStatus" and "responseBody" that are
        // read here.
        String command = bundle.getString("command");
        String responseBody;
        ResultValueObject resultValueObject;
        int resultStatus = bundle.getInt("resultStatus");
        // -1 from HttpUtil means the request failed. No body is read in that case. Each failure
        // closes the progress, since the chain waiting on this reply stops.
        if (resultStatus == -1) {
            HttpUtil.dismissProgress();
            ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
        }
        else {
            responseBody = bundle.getString("responseBody");
            System.out.println("接口返回："+command+"  "+responseBody);
            Log.i(TAG, "接口返回："+command+"  "+responseBody);
            // An empty reply stops the chain, so the progress is closed.
            if (responseBody == null) {
                HttpUtil.dismissProgress();
                ToastUtil.showToast(_this, R.string.toast_no_result, 1000);
            }
            else {
                Gson gsonResult = new Gson();
                resultValueObject = gsonResult.fromJson(responseBody, ResultValueObject.class);
                // Result code "0" is an error reply: its message is shown and the chain stops. Any
                // other code is parsed by its command.
                if (resultValueObject.getResultCode().equals("0")) {
                    HttpUtil.dismissProgress();
                    ToastUtil.showToast(_this, resultValueObject.getResultMessage(), 1000);
                }
                else {
                    Gson gson = new Gson();
                    String json;
                    if (command.equals("300013")) {
                        // resultObj1 is turned back into JSON and parsed again with a TypeToken,
                        // which gives a typed list of CityModel.
                        json = gson.toJson(resultValueObject.getResultObj1());
                        //解析列表
                        startCityList = gson.fromJson(json, new TypeToken<List<CityModel>>() {}.getType());
                        // Status 0 marks this as the start-up lookup, which records beforeCityId.
                        getCityIDFromCityName(0, startCityList);
                    }
                    else if (command.equals("300014")) {
                        json = gson.toJson(resultValueObject.getResultObj1());
                        //解析列表
                        endCityList = gson.fromJson(json, new TypeToken<List<CityModel>>() {}.getType());
                        // SELECT_ENDINGCITY checks the end field against the new list.
                        handler.sendEmptyMessage(SELECT_ENDINGCITY);
                    }
                    else if (command.equals("100034")) {
                        json = gson.toJson(resultValueObject.getResultObj1());
                        //解析列表
                        businessList = gson.fromJson(json, new TypeToken<List<BusinessModel>>() {}.getType());
                        getMaxCustomFromBusiness(businessList);
                    }
                    else if (command.equals("100035")) {
                        // redundancy1 carries the new order's id, which is used to open its
                        // details.
                        orderId = resultValueObject.getRedundancy1().intValue();
                        handler.sendEmptyMessage(ORDERSUBMIT_SUCCESS);
                    }
                    else if (command.equals("1000512")) {
                        json = gson.toJson(resultValueObject.getResultObj1());
                        //解析列表
                        MainTabActivity.timeAllowanceList = gson.fromJson(json, new TypeToken<List<TimeAllowanceModel>>() {}.getType());
                        handler.sendEmptyMessage(SHOW_TIMEALLOWANCE);
                    }
                }
            }					
        }	
    }

    /**
     * 参数清零
     */
    private void clearData() {
        etStartingtime.setText("");
        etEndingpoint.setText("");
        // Setting "1" fires the passenger watcher, which rebuilds the cards when they are shown.
        etPeopleNumber.setText("1");
        // Checking carpool fires the radio listener, which switches the mode when businesses are
        // loaded.
        rbCarpool.setChecked(true);
        businessList.clear();
        if (lvBusiness != null) {
            llScoller.removeAllViews();
            lvBusiness.removeHeaderView(hScollerView);
            selectBusiness.clear();
        }
    }


    /**
     * 人数输入框监听  
     */
    private class etPeopleNumberTextChangedListener implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {	
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {	
            // The carpool filter depends on the passenger count, so every non-empty change
            // rebuilds the business list, once it is shown, and drops the current selection.
            if (lvBusiness != null && s.toString() != null && !s.toString().equals("")) {
                lvBusiness.removeHeaderView(hScollerView);
                selectBusiness.clear();
                selectBusinessName.clear();

                showBusiness();			
            }	
        }

        @Override
        public void afterTextChanged(Editable s) {		
        }		
    }
}
