/*
 * Runs the intercity booking tab: the user picks a departure date, a departure city and a
 * destination city, and sees the bookable schemes for that pair under a rotating advert banner.
 * Network replies and location events all pass through one Handler. HttpUtil.postClient is given a
 * GET_* code for the reply, processingResult parses it by its command string, and then posts the
 * matching SHOW_* code to update the views. One second after creation a location request starts;
 * the first usable fix stores the city and district names, stops locating, and then either fetches
 * the departure list or fills the departure field from it. Pickers are launched through the parent
 * activity, and their results come back through handleActivityResult, which requests schemes once
 * both city fields hold text.
 */
package com.jallarex.callbus_ryujo.control.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.addressselect.ADInfoDetailActivity;
import com.jallarex.callbus_ryujo.control.activity.addressselect.CityChoiceActivity;
import com.jallarex.callbus_ryujo.control.activity.addressselect.DataSelectActivity;
import com.jallarex.callbus_ryujo.control.adapter.LongDistanceSchemeAdapter;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.customcycleviewpager.CycleViewPager;
import com.jallarex.callbus_ryujo.model.ADInfoModel;
import com.jallarex.callbus_ryujo.model.CityModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.model.SchemeModel;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.Pinyin4j;
import com.jallarex.callbus_ryujo.utils.ToastUtil;
import com.jallarex.callbus_ryujo.utils.Tools;
import com.jallarex.callbus_ryujo.utils.ViewFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 跨城约车页面
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale", "UseValueOf" })
public class MainTabLongdistanceCarActivity extends Activity implements View.OnClickListener {

	// Tag for the request and reply log written in processingResult.
	private static final String TAG = "RequstClient";
	//提示Handler
	private static final int GET_STARTINGCITY = 0;//获取出发城市
	// Message codes for the handler. Each GET_*_SUCCESS code goes to HttpUtil.postClient as the
	// reply code, and processingResult posts the matching SHOW_* code after parsing.
	private static final int GET_STARTINGCITY_SUCCESS = 1;
	private static final int SHOW_STARTINGCITY = 2;
	private static final int GET_ENDCITY_SUCCESS = 3;
	private static final int SHOW_ENDCITY = 4;
	private static final int GET_BYCARSCHEME_SUCCESS = 5;//获取跨城约车方案成功
	private static final int SHOW_BYCARSCHEME = 6;
	private static final int GET_ADINFO_SUCCESS = 7;//获取广告信息成功
	private static final int SHOW_ADINFO = 8;
	private static final int GEO_LOCATION_SUCCESS = 9;//定位成功
	private static final int GEO_LOCATION = 10;
	
	
	/** RequestCode出发地返回RequestCode */
	public static final int REQUESTCODE_STARTCITY = 100008;
	/** RequestCode目的地返回RequestCode */
	public static final int REQUESTCODE_ENDCITY = 100009;
	/** RequestCode出发时间返回RequestCode */
	public static final int REQUESTCODE_STARTTIME = 100007;

	//上下文
	private Context context;
	private Activity _this;
	
	// Placeholder only; onCreate replaces it with the dispatching Handler before any request or
	// delayed message can use it.
	private Handler handler = new Handler();;
	
	private EditText etStartingtime;//出发时间
	private EditText etStartingpoint;//出发地
	private EditText etEndingpoint;//目的地
	private ImageView ivChangeCity;//切换城市
	private ListView lvScheme;//跨城约车方案列表
	
	
	//记录出发地点击按钮
	private int flag=-1;
	
	// An empty or null departure list is what triggers a city fetch; a 300013 reply replaces the
	// whole list with a freshly parsed one.
	private List<CityModel> startCityList = new ArrayList<CityModel>();
	private List<CityModel> endCityList = new ArrayList<CityModel>();
	private List<SchemeModel> schemeList = new ArrayList<SchemeModel>();
	
	private LongDistanceSchemeAdapter adapter;
	
	// Both begin as empty CityModel objects. Picker results or location matching replace them, and
	// the change-city button swaps them.
	private CityModel startCityModel = new CityModel();
	private CityModel endCityModel = new CityModel();
	
	/** 年 */
	private int mYear;
	/** 月 */
	private int mMonth;
	/** 日 */
	private int mDay;
	
	
	//广告图片
	private CycleViewPager cycleViewPager;
	// Filled by initializeImage with the last advert, every advert in order, then the first
	// advert, so the pager can wrap around.
	private List<ImageView> views = new ArrayList<ImageView>();
	private ImageView ivADInfo;
	
	
	//高德定位
	private LocationManagerProxy aMapManager;//地图
	// Set on the first usable fix so that later callbacks do not post GEO_LOCATION_SUCCESS again;
	// a failed fix clears it.
	private boolean isLocationSuccess=false;//是否定位成功
	// Filled only from a successful fix. While geoCityName stays empty, GEO_LOCATION_SUCCESS skips
	// the city lookup.
	String geoCityName="";//定位的城市名（用户所在的城市，如果是北京的也会定位到北京）
	String geoDistrictName="";//城市区名
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab_longdistancecar);
		context = this;
		_this=this;
		// The contains check stops the same instance from being added to the shared CacheActivity
		// list twice.
		if(!CacheActivity.activityList.contains(this)){        	
        	CacheActivity.addActivity(this);
        }
		// A flag of -1 means no city field has been tapped yet. A city list that arrives through
		// the location flow then fills the departure field without opening the picker.
		flag=-1;
		//初始化图片加载器
		configImageLoader();
		//初始化广告图片
		initializeImage(); 
		initView();
		
		// Points at the list WelcomeActivity loaded instead of copying it. If that list is null or
		// empty, the location flow fetches its own.
		startCityList=WelcomeActivity.sStartCityList;
		
		// Created on the main thread, so requests, parsing and view updates all run there in
		// message order.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Intent intent=null;
				switch (msg.what) {
				case GET_STARTINGCITY:
					//获取出发地城市
					getStartingPointCity();
					break;
				case GET_STARTINGCITY_SUCCESS:
					processingResult(msg.getData());
					break;
				case SHOW_STARTINGCITY:
					//根据定位的城市名称，在出发城市列表中查找对应城市
					Log.i("GEOLOCATION", "SHOW_STARTINGCITY_startCityList:" + (startCityList == null ? 0 : startCityList.size())+"geoCityName："+geoCityName);
					// Only the departure list is searched for the located city; an empty list
					// leaves the departure field as it is.
					if (startCityList != null && startCityList.size() > 0) {
						// 选择的城市集合
						getCityIDFromCityName(geoCityName, startCityList);
					}
					// 获取广告信息
					if (WelcomeActivity.adImageInfos == null || WelcomeActivity.adImageInfos.size() == 0) {
						// Adverts are fetched here only when none were loaded earlier; the reply
						// comes back as GET_ADINFO_SUCCESS and rebuilds the banner.
						getADInfo();
					}
					
					// When the list was fetched because a city field was tapped (flag 0 or 1), the
					// picker opens now, unless CityChoiceActivity is already in front. Both
					// branches pass the departure list.
					if(flag!=-1){
						boolean cityChoiceActivityIsForeground = Tools.isForeground(context, "CityChoiceActivity");
						// 判断界面是否显示
						if (!cityChoiceActivityIsForeground) {
							//跳转到城市选择界面
							intent = new Intent();
							intent.setClass(context, CityChoiceActivity.class);
							intent.putExtra("flag", flag);
							intent.putExtra("cityList", (Serializable) startCityList);
							//出发地
							if(flag==0){
								// Started from the parent so that the result lands there. Flag 0
								// maps to REQUESTCODE_STARTCITY; any other value maps to
								// REQUESTCODE_ENDCITY.
								MainTabLongdistanceCarActivity.this.getParent().startActivityForResult(intent,REQUESTCODE_STARTCITY);
							}else{
								//目的地
								MainTabLongdistanceCarActivity.this.getParent().startActivityForResult(intent,REQUESTCODE_ENDCITY);
							}
						}
					}
					break;
				case GET_ENDCITY_SUCCESS:
					processingResult(msg.getData());
					break;
				case SHOW_ENDCITY:
					break;
				case GET_BYCARSCHEME_SUCCESS:
					processingResult(msg.getData());
					break;
				case SHOW_BYCARSCHEME:
					// With no schemes, the route is reported as not open and the list is cleared.
					if (schemeList == null ||schemeList.size()<= 0) {
						ToastUtil.showToast(_this, getResources().getString(R.string.toast_intercityCar_cityNotOpen), 2000);
						lvScheme.setAdapter(null);
					}else{
						// A new adapter is built for each reply and is given the chosen cities and
						// the date text.
						adapter=new LongDistanceSchemeAdapter(context, schemeList);
						adapter.updateListView(schemeList,startCityModel,endCityModel,etStartingtime.getText().toString());
						lvScheme.setAdapter(adapter);
					}
					break;
				case GET_ADINFO_SUCCESS:
					processingResult(msg.getData());
					break;
				case SHOW_ADINFO:
					initializeImage();
					break;
				case GEO_LOCATION:
					//开始定位
					startGeoMapLocation();
					break;
				// Location is stopped first. If there is no departure list yet, it is fetched and
				// SHOW_STARTINGCITY matches the located city later; otherwise the match runs
				// straight away.
				case GEO_LOCATION_SUCCESS:
					//停止定位 
					stopGeoMapLocation();
					// 获取开城城市
					if (startCityList == null || startCityList.size() <= 0) {
						Log.i("GEOLOCATION", "IF_startCityList:" + (startCityList == null ? 0 : startCityList.size())+"geoCityName："+geoCityName);
						getStartingPointCity();
					}else{
						Log.i("GEOLOCATION", "ELSE_startCityList:" + startCityList.size()+"geoCityName："+geoCityName);
						//修改首页城市
						if(!geoCityName.equals(""))
							getCityIDFromCityName(geoCityName, startCityList);
					}
					break;
				default:
					break;
				}
			};
		};
		// Starts the location flow one second after creation; the handler must already be assigned
		// above.
		handler.sendEmptyMessageDelayed(GEO_LOCATION, 1000);
	}
	
	/**
	 * 初始化页面的控件
	 */
	private void initView(){
		//出发时间
		etStartingtime= (EditText) findViewById(R.id.etStartingtime);
		etStartingpoint = (EditText) findViewById(R.id.etStartingpoint);
		etEndingpoint = (EditText) findViewById(R.id.etEndingpoint);
		ivChangeCity=(ImageView) findViewById(R.id.ivChangeCity);
		ivChangeCity.setOnClickListener(this);
		//跨城约车方案列表
		lvScheme= (ListView) findViewById(R.id.lvScheme);
		lvScheme.setDivider(null);
		// 添加选择出发时间监听
		etStartingtime.setOnClickListener(this);
		// 添加出发地监听
		etStartingpoint.setOnClickListener(this);
		// 添加目的地监听
		etEndingpoint.setOnClickListener(this);
		
		//设置默认时间
		final Calendar c = Calendar.getInstance();
		// setDateTime reads Calendar again and overwrites these values before formatting.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// 为出发时间控件设置默认时间
		setDateTime();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// While MyApplication reports no network, every tap only shows a toast.
		if (!MyApplication.networkIsAvailable) {
			ToastUtil.showToast(_this, R.string.common_networkUnavailable, 2000);
		} else {
			switch (v.getId()) {
			//出发时间
			case R.id.etStartingtime:
				intent.setClass(context, DataSelectActivity.class);			
				MainTabLongdistanceCarActivity.this.getParent().startActivityForResult(intent,REQUESTCODE_STARTTIME);
				break;
			//出发地
			case R.id.etStartingpoint:
				// Records which field was tapped. If the list still has to be fetched,
				// SHOW_STARTINGCITY uses this value to decide which picker to open.
				flag=0;
				if(startCityList != null && startCityList.size() > 0){
					intent.setClass(context, CityChoiceActivity.class);
					intent.putExtra("flag", flag);
					intent.putExtra("cityList", (Serializable) startCityList);
					MainTabLongdistanceCarActivity.this.getParent().startActivityForResult(intent,REQUESTCODE_STARTCITY);
				}else{
					// The progress dialog is dismissed in processingResult or at one of
					// getStartingPointCity's early exits.
					HttpUtil.showProgress(context, getResources().getString(R.string.common_loading));
					//获取出发城市列表
					getStartingPointCity();
				}
				break;
			//目的地
			case R.id.etEndingpoint:
				flag=1;
				if(startCityList != null && startCityList.size() > 0){
					intent.setClass(context, CityChoiceActivity.class);
					intent.putExtra("flag", flag);
					intent.putExtra("cityList", (Serializable) startCityList);
					MainTabLongdistanceCarActivity.this.getParent().startActivityForResult(intent,REQUESTCODE_ENDCITY);
				}else{
					HttpUtil.showProgress(context, getResources().getString(R.string.common_loading));
					getStartingPointCity();
				}
				break;
			// Swapping needs both fields filled; if either is empty the tap does nothing.
			case R.id.ivChangeCity:
				//首先需判断出发地和目的地都已经填写时
				if(etStartingpoint.getText().toString().equals("")||etEndingpoint.getText().toString().equals(""))
				{//如果出发地和目的地其中一个没有填写则不允许交换
				}else{//如果出发地和目的地都填写了，则交换。
					// The models and the field texts are swapped together, so the request built by
					// getByCarScheme matches what is shown.
					CityModel temp=startCityModel;
					startCityModel=endCityModel;
					endCityModel=temp;
					etStartingpoint.setText(startCityModel.getName());
					etEndingpoint.setText(endCityModel.getName());
					//交换完重新请求方案
					getByCarScheme();
				}
				
				break;
			}
		}
	}
	
	/**
	 * 设置默认时间
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDisplay();
	}
	
	/**
	 * 更新出发时间
	 */
	private void updateDisplay() {
		// Builds yyyy-MM-dd with zero padding. Calendar months count from 0, so mMonth=2 with
		// mDay=7 gives the tail -03-07, and mMonth=10 with mDay=15 gives -11-15.
		etStartingtime.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) + "-" : (mMonth + 1) + "-")
				.append((mDay < 10) ? "0" + mDay : mDay));

	}
	
	/**
	 * 请求广告页面
	 */
	private void getADInfo() {
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			// The command string is the two numbers joined, so 10005 and 15 give 1000515;
			// processingResult matches replies on that same string.
			StringEntity stringEntity=HttpUtil.setJsonParameterObject(10005,15,paraObject);
			String command="1000515";
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler,GET_ADINFO_SUCCESS, command, stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求出发地城市
	 */
	private void getStartingPointCity() {
		// Each path that sends no request dismisses the progress dialog, because callers such as
		// onClick may have shown one.
		if(!MyApplication.networkIsAvailable){
			HttpUtil.dismissProgress();
			ToastUtil.showToast(_this, R.string.common_networkUnavailable, 2000);
		}else{
			// City requests wait for the app configuration. If it has not loaded, or the web view
			// list is empty, this call starts the configuration fetch and returns without
			// requesting cities.
			if(!MyApplication.getConfigureParametersIsSuccess||(MyApplication.webviewList==null||MyApplication.webviewList.size()<=0)){
				HttpUtil.dismissProgress();
				HttpUtil.getConfigureParameters(context);
				return;
			}
			
			if(startCityList == null || startCityList.size() <= 0){
				try {
					ParameterValueObject paraObject = new ParameterValueObject();
					paraObject.setRedundancy1(1L);// 用车类型 1跨城
					StringEntity stringEntity = HttpUtil.setJsonParameterObject(30001, 3, paraObject);
					String command = "300013";
					// The reply is parsed under command 300013, which also assigns the pinyin sort
					// letters.
					HttpUtil.postClient(context, MyApplication.COMMON_BASEURL, handler, GET_STARTINGCITY_SUCCESS, command, stringEntity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				HttpUtil.dismissProgress();
			}
		}
	}

	/**
	 * 请求目的地城市
	 */
	private void getEndingPointCity() {
		// Asks for the destination list only when none is held. The reply goes through
		// GET_ENDCITY_SUCCESS, and SHOW_ENDCITY does nothing further.
		if(endCityList == null || endCityList.size() <= 0){
			try {
				ParameterValueObject paraObject = new ParameterValueObject();
				paraObject.setRedundancy1(1L);// 用车类型 1跨城
				StringEntity stringEntity = HttpUtil.setJsonParameterObject(30001, 4, paraObject);
				String command = "300014";
				HttpUtil.postClient(context, MyApplication.COMMON_BASEURL, handler, GET_ENDCITY_SUCCESS, command, stringEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 请求跨城约车方案
	 */
	private void getByCarScheme(){
		if(!MyApplication.networkIsAvailable){
			ToastUtil.showToast(_this, R.string.common_networkUnavailable, 2000);
		}else{
			HttpUtil.showProgress(context, getResources().getString(R.string.common_loading));
			// The old list is cleared before the request, so stale schemes are not shown while the
			// new ones load.
			lvScheme.setAdapter(null);
			String time=etStartingtime.getText().toString();
			try {
				ParameterValueObject paraObject = new ParameterValueObject();
				// The departure id goes into redundancy1 as a Long and the destination id into
				// redundancy2 as an Integer. The date text from the field goes into
				// redundancyStr1.
				paraObject.setRedundancy1(new Long(startCityModel.getId()));//出发地cityId
				paraObject.setRedundancy2(Integer.valueOf(endCityModel.getId()));//目的地cityId
				paraObject.setRedundancyStr1(time);//用车时间 yyyy-MM-dd
				StringEntity stringEntity = HttpUtil.setJsonParameterObject(10005, 14, paraObject);
				String command = "1000514";
				HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler, GET_BYCARSCHEME_SUCCESS, command, stringEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 处理请求返回结果
	 * @param bundle
	 */
	private void processingResult(Bundle bundle) {
		// Reads the keys command, resultStatus and responseBody. The dialog is dismissed before
		// any branch, so every reply ends the loading state.
		String command = bundle.getString("command");
		int statu = bundle.getInt("resultStatus");
		HttpUtil.dismissProgress();
		// A resultStatus of -1 marks a failed connection.
		if (statu == -1) {
			ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
		} else {
			String responseBody = bundle.getString("responseBody");
			Log.i(TAG, "接口返回：" + command + "  " + responseBody);
			// A null body or an empty JSON object is ignored without any message.
			if (responseBody != null && !responseBody.equals("{}")) {
				Gson gsonResult = new Gson();
				ResultValueObject resultValueObject = gsonResult.fromJson(responseBody, ResultValueObject.class);
				// A resultCode of "0" is treated as a failure: the server message is shown, or a
				// generic error if there is none. Any other code parses resultObj1 by command.
				if (resultValueObject.getResultCode().equals("0")) {
					if (resultValueObject.getResultMessage() != null) {
						ToastUtil.showToast(_this, resultValueObject.getResultMessage(), 1000);
					} else {
						ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
					}
				} else {
					Gson gson = new Gson();
					String json = "";
					//解析出发地城市
					if (command.equals("300013")) {
						//获取请求结果
						json = gson.toJson(resultValueObject.getResultObj1());
						startCityList = gson.fromJson(json, new TypeToken<List<CityModel>>() {}.getType());
						//首字母排序
						if (startCityList != null && startCityList.size() > 0) {
							// For each city, the sort letter is the upper-case first letter of its
							// pinyin. Names that start with a digit, or whose first letter is not
							// A-Z, get #.
							for (int i = 0; i < startCityList.size(); i++) {
								//获取城市名的拼音
								String pinyin = Pinyin4j.getPinyin(startCityList.get(i).getName())[0];
								//获取城市全拼
								String fullPinyin = pinyin.toUpperCase();
								//获取城市简拼
								String shortPinyin = Pinyin4j.getFirstSpell(startCityList.get(i).getName()).toUpperCase();
								// For names starting with 长, the first five letters of the full
								// spelling become CHANG and the first letter of the short spelling
								// becomes C; for example, a short spelling ZC becomes CC.
								String sta_name = startCityList.get(i).getName().substring(0, 1);
								//如果是长春，则拼音为chang，不是zhang
								if (sta_name.equals("长")) {
									pinyin = "CHANG";
									fullPinyin = pinyin + fullPinyin.substring(5, fullPinyin.length());
									shortPinyin = "C" + shortPinyin.substring(1, shortPinyin.length());
								}
								if (Tools.isNumeric(sta_name.substring(0, 1))) {
									pinyin = "#";
								}
								String sortString = pinyin.substring(0, 1).toUpperCase();
								// 正则表达式，判断首字母是否是英文字母
								if (sortString.matches("[A-Z]")) {
									startCityList.get(i).setSortLetters(sortString);
								} else {
									startCityList.get(i).setSortLetters("#");
								}
								startCityList.get(i).setFullPinyin(fullPinyin);
								startCityList.get(i).setShortPinyin(shortPinyin);
							}
						}
						
						// Lets the handler match the located city and open any pending picker.
						handler.sendEmptyMessage(SHOW_STARTINGCITY);
					} else if (command.equals("300014")) {
						json = gson.toJson(resultValueObject.getResultObj1());
						endCityList = gson.fromJson(json, new TypeToken<List<CityModel>>() {}.getType());
						//首字母排序
						if (endCityList != null && endCityList.size() > 0) {
							for (int i = 0; i < endCityList.size(); i++) {
								// Destination cities get only sort letters, with no full or short
								// spellings.
								String pinyin = Pinyin4j.getPinyin(endCityList.get(i).getName())[0];
								String sta_name = endCityList.get(i).getName().substring(0, 1);
								if (sta_name.equals("长")) {
									// This is lower case here; the sort letter below upper-cases it to "C".
									pinyin = "chang";
								}
								if (Tools.isNumeric(sta_name.substring(0, 1))) {
									pinyin = "#";
								}
								String sortString = pinyin.substring(0, 1).toUpperCase();
								// 正则表达式，判断首字母是否是英文字母
								if (sortString.matches("[A-Z]")) {
									endCityList.get(i).setSortLetters(sortString);
								} else {
									endCityList.get(i).setSortLetters("#");
								}
							}
						}
						handler.sendEmptyMessage(SHOW_ENDCITY);
					} else if (command.equals("1000514")) {
						if(resultValueObject.getResultObj1()!=null){
							json = gson.toJson(resultValueObject.getResultObj1());
							// A non-null list is shown through SHOW_BYCARSCHEME.
							schemeList = gson.fromJson(json, new TypeToken<List<SchemeModel>>() {}.getType());
							handler.sendEmptyMessage(SHOW_BYCARSCHEME);
						}else{
							//出发地、目的地有一个没有开城时，方案返回NULL值，提示未开城
							ToastUtil.showToast(_this, getResources().getString(R.string.toast_intercityCar_cityNotOpen), 2000);
						}
						
					} else if (command.equals("1000515")) {
						if(resultValueObject.getResultObj1()!=null){
							json = gson.toJson(resultValueObject.getResultObj1());
							// Replaces the shared WelcomeActivity.adImageInfos, so the banner and
							// its click listener both read the new list.
							WelcomeActivity.adImageInfos = gson.fromJson(json, new TypeToken<List<ADInfoModel>>() {}.getType());
							handler.sendEmptyMessage(SHOW_ADINFO);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 处理页面返回事件
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data){
		// Receives results passed on from the parent, since each picker was started with
		// getParent().startActivityForResult. Each case acts only on RESULT_OK, so a cancelled
		// picker leaves the fields unchanged.
		switch (requestCode) {
		case REQUESTCODE_STARTTIME:
			if(resultCode==Activity.RESULT_OK){
				// The returned date text is kept as it is and sent unchanged with the next scheme
				// request.
				String startTime=data.getStringExtra("startTime");
				etStartingtime.setText(startTime);
				//当出发地和目的地都填写的时候，才去请求方案列表
				if(etStartingpoint.getText().toString().equals("")||etEndingpoint.getText().toString().equals("")){
					
				}else{
					getByCarScheme();
				}
			}
			break;
		case REQUESTCODE_STARTCITY:
			if(resultCode==Activity.RESULT_OK){
				// The whole CityModel comes back as a Serializable extra under selectCity; its id
				// is what getByCarScheme sends.
				startCityModel = (CityModel)data.getSerializableExtra("selectCity");
				etStartingpoint.setText(startCityModel.getName());
				//当出发地和目的地都填写的时候，才去请求方案列表
				if(etStartingpoint.getText().toString().equals("")||etEndingpoint.getText().toString().equals("")){
					
				}else{
					getByCarScheme();
				}
			}
			break;
		case REQUESTCODE_ENDCITY:
			if(resultCode==Activity.RESULT_OK){
				// Same flow as the departure case, but it fills the destination model and field.
				endCityModel = (CityModel)data.getSerializableExtra("selectCity");
				etEndingpoint.setText(endCityModel.getName());
				//当出发地和目的地都填写的时候，才去请求方案列表
				if(etStartingpoint.getText().toString().equals("")||etEndingpoint.getText().toString().equals("")){
					
				}else{
					getByCarScheme();
				}
			}
			break;
		}
	}
	
	/**
	 * 初始化广告图片
	 */
	private void initializeImage(){
		// Looked up again on every call, including each SHOW_ADINFO.
		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		ivADInfo=(ImageView) findViewById(R.id.ivADInfo);
		if(WelcomeActivity.adImageInfos!=null&&WelcomeActivity.adImageInfos.size()!=0){
			ivADInfo.setVisibility(View.GONE);
			// With adverts A, B, C the list becomes C, A, B, C, A; the extra copy at each end lets
			// the cycling pager wrap around.
			views.add(ViewFactory.getImageView(this, WelcomeActivity.adImageInfos.get(WelcomeActivity.adImageInfos.size()-1).getPicUrl()));
			
			for(int i=0;i<WelcomeActivity.adImageInfos.size();i++){
				views.add(ViewFactory.getImageView(this, WelcomeActivity.adImageInfos.get(i).getPicUrl()));
			}
			views.add(ViewFactory.getImageView(this, WelcomeActivity.adImageInfos.get(0).getPicUrl()));
			cycleViewPager.setCycle(true);
			cycleViewPager.setData(views, WelcomeActivity.adImageInfos, mAdCycleViewListener);
			cycleViewPager.setWheel(true);		
			cycleViewPager.setTime(2000);
			cycleViewPager.setIndicatorCenter();
		}else{
			// With no adverts, the static ImageView stays visible in place of the pager.
			ivADInfo.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 广告条按钮监听
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfoModel info, int postion, View imageView) {
			// 数据从1开始，1-size,0-size,size
			if (cycleViewPager.isCycle()) {
				String url = WelcomeActivity.adImageInfos.get(postion - 1).getWebUrl();
				// 判断广告是否为百度页面
				if (url != null && !url.equals("") && url.indexOf("www.baidu.com") == -1) {
					Log.i("TAG", "广告详情:" + url);
					Intent intent = new Intent();
					intent.setClass(context, ADInfoDetailActivity.class);
					intent.putExtra("adInfoUrl", url);
					startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * 图片加载器的配置
	 */
	private void configImageLoader() {
		// 初始化ImageLoader
		// 初始化配置(初始化一次即可)
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 内存缓存
				.cacheInMemory(true)//
				// 磁盘缓存(一般不使用)
				.cacheOnDisc(false)
				// 构造完成
				.build();
		// Runs on every onCreate and initialises the shared ImageLoader singleton with memory
		// caching only, a lowered thread priority and newest-first task order.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				// 默认显示配置（如果不设置下面的option，会使用这个）
				.defaultDisplayImageOptions(options)
				// 线程优先级
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 一个url对应的图片存一个就行
				.denyCacheImageMultipleSizesInMemory()
				// 用md5加密url作为磁盘缓存的key
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				// 任务处理顺序采用LIFO（栈）
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				// 创建配置完成的构造
				.build();

		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 根据定位的区名或城市名，在城市列表中查找出发城市并显示
	 * @param cityName 城市名
	 * @param cityList 城市列表
	 */
	private void getCityIDFromCityName(String cityName, List<CityModel> cityList) {
		
		int i = 0;
		String tempCityName = "";

		// The district is tried first: the first listed city whose name geoDistrictName begins
		// with is chosen.
		for (i = 0; i < cityList.size(); i++) {
			tempCityName = cityList.get(i).getName();
			if (geoDistrictName.startsWith(tempCityName)) {
				 startCityModel=cityList.get(i);
				break;
			}
		}
		
		// The cityName parameter is tried only when the district pass left startCityModel null or
		// without a name. A model that already holds a name, such as an earlier pick, is kept.
		if(startCityModel==null||startCityModel.getName()==null){
			for (i = 0; i < cityList.size(); i++) {
				tempCityName = cityList.get(i).getName();
				if (cityName.startsWith(tempCityName)) {
					 startCityModel=cityList.get(i);
					break;
				}
			}	
		}
		
		// A non-empty name fills the departure field; otherwise the field only shows a prompt.
		if (startCityModel!=null&&startCityModel.getName()!= null&&!startCityModel.getName().equals("")) {
			etStartingpoint.setText(startCityModel.getName());
		}else{
			//如果定位城市在开城列表里没有，出发地提示请选择
			etStartingpoint.setHint("请选择");
		}	
	}
	
	/** 开始定位 */
	private void startGeoMapLocation() {
		if (!MyApplication.networkIsAvailable) {
			HttpUtil.dismissProgress();
			ToastUtil.showToast(_this, R.string.common_networkUnavailable, 2000);
		} else {
			Log.i("GEOLOCATION", "开始定位。。。");
			// Created once and reused until stopGeoMapLocation destroys it and nulls the field.
			if (aMapManager == null) {
				aMapManager = LocationManagerProxy.getInstance(this);
			}
			aMapManager.requestLocationData("lbs", -1, 0, aMapLocationListener);
		}
	}

	/** 停止定位 */
	private void stopGeoMapLocation() {
		// The listener is removed before the manager is destroyed. The field is then nulled, so
		// the next start builds a fresh manager.
		if (aMapManager != null) {
			aMapManager.removeUpdates(aMapLocationListener);
			aMapManager.destory();
		}
		aMapManager = null;
	}
	
	/** 地图监听事件 */
	private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		@Override
		public void onProviderEnabled(String provider) {
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		// Left empty; fixes arrive through the AMapLocation overload below.
		@Override
		public void onLocationChanged(Location location) {
		}
		
		/** 获取定位信息 */
		@Override
		public void onLocationChanged(AMapLocation location) {
			
			// A null fix or a latitude of 0 counts as a failure and shows a toast. Nothing is
			// posted, so locating is not stopped here.
			if (location == null||location.getLatitude()==0) {
				isLocationSuccess=false;
				ToastUtil.showToast(_this, "定位失败", 2000);
				Log.i("GEOLOCATION", "定位失败。。。"+(location == null ? "" : location.getLatitude()+"  "+location.getLongitude()));
			}else{
				// Only the first good fix records the names and posts GEO_LOCATION_SUCCESS, which
				// stops locating.
				if(!isLocationSuccess){
					isLocationSuccess=true;
					Log.i("GEOLOCATION", "定位成功。。。"+location.getLatitude()+"  "+location.getLongitude());
					Log.i("GEOLOCATION", "定位成功。。。"+location.getAddress()+"     "+location.getCity()+"  "+location.getDistrict());
					//地图获取到的城市名
					geoCityName =location.getCity();
					//地图获取到的区域名
					geoDistrictName=location.getDistrict();
					//定位成功,城市全名已记录为一个变量，然后去发送定位成功事件,收到后再停止定位
					handler.sendEmptyMessage(GEO_LOCATION_SUCCESS);
				}
			}
		}
	};
}
