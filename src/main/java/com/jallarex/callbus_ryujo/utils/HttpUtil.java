/*
 * Sends the app's HTTP requests through one shared AsyncHttpClient, configured once in a static
 * block, and owns one static progress dialog. Request bodies are built by setJsonParameterObject,
 * which wraps a request class, a method number and a ParameterValueObject into a UTF-8 JSON
 * entity. getConfigureParameters(Context) fetches settings from HTTP_BASEURL, and its list
 * overload writes the returned values into MyApplication's base URLs and socket host/port.
 * loginIdentify reads CUSTOMER_BASEURL at call time, so it posts to whatever value the
 * configuration step last stored there. On a successful login, successLogin saves the session to
 * SharedPreferences and to MyApplication's static fields.
 */
package com.jallarex.callbus_ryujo.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.login.OneClickLoginActivity;
import com.jallarex.callbus_ryujo.control.activity.main.IntercityCarDetailsActivity;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabPersonalInformationActivity;
import com.jallarex.callbus_ryujo.control.activity.main.WelcomeActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.CustomerInfoModel;
import com.jallarex.callbus_ryujo.model.JsonParameterObject;
import com.jallarex.callbus_ryujo.model.OrderingStatuModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.model.WebViewModel;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class HttpUtil {

	private static final String TAG = "RequstClient";
	/**
	 * Every helper below sends through this one client, so the timeout, connection and retry
	 * settings in the static block apply to all of them.
	 */
	private static AsyncHttpClient mClient = new AsyncHttpClient();
	/**
	 * Holds only the most recently shown dialog, and dismissProgress acts only on that one.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Holds strong references to the wrapper handlers of JSON posts that are still in flight. Each
	 * entry is added when its wrapper is built and removed in that wrapper's onFinish.
	 */
	private static final List<Object> replying = new ArrayList<Object>();
	
	static {
		// The value is in milliseconds, so 15000 is a 15 s limit.
		mClient.setTimeout(15000);
		mClient.setMaxConnections(5);
		// Allows up to 5 retries with a 10 ms pause between them. One failing request can
		// therefore run up to 6 attempts before onFailure fires.
		mClient.setMaxRetriesAndTimeout(5, 10);
	}
	
	/**
	 * Posts the entity with a JSON content type and relays the result to resHandler through a
	 * wrapper. The wrapper passes on only the String-body onSuccess and onFailure callbacks, so no
	 * other callback of resHandler is invoked from here.
	 */
	public static void post(Context context, String url,
			StringEntity entity, final JsonHttpResponseHandler resHandler) {
		Log.d(TAG, "POST请求");
		// loopj 1.4.4 reaches a queued reply's handler only through a WeakReference, so a GC could
		// drop the reply; the caller's handler is held until its request finishes.
		mClient.post(context, url, entity, "application/json;charset=UTF-8", new JsonHttpResponseHandler() {
			{ replying.add(this); }

			@Override
			public void onFinish() {
				// Without this removal, replying would keep one handler for every finished
				// request.
				replying.remove(this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				resHandler.onSuccess(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				resHandler.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	public static void post(String url, AsyncHttpResponseHandler doReqHandler) {
		Log.d(TAG, "POST请求");
		// A null RequestParams means the request is sent with no form parameters.
		post(url, null, doReqHandler);
	}

	
	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler doReqHandler) {
		Log.d(TAG, "POST请求");
		mClient.post(url, params, doReqHandler);
	}

	public static void get(String url, AsyncHttpResponseHandler doReqHandler) {
		Log.d(TAG, "GET请求");
		mClient.get(url, null, doReqHandler);

	}

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler doReqHandler) {
		Log.d(TAG, "GET请求");
		mClient.get(url, params, doReqHandler);
	}
	/**
	 **********************************************
	 * @description:************显示正在加载
	 *********************************************** 
	 */
	public static void showProgress(Context context,String message) {
		// The context must be able to host a dialog window, such as an Activity. The back key
		// cancels the dialog, but a touch outside it does not.
		progressDialog = ProgressDialog.show(context, null, message);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * flag decides whether the back key may cancel the dialog. Touches outside it never do.
	 */
	public static void showProgress(Context context,String message,boolean flag) {
		progressDialog = ProgressDialog.show(context, null, message);
		progressDialog.setCancelable(flag);
		progressDialog.setCanceledOnTouchOutside(false);
	}
	/**
	 **********************************************
	 * @description:********************隐藏正在加载
	 *********************************************** 
	 */
	public static void dismissProgress() {
		// Does nothing when no dialog is tracked or the tracked one is no longer showing. The
		// reference is cleared only when this method dismisses the dialog.
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Posts the entity and reports the result to handler as a Message whose what is the given
	 * value. The bundle holds resultStatus (-1 for failure, 1 for success), command, and
	 * responseBody on success. A non-200 success only shows a toast and sends no message.
	 */
	public static void postClient(final Context context, String url,
final Handler handler, final int what, final String command, StringEntity entity) {
		Log.d(TAG, "POST请求");
		// One Message and one Bundle are created for each call and filled by whichever callback
		// fires.
		final Message msg = new Message();
		final Bundle bundle = new Bundle();
		post(context, url, entity, new JsonHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("onFailure:" + what + "-------" + command);
				Log.i(TAG, "接口返回onFailure:"+ command +"  " + responseString);
				msg.what = what;
				bundle.putInt("resultStatus", -1);
				bundle.putString("command", command);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				// Only exactly 200 counts as success. For example, a 201 reaches the else branch,
				// so the handler receives no message for it.
				if (statusCode == 200) {
					Log.i(TAG, "接口返回：" + command + "  " + responseBody);
					System.out.println("onSuccess" + what + "-------" + command);
					msg.what = what;
					bundle.putInt("resultStatus", 1);
					bundle.putString("command", command);
					bundle.putString("responseBody", responseBody);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					ToastUtil.show(context, R.string.common_service_connection_error);
	            }
			}
			
		});
	}
	
	/**
	 **********************************************
	 * @param requestClass :請求的類型
	 * @param requestMethod :請求的方法
	 * @param paraObject :用戶的信息對象
	 * @return StringEntity 
	 * @description:**入参
	 *********************************************** 
	 */
	public static StringEntity setJsonParameterObject(int requestClass,
			int requestMethod, ParameterValueObject paraObject)
			throws UnsupportedEncodingException {
		JsonParameterObject jsonObject = new JsonParameterObject();
		Gson gsonParam = new Gson();
		jsonObject.setRequestClass(requestClass);
		jsonObject.setRequestMethod(requestMethod);
		jsonObject.setParaObject(paraObject);
		// Gson names the JSON fields after JsonParameterObject's fields.
		String jsonString = gsonParam.toJson(jsonObject);
		Log.i(TAG, "入参：" + jsonString);
		// Encoding as UTF-8 keeps non-ASCII text intact. This constructor is the source of the
		// declared UnsupportedEncodingException.
		StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
		return stringEntity;
	}
	
	/**
	 **********************************************
	 * @description:************访问接口获取配置参数
	 *********************************************** 
	 */
	public static void getConfigureParameters(final Context context) {
		try {
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setRedundancy1(2L);
			StringEntity stringEntity = setJsonParameterObject(30001, 1, paraObject);
			HttpUtil.post(context, MyApplication.HTTP_BASEURL, stringEntity
					, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					MyApplication.getConfigureParametersIsSuccess = false;
					Log.i(TAG, "获取配置参数返回结果：" + responseString +
							"参数是否获取状态" + MyApplication.getConfigureParametersIsSuccess);
					ToastUtil.show(context, R.string.common_service_connection_error);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseBody) {
					if (statusCode == 200) {
						Log.i(TAG, "获取配置参数返回结果：" + responseBody);
						Gson gsonResult = new Gson();
						ResultValueObject resultValueObject =  gsonResult.fromJson(responseBody, ResultValueObject.class);
						// Here a resultCode of "0" is handled as a failed fetch.
						if (resultValueObject.getResultCode().equals("0")) {
							MyApplication.getConfigureParametersIsSuccess = false;
							Log.i(TAG, "获取配置参数返回结果：" + responseBody +
									"参数是否获取状态" + MyApplication.getConfigureParametersIsSuccess);
						}else {
							if (resultValueObject.getResultObj1() != null) {
								Gson gson = new Gson();
								// Re-encodes resultObj1 and decodes it with a TypeToken to get a
								// typed List<WebViewModel>, whatever object type the first parse
								// produced.
								String json = gson.toJson(resultValueObject.getResultObj1());
								MyApplication.webviewList = gson.fromJson(json, new TypeToken<List<WebViewModel>>() {}.getType());
								MyApplication.getConfigureParametersIsSuccess = true;
								// Applies the entries right away, so requests made after this
								// point use the base URLs sent by the server.
								getConfigureParameters(MyApplication.webviewList);
								Log.i(TAG, "获取配置参数返回结果：" + responseBody +
										"参数是否获取状态" + MyApplication.getConfigureParametersIsSuccess);
								
							}else {
								MyApplication.getConfigureParametersIsSuccess = false;
								Log.i(TAG, "获取配置参数返回结果：" + responseBody +
										"参数是否获取状态" + MyApplication.getConfigureParametersIsSuccess);
							}
						}
					} else {
						MyApplication.getConfigureParametersIsSuccess = false;
						Log.i(TAG, "获取配置参数返回结果：" + responseBody +
								"参数是否获取状态" + MyApplication.getConfigureParametersIsSuccess);
						ToastUtil.show(context, R.string.common_service_connection_error);
	                }
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 **********************************************
	 * @description:************************登陆鉴权 
	 *********************************************** 
	 */
	@SuppressLint("UseValueOf") 
	public static void loginIdentify(final Context context) {
		try {
			//获取版本号
			PackageManager pm=context.getPackageManager();
			PackageInfo pi= pm.getPackageInfo(context.getPackageName(), 0);
			// versionCode is an int and is boxed to Long to fit setRedundancy1.
			Long versionCode = new Long(pi.versionCode);
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setRedundancyStr1(MyApplication.phone_num);
			paraObject.setRedundancyStr2(MyApplication.android_phoneID);
			paraObject.setRedundancyStr3(MyApplication.identifyingcode);
			paraObject.setRedundancy1(versionCode);
			StringEntity stringEntity = setJsonParameterObject(10002, 2, paraObject);
			HttpUtil.post(context, MyApplication.CUSTOMER_BASEURL, stringEntity
					, new JsonHttpResponseHandler() {
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
								Log.i(TAG, "登录返回结果：" + responseString);
								ToastUtil.show(context, R.string.common_service_connection_error);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							if (statusCode == 200) {
								Log.i(TAG, "登录返回结果：" + responseBody);
								Intent intent = new Intent();
								Gson gsonResult = new Gson();
								ResultValueObject resultValueObject =  gsonResult.fromJson(responseBody, ResultValueObject.class);
								if (resultValueObject.getResultCode().equals("0")) {
									
									// On a rejection with isJumpToLogin false, only the message is
									// shown, and the flag is set to true. The next rejection then
									// opens OneClickLoginActivity, unless that screen is already
									// in the foreground, in which case the message is shown
									// instead.
									if (WelcomeActivity.isJumpToLogin) {
										boolean loginIsForeground = Tools.isForeground(context, "OneClickLoginActivity");	
										if (!loginIsForeground) {
											intent.setClass(context, OneClickLoginActivity.class);
											context.startActivity(intent);
										}else {
											// Falls back to the generic connection-error string
											// when the server sends no message.
											if (resultValueObject.getResultMessage() != null) {
												ToastUtil.show(context, resultValueObject.getResultMessage());
											}else {
												ToastUtil.show(context, R.string.common_service_connection_error);
											}
										}
									}else{
										if (resultValueObject.getResultMessage() != null) {
											ToastUtil.show(context, resultValueObject.getResultMessage());
										}else {
											ToastUtil.show(context, R.string.common_service_connection_error);
										}
										WelcomeActivity.isJumpToLogin = true;
									}
								}else {
									// The login screen is finished before the session is stored,
									// so the success path leaves no login screen behind.
									CacheActivity.finishSingleActivityByClass(OneClickLoginActivity.class);
									successLogin(resultValueObject, context);
								}
							} else {
								ToastUtil.show(context, R.string.common_service_connection_error);
			                }
						}
						
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns resultObj1 into a CustomerInfoModel through a JSON round trip. It then saves the phone
	 * number, identifying code, token and customer ID, copies the ID, token and login flag into
	 * MyApplication, and loads any unpaid order from resultObj2.
	 */
	private static void successLogin(ResultValueObject resultValueObject,Context context) {
		Log.d("successLogin","successLogin");
		Gson gsonCustomer =  new Gson();
		String customerJson = gsonCustomer.toJson(resultValueObject.getResultObj1());
		CustomerInfoModel customerInfoModel = gsonCustomer.fromJson(customerJson, CustomerInfoModel.class);
		String phone_num = customerInfoModel.getCustomerPhone();
		Long customerID = customerInfoModel.getCustomerId();
		String tokenKey = resultValueObject.getTokenKey();
		
		if (MainTabPersonalInformationActivity.isChangePhoneNumber) {
			// The label is filled from MyApplication.phone_num, the number sent with the request,
			// not from the phone number in the response.
			MainTabPersonalInformationActivity.personal_phoneNumber.setText(
					MyApplication.phone_num);
		}
		//记住登陆状态
		SharedPreferences PasserSP =context.getSharedPreferences("PasserLoginInfo", 0);
		SharedPreferences.Editor editor = PasserSP.edit();
		editor.putString("login_phone_num", phone_num);
		editor.putString("identifyingcode", MyApplication.identifyingcode);
		editor.putString("tokenKey", tokenKey);
		editor.putLong("customerID", customerID);
		// commit writes to storage synchronously on the thread that runs this callback.
		editor.commit(); 
		
		//存入单例
		MyApplication.customerId = customerInfoModel.getCustomerId();
		MyApplication.tokenKey = tokenKey;
		MyApplication.is_Login = true; 
		//解析未支付订单信息
		Gson gson = new Gson();
		// When resultObj2 is null, orderingStatuModel keeps its earlier value.
		if (resultValueObject.getResultObj2() != null) {
			String json = gson.toJson(resultValueObject.getResultObj2());
			MyApplication.orderingStatuModel = gson.fromJson(json, OrderingStatuModel.class);
		}
		if (resultValueObject.getResultObj2() != null    //返回有未支付订单
				&&IntercityCarDetailsActivity.isReLogin) {  //判断是否是重新登录
			//发handler到城际拼车详情页面——启动倒计时
			IntercityCarDetailsActivity.handlerInterDetails.sendEmptyMessage(100);
		}
	}
	
	
	
	/**
	 * Runs blocking network I/O on the calling thread, so it must not be called from the Android
	 * main thread. Returns null if any exception occurs, or if BitmapFactory cannot decode the
	 * stream.
	 */
	public static Bitmap getHttpBitmap(String url) {
		 URL myFileURL;
		 Bitmap bitmap=null;
		 try{
		
		 myFileURL = new URL(url);
		 //获得连接
		 HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection();
		 //超时时间为0，表示没有时间限制
		 conn.setConnectTimeout(0);	
		 //连接设置获得数据流
		 conn.setDoInput(true);
		 //不使用缓存
		 conn.setUseCaches(false);
		 //得到数据流
		 InputStream is = conn.getInputStream();
		 //解析得到图片
		 bitmap = BitmapFactory.decodeStream(is);
		 
		 //关闭数据流
		 is.close();
		 
		 }catch(Exception e){
		 e.printStackTrace();
		 }
		 
		 return bitmap;

	} 

	/**
	 **********************************************
	 * @param confPara :配置参数    购票URL
	 * @description:*********根据对应的参数id取出对应的参数
	 *********************************************** 
	 */
	public static void getConfigureParameters(List<WebViewModel> confPara) {
		for (int i = 0; i < confPara.size(); i++) {
			if (confPara.get(i).getParamType() == 6) {
				//客户
				MyApplication.CUSTOMER_BASEURL = confPara.get(i).getParamContent();
				
			}else if (confPara.get(i).getParamType() == 7) {
				//共通
				MyApplication.COMMON_BASEURL = confPara.get(i).getParamContent();
				
			}else if (confPara.get(i).getParamType() == 8) {
				//售票
				MyApplication.TICKETSERVICE_BASEURL = confPara.get(i).getParamContent();
			}else if (confPara.get(i).getParamType() == 9) {
				//买票URL
				MyApplication.TICKETLIST_BASEURL = confPara.get(i).getParamContent(); 
			}
			else if (confPara.get(i).getParamType() == 10) {
				//socket ip
				String[] socket = confPara.get(i).getParamContent().split(":");
				MyApplication.host = socket[0];
				MyApplication.port = socket[1];
			}
			
		}
		
	}

	
}
