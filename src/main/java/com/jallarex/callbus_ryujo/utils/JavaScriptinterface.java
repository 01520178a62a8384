/*
 * Exposes Activity-bound methods to a WebView page through @JavascriptInterface. The page can show
 * a toast, start an Alipay or WeChat payment with values it supplies, or close the bus and ticket
 * screens. Both payment methods record the page's success URL in the static successURL before
 * handing off to the payment helpers.
 */
package com.jallarex.callbus_ryujo.utils;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabBusCarActivity;
import com.jallarex.callbus_ryujo.control.activity.menu.MenuMyTicketActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.PayWeChatModel;
import com.jallarex.callbus_ryujo.utils.alipay.AlipayUtil;
import com.jallarex.callbus_ryujo.utils.wechatpay.WeixinPay;

public class JavaScriptinterface {

	/**
	 * Used for toasts and resource strings, and passed to both payment helpers.
	 */
	private Activity mContext;
	/**
	 * Passed only to AlipayUtil.pay. The WeChat path does not use it.
	 */
	private Handler handler;
	/**
	 * Shared by both payment methods, so each call overwrites the URL stored by the previous one.
	 */
	public static String successURL;

	/** Instantiate the interface and set the context */
	public JavaScriptinterface(Activity context,Handler handler) {
		mContext = context;
		this.handler = handler;
	}
	
	/** Show a toast from the web page */
	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}

	/** 
	*@Description:  支付宝支付接口（JavaScript）
	*@param 合作Id
	*@param 销售Id（商户）
	*@param 支付宝私匙
	*@param 订单号码
	*@param 回调URI
	*@param 价格  
	 */
	@JavascriptInterface
	public void taskAlipay(String alipay_partner, String alipay_seller, String alipay_privateKey, 
			String out_trade_no, String alipay_noticeUrl, String price,String successURL) {
		// The class name is needed here because the parameter successURL shadows the static field.
		JavaScriptinterface.successURL = successURL;
		AlipayUtil alipayUtil = new AlipayUtil(mContext,
				alipay_partner,
				alipay_seller,
				alipay_privateKey,
				out_trade_no,
				alipay_noticeUrl,
				price,
				mContext.getResources().getString(R.string.payBody_Ticket),
				mContext.getResources().getString(R.string.payBody_Ticket));
		alipayUtil.pay(handler);
	}
	
	/** 
	*@Description:  WXPay微信支付接口（JavaScript）
	*@param appId
	*@param wxpackage
	*@param partnerId
	*@param appKey 
	*@param prepayId
	*@param timestamp
	*@param sign
	*@param noncestr  
	 */
	@JavascriptInterface
	public void taskWXPay(String appId, String wxpackage, String partnerId,
			String appKey, String prepayId, long timestamp,
			String sign, String noncestr,String success_url) {
		// appKey and sign are left out of this log line.
		Log.i("TAG", "appId:" + appId+ ",wxpackage" + wxpackage + ",partnerId:" +
				partnerId + ",prepayId:" + prepayId +  ",timestamp:"
				+ timestamp + ",noncestr:"+noncestr);
		// When prepayId is null or empty, only a 2000 ms toast is shown. wxPaySource and
		// successURL are not changed.
		if (null != prepayId && !prepayId.equals("")) {
			// Set just before the launch, and only on this branch.
			MyApplication.wxPaySource = 1;
			successURL = success_url;
			//服务器返回预付款id，调用微信支付
			PayWeChatModel payWeChatModel = new PayWeChatModel();
			payWeChatModel.setAppId(appId);
			payWeChatModel.setWxpackage(wxpackage);
			payWeChatModel.setPartnerid(partnerId);
			payWeChatModel.setAppKey(appKey);
			payWeChatModel.setPrepayid(prepayId);
			payWeChatModel.setTimestamp(timestamp);
			payWeChatModel.setSign(sign);
			payWeChatModel.setNoncestr(noncestr);
			
			WeixinPay weixinPay = new WeixinPay(mContext, payWeChatModel);
			weixinPay.weiXinLaunch();
			
		}else {
			// ToastUtil.showToast posts to the UI thread, so this call works from the bridge
			// thread.
			ToastUtil.showToast(mContext, mContext.getResources().getString(
					R.string.payWXUnavailable), 2000L);
		}
	}
	/**
	*@Description: 执行回首页跳转 的操作（JavaScript）
	 */
	@JavascriptInterface
	public void goBackHome()
	{
		// Asks CacheActivity to finish both screens, each matched by its class.
		CacheActivity.finishSingleActivityByClass(MainTabBusCarActivity.class);
		CacheActivity.finishSingleActivityByClass(MenuMyTicketActivity.class);
	}
	
}
