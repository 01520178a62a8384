/*
 * Starts a WeChat Pay request from prepay data: it registers the app id with the WeChat SDK,
 * copies every PayWeChatModel field into a PayReq and sends it. The payment result arrives later
 * through the SDK, not from this call.
 */
package com.jallarex.callbus_ryujo.utils.wechatpay;

import android.app.Activity;
import android.util.Log;

import com.jallarex.callbus_ryujo.model.PayWeChatModel;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：按服务器返回的预支付信息发起支付请求
 */

public class WeixinPay {

	private static final String TAG = "WeixinPay";

	private Activity activity;
	private PayWeChatModel payWeChatModel;

	public WeixinPay(Activity activity, PayWeChatModel payWeChatModel) {
		this.activity = activity;
		this.payWeChatModel = payWeChatModel;
	}

	/** 调起微信支付 */
	public void weiXinLaunch() {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, payWeChatModel.getAppId());
		// The app id is registered before sendReq so the SDK accepts requests for it.
		api.registerApp(payWeChatModel.getAppId());
		PayReq req = new PayReq();
		req.appId = payWeChatModel.getAppId();
		req.partnerId = payWeChatModel.getPartnerid();
		req.prepayId = payWeChatModel.getPrepayid();
		req.packageValue = payWeChatModel.getWxpackage();
		req.nonceStr = payWeChatModel.getNoncestr();
		// PayReq takes the timestamp as a string, so the long is turned into its decimal digits.
		req.timeStamp = String.valueOf(payWeChatModel.getTimestamp());
		req.sign = payWeChatModel.getSign();
		Log.d(TAG, "sendReq prepayId:" + req.prepayId);
		api.sendReq(req);
	}
}
