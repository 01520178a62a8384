/*
 * Holds process-wide state in public static fields that other components read and write directly,
 * and fills part of it when the process starts. onCreate publishes the application context,
 * records whether a network connection exists, and starts SocketService. It then compares the
 * version name saved in the "Application" preferences with the installed one to set StartNum.
 * Apart from that saved version name, every value here lives only as long as the process.
 */
package com.jallarex.callbus_ryujo.control.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.jallarex.callbus_ryujo.model.OrderingStatuModel;
import com.jallarex.callbus_ryujo.model.WebViewModel;
import com.jallarex.callbus_ryujo.utils.Tools;
import com.jallarex.callbus_ryujo.utils.service.SocketService;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	private final static String TAG="MyApplication";
	/**
	 * Set to the Application instance in onCreate, so it is null until then and stays valid for
	 * the whole process, beyond any single activity.
	 */
	public static Context context;
	private SharedPreferences myApplication_SharedPreferences;;
	/**
	 * 1 on the first launch or after the installed version name changes, 0 otherwise; set in
	 * onCreate.
	 */
	public static int StartNum;
	public static String versionName;
 	public static Long customerId;
	public static boolean is_Login = false;// 是否登录
	public static Boolean getConfigureParametersIsSuccess=false;//配置文件是否从服务器获得
	public static String android_phoneID; // 手机的IMEI号
	public static String identifyingcode; // 手机上获取的验证码
	public static String tokenKey ;//后台返回的唯一标识码
	public static String phone_num;// 获取手机本机号码
	public static List<WebViewModel> webviewList = new ArrayList<WebViewModel>();

	public static String COORDINATECONVERSION = "http://restapi.amap.com/v3/assistant/coordinate/convert?locations=<location>&coordsys=<coordsys>&output=json&key=YOUR_AMAP_KEY";
	public static final float X = 0.005547889f;
	public static final float Y = -0.003418556f;
 
	public static String IP = "http://server.example:10001";
	public static String TICKETSERVICE_BASEURL = "";
	public static String TICKETLIST_BASEURL = "";
	public static String COMMON_BASEURL = "";
	public static String CUSTOMER_BASEURL = ""; 

	public static String host = "";
	public static String port = "";
	/**
	 * Built once when the class loads, from IP's initial value; assigning IP later does not change
	 * this string.
	 */
	public static String HTTP_BASEURL = IP + "/lxCarServer/lx/common/exec";

	/*//司机头像下载之后本地的缓存地址*/
	public static String tempDriverPhotoDownLoad = "/imageCache";
    public static OrderingStatuModel orderingStatuModel  = new OrderingStatuModel();
    public static boolean networkIsAvailable = true;//网络是否可用  
    /**
     * 微信支付结果
     */
    public static int wxPayResult = -1;
    
    /**
     * 支付从哪一个界面跳转
     */
    public static int payActivity = 0;
    
    /**
     * 微信支付来源界面
     */
    public static int wxPaySource = 0;
	@Override
	public void onCreate() {
		super.onCreate();
		context=this;
		
		// Only a return value of 0 marks the network as unavailable; any other value counts as
		// connected.
		int checkNetWorkIsConnect = Tools.checkNetWorkIsConnect(context);
		if (checkNetWorkIsConnect == 0) {
			networkIsAvailable = false;
        }else{
        	networkIsAvailable = true;
        }
		
 
		Intent intent = new Intent(context, SocketService.class); // 启动服务
		startService(intent);

		/**** 判断软件是否是第一次开机 *******/
		myApplication_SharedPreferences = this
				.getSharedPreferences("Application", Context.MODE_PRIVATE);
		versionName = myApplication_SharedPreferences
				.getString("versionCode", "");
		// The saved name is empty when nothing has been stored yet. After every branch,
		// versionName holds the installed version name. Example: saved "1.0", installed "1.1"
		// takes the last branch, saves "1.1" and sets StartNum to 1.
		if (versionName.equals("")) {
			// 存入第一次启动软件的标志
			versionName = Tools.getVersionName(this);
			SharedPreferences.Editor editor = myApplication_SharedPreferences.edit();
			editor.putString("versionCode", versionName);
			// commit writes synchronously, so the saved name is on disk before onCreate goes on.
			editor.commit();
			StartNum = 1;
		} else if (versionName.equals(Tools.getVersionName(this))) {
			// 非第一次安装自己的软件
			StartNum = 0;
		} else {
			versionName = Tools.getVersionName(this);
			SharedPreferences.Editor editor = myApplication_SharedPreferences.edit();
			editor.putString("versionCode", versionName);
			editor.commit();
			StartNum = 1;
		}
		Log.d(TAG, Integer.toString(StartNum));
	}
}
