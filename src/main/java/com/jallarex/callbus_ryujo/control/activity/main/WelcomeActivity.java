/*
 * Runs the startup screen: it restores saved login data into MyApplication, then, if the network
 * is up, drives a chain of server requests through the static mHandler before opening
 * MainTabActivity. Each request goes out through HttpUtil.postClient with a message code for its
 * reply, and processingResult parses that reply and sends the next step. The order is webview
 * list, start cities, ads, version check, and then either an update dialog or the main screen. A
 * failed, empty or error reply at any step jumps straight to the main screen; with no network the
 * chain never starts.
 */
package com.jallarex.callbus_ryujo.control.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.ADInfoModel;
import com.jallarex.callbus_ryujo.model.CityModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.model.VersionModel;
import com.jallarex.callbus_ryujo.model.WebViewModel;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.Pinyin4j;
import com.jallarex.callbus_ryujo.utils.ToastUtil;
import com.jallarex.callbus_ryujo.utils.Tools;
import com.jallarex.callbus_ryujo.utils.UpdateManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 应用启动界面
 */
@SuppressLint("HandlerLeak")
public class WelcomeActivity extends Activity {
	
	private static final String TAG = "RequstClient";
	private Activity _this;
	private Context context;
	
	/**
	 * 进入主界面
	 */
	private static final int GO_TO_MAINACTIVITY = 100;
	/**
	 * 升级应用
	 */
	private static final int UPDATE_APPLICTION = 101;
	/**
	 * 检查版本
	 */
	private static final int CHECKVERSION = 112;
	private static final int CHECKVERSION_SUCCESS = 113;
	private static final int GET_ADINFO = 114;
	private static final int GET_ADINFO_SUCCESS = 115;
	private static final int SHOW_ADINFO = 116;
	/**
	 * 获取WebView
	 */
	private static final int GETWEBVIEW = 117;
	/**
	 * 获取WebView成功
	 */
	private static final int GETWEBVIEW_SUCCESS = 118;
	/**
	 * 显示WebView内容
	 */
	private static final int SHOW_GETWEBVIEW = 119;
	/**
	 * 获取始发城市信息
	 */
	private static final int GET_STARTINGCITY = 120;
	/**
	 * 获取始发城市信息成功
	 */
	private static final int GET_STARTINGCITY_SUCCESS = 121;
	/**
	 * 显示始发城市信息
	 */
	private static final int SHOW_STARTINGCITY = 122;
	
	private ProgressBar progressBar1;
	private VersionModel versionModel = null;
	/**
	 * Compared with serverVersionCode in the UPDATE_APPLICTION step to decide whether to offer an
	 * update.
	 */
	private int versionCode;//当前版本信息
	private int serverVersionCode;//服务器版本信息
	private String url;
	/**
	 * Filled from the 1000515 reply and read by other screens through the static field.
	 */
	public static List<ADInfoModel> adImageInfos = new ArrayList<ADInfoModel>();
	/**
	 * Static so other classes, such as the UpdateManager it is passed to, can post to it; every
	 * step of the startup chain is a message on this handler.
	 */
	public static Handler mHandler = null;
	public static List<CityModel> sStartCityList = new ArrayList<CityModel>();//始发城市
	
	/**
	 * 是否跳转到登录界面
	 */
	public static boolean isJumpToLogin = false;
	
	private SharedPreferences passerLoginSP;
	/**
	 * Set when the update dialog is shown; if the activity later resumes, onResume forwards to the
	 * main screen instead of staying here.
	 */
	private boolean isCancelInstall = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		context = this;
		_this = this;
		isCancelInstall = false;
		if(!CacheActivity.activityList.contains(this)){
			CacheActivity.addActivity(this);
		}
		// Missing keys default to empty strings and a customer ID of 0, which later code treats as
		// not logged in.
		passerLoginSP = this.getSharedPreferences("PasserLoginInfo", MODE_PRIVATE);
		MyApplication.phone_num = passerLoginSP.getString("login_phone_num", "");
		MyApplication.identifyingcode = passerLoginSP.getString("identifyingcode", "");
		MyApplication.customerId = passerLoginSP.getLong("customerID", 0);
		MyApplication.tokenKey = passerLoginSP.getString("tokenKey", "");
		MyApplication.android_phoneID = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Intent intent = new Intent();
				switch (msg.what){
				// Each request's reply arrives under its own SUCCESS code and goes to
				// processingResult, which picks the next step from the command string in the
				// bundle.
				case GET_ADINFO_SUCCESS:
					processingResult(msg.getData());
					break;
				case SHOW_GETWEBVIEW:
					if(MyApplication.webviewList!=null && MyApplication.webviewList.size()>0){
						HttpUtil.getConfigureParameters(MyApplication.webviewList);
						isJumpToLogin = false;
						// Auto login runs only when the user is not logged in but both a saved
						// code and a saved phone number exist.
						if(!MyApplication.is_Login && !MyApplication.identifyingcode.equals("") && !MyApplication.phone_num.equals("")){
							HttpUtil.loginIdentify(context);
						}
						// Login runs alongside the chain, which continues with start cities, then
						// ads, then the version check.
						getStartingPointCity();
					}else{//空列表：进入首页
						mHandler.sendEmptyMessage(GO_TO_MAINACTIVITY);
					}
					break;
				case SHOW_STARTINGCITY:
					getADInfo();
					break;
				case SHOW_ADINFO:
					getWebView();
					break;
				case GET_STARTINGCITY_SUCCESS:
					processingResult(msg.getData());
					break;
				case GETWEBVIEW_SUCCESS:
					processingResult(msg.getData());
					break;
				case GETWEBVIEW:
					getWebView();
					break;
				case CHECKVERSION:
					checkVersion();
					break;
				case CHECKVERSION_SUCCESS:
					processingResult(msg.getData());
					break;
				case UPDATE_APPLICTION:
					// For example, installed version 5 and server version 6 show the update
					// dialog; 6 and 6 go straight to the main screen.
					if(serverVersionCode>versionCode){
						isCancelInstall = true;
						UpdateManager updateManager = new UpdateManager(WelcomeActivity.this,mHandler,url);
						updateManager.showNoticeDialog();
					}else{//版本一致：进入首页
						mHandler.sendEmptyMessage(GO_TO_MAINACTIVITY);
					}
					break;
				case GO_TO_MAINACTIVITY:
					intent.setClass(WelcomeActivity.this, MainTabActivity.class);
					startActivity(intent);
					// finish removes this screen, so Back from the main screen does not return
					// here.
					finish();
					break;
				default :
					break;
				}
			}
		};
		
		// A result of 0 means no connection; the flag set below is what the personal tab's click
		// guard checks.
		int networkIsConnect = Tools.checkNetWorkIsConnect(context);
       	if(networkIsConnect == 0){//网络未连接
       		MyApplication.networkIsAvailable = false;
       		ToastUtil.showToast(_this, R.string.common_networkUnavailable, 2000);
       		mHandler.sendEmptyMessage(GO_TO_MAINACTIVITY);
   		}else{//网络已连接
   			MyApplication.networkIsAvailable = true;
   			// The 3000 ms delay keeps this screen up before the first request; onDestroy drops it
   			// if the screen closes first.
   			mHandler.sendEmptyMessageDelayed(GETWEBVIEW,3000);
   		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("WelcomeActivity", "onResume");
		if(isCancelInstall){
			Log.d("WelcomeActivity", "GO_TO_MAINACTIVITY");
			mHandler.sendEmptyMessage(GO_TO_MAINACTIVITY);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("WelcomeActivity", "onDestroy");
		// A step still waiting, such as the delayed start of the chain, is dropped with the screen.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * 获取始发城市信息
	 */
	private void getStartingPointCity(){
		try{
	    		ParameterValueObject paraObject = new ParameterValueObject();
	    		paraObject.setRedundancy1(1L);//当前页
	    		// The command string is the two numbers joined, 30001 and 3 giving 300013, and
	    		// processingResult dispatches on that string, so the two must match.
	    		StringEntity stringEntity = HttpUtil.setJsonParameterObject(30001, 3, paraObject);
	    		String command = "300013";// 请求序号
	    		// Sent to COMMON_BASEURL; the reply comes back as GET_STARTINGCITY_SUCCESS.
	    		HttpUtil.postClient(context, MyApplication.COMMON_BASEURL,mHandler, GET_STARTINGCITY_SUCCESS, command, stringEntity);
	    }catch (Exception e){
	    		e.printStackTrace();
	    }  
	}
	
	/**
	 * 获取广告inforList
	 */
	private void getADInfo(){
		try{
			ParameterValueObject paraObject = new ParameterValueObject();
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10005, 15, paraObject);
			String command = "1000515";// 请求序号
			// Command 1000515 is 10005 joined with 15, the only request here sent to
			// CUSTOMER_BASEURL.
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL,mHandler, GET_ADINFO_SUCCESS, command, stringEntity);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取WebView
	 */
	private void getWebView(){
		try{
	    		ParameterValueObject paraObject = new ParameterValueObject();
	    		paraObject.setRedundancy1(2L);//查询类型userType:2客户端
	    		StringEntity stringEntity = HttpUtil.setJsonParameterObject(30001, 1, paraObject);
	    		String command = "300011";// 请求序号
	    		// Command 300011 is 30001 joined with 1, and this is the first request of the
	    		// chain.
	    		HttpUtil.postClient(context, MyApplication.HTTP_BASEURL,mHandler, GETWEBVIEW_SUCCESS, command, stringEntity);
	    }catch (Exception e){
	    		e.printStackTrace();
	    }
	}
	
	/**
	 * 检查更新
	 */
	private void checkVersion(){
		PackageManager pm = getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The installed version code, compared later with the server's versionId.
		versionCode = pi.versionCode;
		
		try{
    		ParameterValueObject paraObject = new ParameterValueObject();
    		paraObject.setRedundancy1(2L);//查询类型userType:2客户端
    		StringEntity stringEntity = HttpUtil.setJsonParameterObject(30001, 2, paraObject);
    		String command = "300012";// 请求序号
    		HttpUtil.postClient(context, MyApplication.COMMON_BASEURL,mHandler, CHECKVERSION_SUCCESS, command, stringEntity);
	    }catch (Exception e){
	    		e.printStackTrace();
	    }
	}
	
	/**
	 * 处理返回结果
	 * @param bundle
	 */
	private void processingResult(Bundle bundle){
		String command = bundle.getString("command");
		int resultStatus = bundle.getInt("resultStatus");
		// A status of -1 marks a failed request: the chain ends, the main screen opens, and a
		// short error toast is shown.
		if(resultStatus == -1){//请求失败
			mHandler.sendEmptyMessage(GO_TO_MAINACTIVITY);
			ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
			return; 
		}
		String responseBody = bundle.getString("responseBody");
        Log.i(TAG, "接口返回："+command+"  "+responseBody);
		// A null body or an empty JSON object also ends the chain without a toast.
		if (responseBody == null || responseBody.equals("{}")) {//服务器返回空包
			mHandler.sendEmptyMessage(GO_TO_MAINACTIVITY);
			return;
        }
		Gson gsonResult = new Gson();
		ResultValueObject resultValueObject = gsonResult.fromJson(responseBody, ResultValueObject.class);
		
        // A result code of "0" means the server rejected the call; its message is shown if it has
        // one, otherwise a generic connection error.
        if(resultValueObject.getResultCode().equals("0")){//返回失败，显示提示信息
			mHandler.sendEmptyMessage(GO_TO_MAINACTIVITY);
			if(resultValueObject.getResultMessage() !=null){
				ToastUtil.showToast(_this,resultValueObject.getResultMessage(), 1000);
			}else{
				ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
			}
        }else if(resultValueObject.getResultObj1() == null){
        	mHandler.sendEmptyMessage(GO_TO_MAINACTIVITY);
        	return;
        }else if(resultValueObject.getResultObj1().equals("[]")){
        	mHandler.sendEmptyMessage(GO_TO_MAINACTIVITY);
        	return;
        }else{
        	Gson gson=new Gson();
    		String json=null;
    		if(command.equals("300011")){//WebView
    			if(resultValueObject.getResultObj1() !=null){
    				json = gson.toJson(resultValueObject.getResultObj1());
    				// resultObj1 is serialized back to JSON and parsed again to obtain a typed
    				// WebViewModel list.
    				MyApplication.webviewList = gson.fromJson(json, new TypeToken<List<WebViewModel>>(){}.getType());
    				MyApplication.getConfigureParametersIsSuccess = true;
    				mHandler.sendEmptyMessage(SHOW_GETWEBVIEW);
    			}
    		}else if(command.equals("300012")){//检查更新
    			json = gson.toJson(resultValueObject.getResultObj1());
    			versionModel = gson.fromJson(json, VersionModel.class);
    			serverVersionCode = versionModel.getVersionId();
    			url = versionModel.getVersionURL();
    			mHandler.sendEmptyMessage(UPDATE_APPLICTION);
    		}else if(command.equals("300013")){//始发城市
    			json = gson.toJson(resultValueObject.getResultObj1());
    			sStartCityList = gson.fromJson(json, new TypeToken<List<CityModel>>(){}.getType());
    			String fullPinyin;// 城市名称汉语全拼
    			String shortPinyin;// 城市名称汉语简拼
    			if(sStartCityList!=null && sStartCityList.size()>0){
	    			// Each city gets a full pinyin, a short pinyin and a sort letter for the city
	    			// list.
	    			for(int i=0;i<sStartCityList.size();i++){
	    				String[] pinyins=Pinyin4j.getPinyin(sStartCityList.get(i).getName());
	    				fullPinyin = pinyins[0].toUpperCase();//城市名称汉语全拼可能有多种组合，取第一个（大写）
	    				shortPinyin = Pinyin4j.getFirstSpell(sStartCityList.get(i).getName()).toUpperCase();
	    				String firstChar = sStartCityList.get(i).getName().substring(0,1);
	    				// A name starting with 长 has its first syllable forced to CHANG. For
	    				// example, if the full pinyin were ZHANGSHA, dropping five letters and
	    				// prefixing CHANG gives CHANGSHA, and a short pinyin ZS becomes CS.
	    				if(firstChar.equals("长")){
	    					pinyins[0] = "CHANG";
	    					fullPinyin = pinyins[0] + fullPinyin.substring(5,fullPinyin.length());
	    					shortPinyin = "C" + shortPinyin.substring(1,shortPinyin.length());
	    				}
	    				// A name starting with a digit gets "#" as its pinyin head, so it sorts
	    				// under "#".
	    				boolean isNumber = Tools.isNumeric(firstChar.substring(0,1));// 是否为数字
	    				if(isNumber==true){
	    					pinyins[0] = "#";
	    				}
	    				// The sort letter is the first pinyin character, uppercased; anything
	    				// outside A to Z, such as "#", files under "#".
	    				String sortString = pinyins[0].substring(0, 1).toUpperCase();
	    				// 正则表达式,判断首字符是否为字母
	    				if(sortString.matches("[A-Z]")){
							sStartCityList.get(i).setSortLetters(sortString.toUpperCase());
						}else{
							sStartCityList.get(i).setSortLetters("#");
						} 
	    				sStartCityList.get(i).setFullPinyin(fullPinyin);
	    				sStartCityList.get(i).setShortPinyin(shortPinyin);
	    			}
    			}
    			// Sent even when the list is empty, so the chain goes on to the ads request.
    			mHandler.sendEmptyMessage(SHOW_STARTINGCITY);
    		}else if(command.equals("1000515")){//广告信息
    			if(resultValueObject.getResultObj1() !=null){
    				json = gson.toJson(resultValueObject.getResultObj1());
    				adImageInfos = gson.fromJson(json, new TypeToken<List<ADInfoModel>>(){}.getType());
    				// Ads are the last data step; next comes the version check, whose result leads
    				// to the update dialog or the main screen.
    				mHandler.sendEmptyMessage(CHECKVERSION);
    			}
    		}
        }
	}

}
