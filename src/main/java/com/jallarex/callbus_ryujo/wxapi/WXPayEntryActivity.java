/*
 * Receives the WeChat Pay SDK's result and shows a success, failure or cancel message. When the
 * confirm button is tapped, it stores the result code in MyApplication and posts message 10002 to
 * the screen picked by MyApplication.wxPaySource. onCreate and onNewIntent both hand the intent to
 * the SDK, which calls back onResp. The button gets its listener only inside onResp.
 */
package com.jallarex.callbus_ryujo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabBusCarActivity;
import com.jallarex.callbus_ryujo.control.activity.order.OrderIntercityCarPayActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.wechatpay.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 支付返回结果界面.
 *
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;
	private TextView payResult;
	private Button btnSure;
	private TextView tvTitle;
	private Button btnBack;
	/**
	 * Written in onResp and read later by the button listener, so it holds the code of the most
	 * recent handled response.
	 */
	private int resultCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_weixin_result);
		// Keeps the same instance from being added twice to the shared activity list.
		if (!CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this);
		}
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.GONE);
		payResult = (TextView) findViewById(R.id.payResult);
		btnSure = (Button) findViewById(R.id.btnSure);

		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent() return the newest intent when this existing instance receives another
		// one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// Only responses whose getType() is 5 are handled; other types leave the text and the
		// button unchanged.
		if (resp.getType() == 5) {
			resultCode  = resp.errCode;
			switch (resultCode) {
				case 0:
					payResult.setText("支付成功");
					tvTitle.setText("支付成功");
					break;
				case -1:
					payResult.setText("支付失败");
					tvTitle.setText("支付失败");
					break;
				case -2:
					payResult.setText("您取消了支付");
					tvTitle.setText("您取消了支付");
					break;
				// Any errCode other than 0, -1 or -2 is shown as a failure, the same as -1.
				default:
					payResult.setText("支付失败");
					tvTitle.setText("支付失败");
					break;
			}
			btnSure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// wxPayResult is set before the message is posted, so the receiving handler
					// can read the code from MyApplication; a wxPaySource of 0 targets the
					// intercity order pay screen, and any other value targets the main tab screen.
					if (MyApplication.wxPaySource == 0) {
						MyApplication.wxPayResult = resultCode;
						OrderIntercityCarPayActivity.handler.sendEmptyMessage(10002);
					} else {
						MyApplication.wxPayResult = resultCode;
						MainTabBusCarActivity.handler.sendEmptyMessage(10002);
					}
					
					finish();
				}
			});
		}
	}
}
