/*
 * Shows the personal-center tab: the phone number or a not-logged-in label, rows that open orders,
 * tickets, messages, about and a share chooser, and a login/logout button. Every click first
 * passes the network and configuration guards in onClick. Rows that need login then either open
 * the login screen or log in again with the stored identifying code. The label and button sit in
 * static fields so the static logout dialog can reset them, and onResume refreshes them from
 * MyApplication's login state each time the tab is shown.
 */
package com.jallarex.callbus_ryujo.control.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.login.OneClickLoginActivity;
import com.jallarex.callbus_ryujo.control.activity.menu.MenuAboutUsActivity;
import com.jallarex.callbus_ryujo.control.activity.menu.MenuMessageCenterActivity2;
import com.jallarex.callbus_ryujo.control.activity.menu.MenuMyTicketActivity;
import com.jallarex.callbus_ryujo.control.activity.order.OrderManagementActivity1;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;

/**
 * 个人信息界面（login）
 */
public class MainTabPersonalInformationActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Both context and _this hold the activity itself; context goes to navigation and HttpUtil
	 * calls, _this to toasts.
	 */
	private Context context;
	
	private Activity _this;
	
	/**
	 * 手机号
	 */
	public static TextView personal_phoneNumber;
	
	/**
	 * 修改头像
	 */
	private ImageView ivChangePhoto;
	/**
	 * 我的订单
	 */
	private RelativeLayout rlMyOrder;
	/**
	 * 我的票务
	 */
	private RelativeLayout rlMyTicket;
	/**
	 * 消息中心
	 */
	private RelativeLayout rlMessageCenter;
	/**
	 * 我的钱包
	 */
	private RelativeLayout rlMyWallet;
	/**
	 * 分享应用
	 */
	private RelativeLayout rlShareApplication;
	/**
	 * 关于我们
	 */
	private RelativeLayout rlAboutUs;
	
	/**
	 * 是否正在修改手机号
	 */
	public static boolean isChangePhoneNumber = false;
	/**
	 * 退出登录
	 */
	private static Button btnExitLogin;
	
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab_personalinformation);
		context = this;
		_this = this;
		// The contains check keeps this instance from being added twice to the shared
		// CacheActivity list.
		if(!CacheActivity.activityList.contains(this)){
			CacheActivity.addActivity(this);
		}
		init();
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		// Cleared on every resume, so the flag set by the photo click lasts only until the user
		// comes back, for example from the login screen.
		isChangePhoneNumber = false;
		// Re-read on each resume because login state changes on other screens, such as the login
		// activity started from here; init sets only the number, and only once.
		if(!MyApplication.is_Login){
	    	personal_phoneNumber.setText("未登录");
	    	btnExitLogin.setText("登录");
	    }else{
	    	personal_phoneNumber.setText(MyApplication.phone_num);
	    	btnExitLogin.setText("注销");
	    }
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		ivChangePhoto = (ImageView)findViewById(R.id.ivChangePhoto);
		rlMyOrder = (RelativeLayout)findViewById(R.id.rlMyOrder);
		rlMyTicket = (RelativeLayout)findViewById(R.id.rlMyTicket);
		rlMessageCenter = (RelativeLayout)findViewById(R.id.rlMessageCenter);
		rlMyWallet = (RelativeLayout)findViewById(R.id.rlMyWallet);
		rlShareApplication = (RelativeLayout)findViewById(R.id.rlShareApplication);
		rlAboutUs = (RelativeLayout)findViewById(R.id.rlAboutUs);
		btnExitLogin = (Button)findViewById(R.id.btnExitLogin);
		btnExitLogin.setOnClickListener(this);
		rlMyOrder.setOnClickListener(this);
		rlMessageCenter.setOnClickListener(this);
		rlMyTicket.setOnClickListener(this);
		rlMyWallet.setOnClickListener(this);
		rlShareApplication.setOnClickListener(this);
		rlAboutUs.setOnClickListener(this);
		ivChangePhoto.setOnClickListener(this);
		
		personal_phoneNumber = (TextView) findViewById(R.id.phoneNumber);
		if(!MyApplication.is_Login){
	    		personal_phoneNumber.setText("未登录");
	    }else{
	    		personal_phoneNumber.setText(MyApplication.phone_num);
	    }
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// With no connection every click just shows a 2000 ms toast and does nothing else.
		if(!MyApplication.networkIsAvailable){
			ToastUtil.showToast(_this, R.string.common_networkUnavailable, 2000);
			return;
		}else if(!MyApplication.getConfigureParametersIsSuccess || MyApplication.webviewList==null || MyApplication.webviewList.size()<=0){
			HttpUtil.getConfigureParameters(context);
			return;
		}

		switch (v.getId()) {
		case R.id.ivChangePhoto:
			//修改手机号
			isChangePhoneNumber = true;
			// Acts only when logged out; a logged-in user gets just the isChangePhoneNumber flag.
			if(!MyApplication.is_Login){
				// An empty stored code means a fresh one-click login; otherwise loginIdentify logs
				// in again with the code restored at startup. Orders and tickets branch the same
				// way.
				if(MyApplication.identifyingcode.equals("")){
					intent.setClass(context, OneClickLoginActivity.class);
					startActivity(intent);
				}else{
					HttpUtil.loginIdentify(context);
				}
			}
			break;
		case R.id.rlMyOrder://我的订单
			if(!MyApplication.is_Login){
				if(MyApplication.identifyingcode.equals("")){
					intent.setClass(context, OneClickLoginActivity.class);
					startActivity(intent);
				}else{
					HttpUtil.loginIdentify(context);
				}
			}else{
				intent.setClass(context, OrderManagementActivity1.class);
				startActivity(intent);
			}
			break;
		case R.id.rlMessageCenter://消息中心
			// The message center opens without any login check.
			intent.setClass(context, MenuMessageCenterActivity2.class);
			startActivity(intent);
			break;
		case R.id.rlMyTicket://我的票务
			if(!MyApplication.is_Login){
				if(MyApplication.identifyingcode.equals("")){
					intent.setClass(context, OneClickLoginActivity.class);
					startActivity(intent);
				}else{
					HttpUtil.loginIdentify(context);
				}
			}else{
				intent.setClass(context, MenuMyTicketActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rlShareApplication://分享应用
			Intent intentShare = new Intent(Intent.ACTION_SEND);
			intentShare.setType("text/plain");
			intentShare.putExtra(Intent.EXTRA_SUBJECT, "好友推荐");
			intentShare.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
			intentShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intentShare, getTitle()));
			break;
		case R.id.rlAboutUs://关于我们
			intent.setClass(context, MenuAboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.btnExitLogin://登录、退出登录
			// The confirmation appears only when the flag and the label both say logged in; in any
			// other state the button opens the login screen.
			if(MyApplication.is_Login && !personal_phoneNumber.getText().toString().equals("未登录")){
				showExitLoginInfo(context);
			}else{
				intent.setClass(context, OneClickLoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * 退出登录提示
	 * @param context
	 */
	private static void showExitLoginInfo(final Context context){
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// Not cancelable, so only the two text buttons close it.
		dlg.setCancelable(false); 
		dlg.show();
		Window window = dlg.getWindow();
		// The custom layout is set after show(), because the dialog installs its own content when
		// first shown and would replace it.
		window.setContentView(R.layout.layout_alertdialog_button);
		TextView tvTipTitle = (TextView) window.findViewById(R.id.tvTipTitle);//提示
		TextView tvInfo = (TextView) window.findViewById(R.id.tvInfo);//内容
		TextView tvLeft = (TextView) window.findViewById(R.id.tvLeft);//取消
		TextView tvRight = (TextView) window.findViewById(R.id.tvRight);//确定
		tvTipTitle.setText("提示");
		tvInfo.setText(context.getResources().getString(R.string.exitLogin_info));
		tvLeft.setText(context.getResources().getString(R.string.common_btnCancel));
		tvRight.setText(context.getResources().getString(R.string.common_btnSure));
		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears login in memory and resets the static label and button, so the tab shows
				// the logged-out state without waiting for onResume.
				MyApplication.is_Login = false;
				MyApplication.identifyingcode = "";
				personal_phoneNumber.setText("未登录");
				btnExitLogin.setText("登录");
				SharedPreferences sp = context.getSharedPreferences("PasserLoginInfo",MODE_PRIVATE);
				// commit writes synchronously and clear drops every key, including the phone,
				// code, customer ID and token that WelcomeActivity reads at the next launch.
				sp.edit().clear().commit(); 
				dlg.dismiss();
			}
		});
	}
	

}
