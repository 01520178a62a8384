package com.jallarex.callbus_ryujo.utils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/** 
 * Alipay Sdk封装工具类
 */

public class AlipayUtil {

	// 合作身份者id
	private String partner;
	// 收款支付宝账号
	private String seller;
	// 商户私钥
	private static String privateKey;
	// 支付宝异步通知地址
	private String noticeUrl;
	//订单id
	private String orderId;
	//商品价格
	private String price;
	//商品标题
	private String subject;
	//订单描述
	private String body;
	
	// 支付宝公钥
	public static final String RSA_PUBLIC="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

	private Activity activity;
	
	private static final int SDK_PAY_FLAG = 10001;
	
	/**
	 * 构造函数
	 * @param activity
	 * @param partner
	 * @param seller
	 * @param privateKey
	 * @param orderId
	 * @param noticeUrl
	 * @param price
	 * @param subject
	 * @param body
	 */
	public AlipayUtil(Activity activity,String partner,String seller,String privateKey,String orderId,String noticeUrl,String price,String subject,String body){
		this.activity=activity;
		this.partner=partner;
		this.seller=seller;
		AlipayUtil.privateKey=privateKey;
		this.noticeUrl=noticeUrl;
		this.orderId = orderId;
		this.price=price;
		this.subject=subject;
		this.body=body;
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(final Handler handler) {
		
		// 订单
		String orderInfo = getOrderInfo(partner, seller, privateKey,orderId, noticeUrl, price, subject, body);

		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		try {
			// 对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
		
		Runnable payRunnable = new Runnable() {
		
				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(activity);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo);
	
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					handler.sendMessage(msg);
				}
		};
	
		// 异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * create the order info. 创建订单完整信息
	 * 
	 */
	public static String getOrderInfo(String alipay_partner,String alipay_seller,String alipay_privateKey,String out_trade_no,String alipay_noticeUrl,String price,String subject,String body) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + alipay_partner + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + alipay_seller + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + alipay_noticeUrl + "\"";

		// 接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间（30分钟）
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 
	 * 生成商户订单号
	 * 
	 */
	public static String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public static String sign(String content) {
		return SignUtils.sign(content, privateKey);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
