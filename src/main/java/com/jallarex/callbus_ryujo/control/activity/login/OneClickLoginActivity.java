/*
 * Handles sign-in by phone number and SMS code: the user enters a number, requests a code, types
 * it in and submits, and the login button is enabled only while the agreement checkbox is ticked.
 * A code request starts a 60-second countdown on the request link and posts command 100021 through
 * HttpUtil, passing this activity's handler and message code 1. The handler turns that message's
 * bundle into toasts and, on success, queues message 2 to confirm and unlock login. Submitting
 * copies the phone number, device ID and code into static MyApplication fields before
 * HttpUtil.loginIdentify runs.
 */
package com.jallarex.callbus_ryujo.control.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;
import com.jallarex.callbus_ryujo.utils.Tools;

import org.apache.http.entity.StringEntity;

/**
 * 一键登录界面
 */
@SuppressLint("HandlerLeak")
public class OneClickLoginActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private Button btnBack;
	private TextView tvTitle;
	private TextView tvGetidentifyingcode; // 获取验证码
	private EditText etLoginPhone; // 电话号码
	private EditText etLoginIdentifyingcode; // 验证码
	private Button btnLogin; // 登录按钮
	private CheckBox cbState; // 控制登录按钮是否可用
	private String identifyingcode; // 验证码
	private TextView tv_termsofservice; // 用户服务条例

	/**
	 * Read once in onCreate and handed to MyApplication only when login is submitted.
	 */
	private String android_phoneID; // 手机设备号

	/**
	 * Created once in onCreate and restarted on each accepted code request.
	 */
	private TimeCount time; // 验证码时间
	/**
	 * Message code 1 carries a network result bundle; code 2 is queued by processingResult after a
	 * successful code request.
	 */
	private static final int GET_IDENTIFYINGCODE_SUCCESS = 1; // 获取验证码
	private static final int SHOW_IDENTIFYINGCODE = 2; // 显示成功消息

	private Context context; // context

	private Handler handler; // 异步消息

	private static final String TAG = "RequstClient"; 	// 日志
	private Activity _this; // 本窗口



	/**
	 * 生命周期_创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Keeps the same instance from being added twice to CacheActivity's list.
		if (!CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this);
		}
		context = this;
		_this = this;

		/**
		 * 获取手机设备号
		 */
		android_phoneID = Settings.Secure.getString(
				OneClickLoginActivity.this.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		/**
		 * 指定标题
		 */
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("一键登录");
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		/**
		 * 倒计时
		 */
		time = new TimeCount(60000, 1000);

		/**
		 * 获取控件初期化
		 */
		etLoginPhone = (EditText) findViewById(R.id.etLoginPhone);
		tvGetidentifyingcode = (TextView) findViewById(R.id.tvGetidentifyingcode);
		etLoginIdentifyingcode = (EditText) findViewById(R.id.etLoginIdentifyingcode);
		tvGetidentifyingcode.setOnClickListener(this);

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);

		cbState = (CheckBox) findViewById(R.id.cbState);
		cbState.setOnCheckedChangeListener(this);

		tv_termsofservice = (TextView) findViewById(R.id.tvTermsofservice);
		tv_termsofservice.setOnClickListener(this);

		// Built on the UI thread with the default constructor, so its messages are handled on that
		// thread's looper and may touch views directly.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				switch (msg.what) {
				case GET_IDENTIFYINGCODE_SUCCESS:
					processingResult(msg.getData());
					break;
				case SHOW_IDENTIFYINGCODE:
					ToastUtil.showToast(_this,R.string.toast_getdata_success,1000L);
					// Login is unlocked here only if the agreement box is already ticked;
					// otherwise the button keeps the state onCheckedChanged last gave it.
					if (!cbState.isChecked()) break;
					btnLogin.setBackgroundResource(R.drawable.sharp_login_enbutton_bg);
					btnLogin.setEnabled(true);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 时间计算
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Clickability is cleared on each tick and restored only in onFinish, so the link
			// cannot send another request during the countdown. The label uses integer division,
			// e.g. 59980 ms left shows 59.
			tvGetidentifyingcode.setClickable(false);
			tvGetidentifyingcode.setText(millisUntilFinished / 1000
					+ "秒后重新获取");
		}

		@Override
		public void onFinish() {
			tvGetidentifyingcode
					.setText("重新获取验证码");
			tvGetidentifyingcode.setClickable(true);
		}

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tvGetidentifyingcode:
			String phone_num = etLoginPhone.getText().toString();
			// The code box is emptied before the number is validated, so even a rejected request
			// wipes any code already typed.
			etLoginIdentifyingcode.setText("");
			if (phone_num.equals("")) {
				Toast.makeText(OneClickLoginActivity.this,
						"请输入您的手机号码",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (!Tools.checkMobileNumber(phone_num)) {
				Toast.makeText(OneClickLoginActivity.this,
						"手机号码输入有误", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// The countdown starts before the request is sent and does not depend on its reply.
			time.start();
			getIdentifyingCode();
			break;
		case R.id.btnLogin:
			identifyingcode = etLoginIdentifyingcode.getText().toString();
			// checkInfo shows its own toast on failure, so nothing more is reported here.
			Boolean isCheck = checkInfo();
			if (isCheck) {
				submitLoginInfo();
			}
			break;
		case R.id.tvTermsofservice:
			Intent intent = new Intent();
			intent.setClass(OneClickLoginActivity.this,TermsOfServiceActivity.class);
			startActivity(intent);
			break;

		case R.id.btnBack:
			finish();
			break;
		}
	}

	/**
	 * 检测登陆窗口输入信息是否正确
	 */
	private Boolean checkInfo() {
		// Checks run in order and only the first failure is reported. The length test sets only a
		// lower bound, so a 12-digit entry passes this step.
		Boolean valid = false;
		if (etLoginPhone.getText().toString().equals("")) {
			Toast.makeText(OneClickLoginActivity.this,
					"请输入手机号码", Toast.LENGTH_SHORT)
					.show();
		}

		else if (etLoginPhone.getText().length() < 11) {
			Toast.makeText(OneClickLoginActivity.this,
					"请输入正确手机号码", Toast.LENGTH_SHORT)
					.show();

		} else if (etLoginIdentifyingcode.getText().toString().equals("")) {
			Toast.makeText(OneClickLoginActivity.this,
					"请输入验证码",
					Toast.LENGTH_SHORT).show();
		}

		else if (!etLoginIdentifyingcode.getText().toString()
				.equals(identifyingcode)) {
			Toast.makeText(OneClickLoginActivity.this,
					"验证码输入错误", Toast.LENGTH_SHORT)
					.show();
		}

		else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 获取验证码
	 */
	private void getIdentifyingCode() {
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			// The phone number travels in redundancyStr1. The command string below must match the
			// one processingResult tests, or a successful reply gives no confirmation.
			paraObject.setRedundancyStr1(etLoginPhone.getText().toString());
			StringEntity stringEntity = HttpUtil.setJsonParameterObject(10002,
					1, paraObject);
			String command = "100021";

			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler, GET_IDENTIFYINGCODE_SUCCESS, command, stringEntity);
		} catch (Exception e) {
			// Any exception while building or posting is only printed; the countdown started in
			// onClick keeps running.
			e.printStackTrace();
		}
	}

	/**
	 * 提交登陆验证包括手机号码 手机设备号 验证码
	 */
	private void submitLoginInfo() {
		// These static fields are set before loginIdentify is called, so anything reading them
		// during that call sees this attempt's input.
		MyApplication.phone_num = etLoginPhone.getText().toString();
		MyApplication.android_phoneID = android_phoneID;
		MyApplication.identifyingcode = identifyingcode;

		HttpUtil.loginIdentify(this);
	}

	/**
	 * 按回退键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen; key repeats from a held key fall through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击按钮控制登陆按钮是否可以点击
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Background and enabled state are always changed together, so the button's look matches
		// whether it can be pressed.
		if (isChecked) {
			btnLogin.setBackgroundResource(R.drawable.sharp_login_enbutton_bg);
			btnLogin.setEnabled(true);
		} else {
			btnLogin.setBackgroundResource(R.drawable.sharp_login_inbutton_bg);
			btnLogin.setEnabled(false);
		}
	}

	/**
	 * 接口访问结果处理
	 */
	private void processingResult(Bundle bundle) {
		String command = bundle.getString("command");
		// The bundle is read by the keys command, resultStatus and responseBody; a status of -1 is
		// treated as a connection error and the body is not read.
		if ((bundle.getInt("resultStatus")) == -1) {
			ToastUtil.showToast(OneClickLoginActivity.this, R.string.common_service_connection_error, 1000L);
		} else {
			String responseBody = bundle.getString("responseBody");
			System.out.println("接口返回：" + command + "  " + responseBody);
			Log.i(TAG, "接口返回：" + command + "  " + responseBody);
			// A null body or the literal {} counts as failure. Otherwise the body is parsed as
			// ResultValueObject, where resultCode "0" means failure and any other value success.
			if ((responseBody != null) && (!responseBody.equals("{}"))) {
				Gson gsonResult = new Gson();
				ResultValueObject resultValueObject = gsonResult.fromJson(
						responseBody, ResultValueObject.class);
				if ((resultValueObject.getResultCode()).equals("0")) {
					ToastUtil.showToast(OneClickLoginActivity.this,R.string.toast_getdata_failed, 1000L);
				} else {
					// Only the code-request command leads to message 2; a successful reply to any
					// other command produces no feedback here.
					if (command.equals("100021")) {
						handler.sendEmptyMessage(SHOW_IDENTIFYINGCODE);
					}
				}
			} else {
				ToastUtil.showToast(_this, R.string.toast_getdata_failed, 1000L);
			}
		}
	}
}
