/*
 * Shows a complaint form for one order. It loads the driver's details first, then the complaint
 * options, then sends the chosen option and free text. onCreate reads flag and orderId from the
 * intent and picks the order and complaint type, where flag 0 or 1 gives 2 and any other value
 * gives 1, then requests the driver detail with command 100054. Every reply comes back to the
 * handler and goes through processingResult, which fills driverInfoModel or complainOptionList and
 * posts a SHOW message. Showing the driver starts the option request and the photo download, and
 * showing the options wires the submit button. A submit reads the checked radio into titleId,
 * posts 100056, and on success toasts and finishes.
 */
package com.jallarex.callbus_ryujo.control.activity.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.adapter.OrderComplainOptionAdapter;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.CircleImageView;
import com.jallarex.callbus_ryujo.customview.customscoller.MyListView;
import com.jallarex.callbus_ryujo.model.DriverInfoModel;
import com.jallarex.callbus_ryujo.model.OrderComplainInfoModel;
import com.jallarex.callbus_ryujo.model.OrderComplainOptionModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;
import com.jallarex.callbus_ryujo.utils.imagedownloaded.ImageDownloader;
import com.jallarex.callbus_ryujo.utils.imagedownloaded.OnImageDownload;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * @ClassName:OrderComplainActivity
 * @Description:投诉界面
 *
 */
@SuppressLint("HandlerLeak")
public class OrderComplainActivity extends Activity{
	private TextView tvTitle;
	private Button btnBack;
	private CircleImageView ivDriveinfo;
	private ImageView ivDriverPhonecall;
	private TextView tvDriverName;
	private TextView tvPlateNumber;
	private RatingBar rbDriverScoreBar;
	private TextView tvDriverScore;
	private TextView tvComplain;
	private MyListView lvComplainOption;
	private EditText etComplainSuggest;
	private Button btnSubmit;
	
	
	private OrderComplainOptionAdapter adapter;
	private Context context;
	private Activity _this;
	private Handler handler;
	/**
	 * Tag for the response log written in processingResult.
	 */
	private static final String TAG = "RequstClient"; 
	/**
	 * Each request code is also passed to postClient as the message what for its reply, so the
	 * handler sends that reply to processingResult.
	 */
	private static final int GET_ORDERINTERCITYCARDETAIL_SUCCESS = 5; //获取司机信息
	private static final int SHOW_ORDERINTERCITYCARDETAIL = 6;//显示司机信息
	private static final int GET_COMPLAINOPTION_SUCCESS = 1;// 获取投诉选项
	// 显示投诉选项
	private static final int SHOW_COMPLAINOPTION = 2;
	// 提交投诉信息
	private static final int SUBMIT_COMPLAIN = 3;
	// 提交投诉信息成功
	private static final int SUBMIT_COMPLAIN_SUCCESS = 4;
	
	/**
	 * This list is replaced by the parsed 100057 response, and its index i must match list row i
	 * for getCurrentSelect.
	 */
	private List<OrderComplainOptionModel> complainOptionList = new ArrayList<OrderComplainOptionModel>();
	
	private Long complainType;
	/**
	 * flag comes from the intent and defaults to 0, which selects the intercity type.
	 */
	private int flag = 0;
	/**
	 * titleId holds the id of the checked option and stays null until a checked row is found.
	 */
	private String titleId;
	
	private Long orderId;
	private int orderType;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_complain);
		context=this;
		_this=this;
		// The check stops the same instance from being added to CacheActivity's shared list twice.
		if (!CacheActivity.activityList.contains(this)) 
			CacheActivity.addActivity(this);
		initView();
		
		// The handler is created before getOrderIntercitycarDetail runs below, because that
		// request passes it to postClient to receive the reply.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case GET_COMPLAINOPTION_SUCCESS:
						processingResult(msg.getData());
						break;
					case SHOW_COMPLAINOPTION:
						// The adapter is set only for a non-empty list, but the submit listener is
						// attached either way, so a submit with no options sends a null titleId.
						if(complainOptionList!=null&&complainOptionList.size()>0){
							adapter = new OrderComplainOptionAdapter(context, complainOptionList);
							lvComplainOption.setAdapter(adapter);
						}
						btnSubmit.setOnClickListener(new onClickListener(SUBMIT_COMPLAIN));
						break;
					
					case SUBMIT_COMPLAIN:
						processingResult(msg.getData());
						break;
					case SUBMIT_COMPLAIN_SUCCESS:
						ToastUtil.showToast(_this, R.string.toast_common_submit, 1000);
						finish();
						break;
					case GET_ORDERINTERCITYCARDETAIL_SUCCESS:
						processingResult(msg.getData());
						break;
					case SHOW_ORDERINTERCITYCARDETAIL:
						// Options are requested only after driver info exists, so a failed lookup
						// leaves the list empty and no submit listener attached.
						if (driverInfoModel!=null){
							getComplainOption();
							// url has to be set before getDriverBitmap, which reads it.
							url=driverInfoModel.getPhoto();
							getDriverBitmap();
							showDriverInfo();
							btnSubmit.setEnabled(true);
						}else{
							ToastUtil.showToast(_this, "司机信息获取失败", 1000);
						}
						
						break;
		
					default:
						break;
				}
					
			}
		};
		
		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", 0);
		// A missing orderId becomes -1 and is sent to the server as it is.
		orderId = intent.getLongExtra("orderId", -1);
		// For example, flag 1 sends order type 2 and complaint type 2, while flag 3 sends 1 and 1.
		// Both branches make the same request.
		if(flag == 0 || flag == 1){
			orderType = 2;
			complainType = 2L;
			Log.i("TAG", "城际评价："+this.orderId);
		    getOrderIntercitycarDetail();
		}else{
			orderType = 1;
			complainType = 1L;
			Log.i("TAG", "市内评价："+this.orderId);
		    getOrderIntercitycarDetail();
			
		}

	}
	private void initView(){
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("投诉");
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new onClickListener(0));
		ivDriveinfo=(CircleImageView) findViewById(R.id.ivDriveinfo);
		// The local driver_icon stays as a placeholder until the downloaded photo replaces it.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.driver_icon);
		ivDriveinfo.setImageBitmap(bitmap);
		ivDriverPhonecall=(ImageView)findViewById(R.id.ivDriverPhonecall);
		ivDriverPhonecall.setVisibility(View.GONE);
		tvDriverName=(TextView)findViewById(R.id.tvDriverName);
		tvPlateNumber=(TextView)findViewById(R.id.tvPlateNumber);
		rbDriverScoreBar=(RatingBar)findViewById(R.id.rbDriverScoreBar);
		tvDriverScore=(TextView)findViewById(R.id.tvDriverScore);
		tvComplain=(TextView)findViewById(R.id.tvComplain);
		lvComplainOption=(MyListView)findViewById(R.id.lvComplainOption);
		etComplainSuggest=(EditText)findViewById(R.id.etComplainSuggest);
		btnSubmit=(Button)findViewById(R.id.btnSubmit);
	}
	
	/**
	 * One listener class serves both buttons, and action picks the behaviour. Action 0 finishes
	 * the screen, SUBMIT_COMPLAIN reads the selection and sends it, and any other value does
	 * nothing.
	 */
	private class onClickListener implements View.OnClickListener{
		int action;

		public onClickListener(int action) {
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			
			switch (action) {
			case 0:
				finish();
				break;
			case SUBMIT_COMPLAIN:
				// This must run before submitComplain, because it sets the titleId that the submit
				// sends.
				getCurrentSelect();
				submitComplain();
				break;
			
			default:
				break;
			}

		}
		
	}
	
	/**
	 * @Title:getCurrentSelect
	 * @Description:得到当前选中的选项
	 */
	private void getCurrentSelect(){
		// Row i maps to complainOptionList index i; the last checked row wins, and if none is
		// checked titleId keeps its previous value (null at first).
		int j = lvComplainOption.getCount();
		for(int i = 0; i < j; i++){
			// 找到列表中对应位置的选项view
			View v = lvComplainOption.getChildAt(i);
			// Each row view has to contain a RadioButton with id rgComplain.
			RadioButton rdoBtn = (RadioButton) v.findViewById(R.id.rgComplain);
			if(rdoBtn.isChecked()){
				titleId = complainOptionList.get(i).getId();
			}
		}
	}
	/**
	 * Filled from resultObj2 of the 100054 reply, and it stays null if that object is absent.
	 */
	private DriverInfoModel driverInfoModel = null;
	private void getOrderIntercitycarDetail(){
		try {
			//参数体
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);
			paraObject.setRedundancy1(orderId);//订单Id
			paraObject.setRedundancy2(orderType);//订单类型
			
			// The command string is the two numbers joined, 10005 and 4 giving "100054", which
			// processingResult matches to route the reply.
			StringEntity se = HttpUtil.setJsonParameterObject(10005, 4, paraObject);
			String command = "100054";

			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handler, GET_ORDERINTERCITYCARDETAIL_SUCCESS, command, se);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * @Title:getComplainOption
	 * @Description:获取投诉选项
	 */
	private void getComplainOption() {
		try {
			// 参数体
			ParameterValueObject paraObject = new ParameterValueObject();
			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);
			// Sends the complaint type chosen in onCreate, 2 for flag 0 or 1 and 1 otherwise.
			paraObject.setRedundancy1(complainType);

			StringEntity se = HttpUtil.setJsonParameterObject(10005,7, paraObject);
			// 10005 joined with 7 gives "100057", the command that processingResult expects for
			// options.
			String command = "100057";

			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL,handler, GET_COMPLAINOPTION_SUCCESS, command, se);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * @Title:submitComplain
	 * @Description:提交投诉信息
	 */
	private void submitComplain(){
		try {
			// 参数体
			ParameterValueObject paraObject = new ParameterValueObject();
			OrderComplainInfoModel complainInfoModel = new OrderComplainInfoModel();
			complainInfoModel.setOrderId(orderId);
			// titleId is null when no row was ever checked.
			complainInfoModel.setTitleId(titleId);
			complainInfoModel.setComplaintCause(etComplainSuggest.getText().toString());

			paraObject.setCustomerId(MyApplication.customerId);
			paraObject.setTokenKey(MyApplication.tokenKey);
			paraObject.setRedundancyObj1(complainInfoModel);

			StringEntity se = HttpUtil.setJsonParameterObject(10005,6, paraObject);
			String command = "100056";

			// The reply uses SUBMIT_COMPLAIN as its message what, which is the same value the
			// button listener uses as its action.
			HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL,handler, SUBMIT_COMPLAIN, command, se);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * A resultStatus of -1 shows a connection-error toast. A null or "{}" body is ignored. A
	 * resultCode of "0" shows the server message, or a generic error if it has none. Any other
	 * code is handled per command.
	 */
	private void processingResult(Bundle result) {
		String command = result.getString("command");

		if (result.getInt("resultStatus") == -1) {
			ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);

		} else {

			String resultData = result.getString("responseBody");
			System.out.println("接口返回：" + command + "  " + resultData);
			Log.i(TAG, "接口返回：" + command + "  " + resultData);
			if (resultData != null && !resultData.equals("{}")) {

				Gson gsonResult = new Gson();
				ResultValueObject resultValueObject = gsonResult.fromJson(resultData, ResultValueObject.class);

				if (resultValueObject.getResultCode().equals("0")) {
					if (resultValueObject.getResultMessage() != null) {

						ToastUtil.showToast(_this, resultValueObject.getResultMessage(), 1000);
					} else {
						ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
					}
				} else {

					Gson gson = new Gson();
					// The 100054 reply posts the show message even when resultObj2 is null, so the
					// handler decides between display and the failure toast.
					if (command.equals("100054")) {
						String json;
						// When resultObj2 is null the earlier driverInfoModel, initially null, is
						// kept, and a null one shows the failure toast.
						if (resultValueObject.getResultObj2() != null) {
							json = gson.toJson(resultValueObject.getResultObj2());
							driverInfoModel = gson.fromJson(json,DriverInfoModel.class);
						}
						handler.sendEmptyMessage(SHOW_ORDERINTERCITYCARDETAIL);
					}
					if (command.equals("100057")) {
						String json;
						if (resultValueObject.getResultObj1() != null) {
							 json = gson.toJson(resultValueObject.getResultObj1());
							
							// A TypeToken gives Gson the generic List type, which a plain Class
							// argument cannot express.
							complainOptionList = gson.fromJson(json, new TypeToken<List<OrderComplainOptionModel>>() {}.getType());
							// The show message is posted only when resultObj1 is present, so
							// without it the form never gets a submit listener.
							handler.sendEmptyMessage(SHOW_COMPLAINOPTION);
						}
					}
					else if (command.equals("100056")) {
						// This toast is followed by a second one in the SUBMIT_COMPLAIN_SUCCESS
						// handler before the screen finishes.
						ToastUtil.showToast(_this, getResources().getString(R.string.toast_submit_success), 2000);
						handler.sendEmptyMessage(SUBMIT_COMPLAIN_SUCCESS);
					}
					
					
				}
			}
		}
	}
	/**
	 * @Title:showDriverInfo
	 * @Description:显示司机信息
	 */
	private void showDriverInfo() {
		ivDriverPhonecall.setContentDescription(String.valueOf(driverInfoModel.getPhoto()));
		tvDriverName.setText(driverInfoModel.getDriverName());
		tvPlateNumber.setText(driverInfoModel.getPlateNumber());
		tvDriverScore.setText(""+driverInfoModel.getScore());
		
		// With a null score the text falls back to "0.0" and the rating bar keeps its current
		// value.
		if(driverInfoModel.getScore()!=null){
			tvDriverScore.setText(""+driverInfoModel.getScore());
			rbDriverScoreBar.setRating(driverInfoModel.getScore());
		}else{
			tvDriverScore.setText("0.0");
		}
		
	}
	 /**
	  * The downloader is created on first use and reused after that.
	  */
	 ImageDownloader mDownloader;
	private void getDriverBitmap(){
        if(mDownloader==null){
            mDownloader = new ImageDownloader();
        }
        if(mDownloader!=null){

            // The photo at url is downloaded using MyApplication.tempDriverPhotoDownLoad, and the
            // callback puts the bitmap into ivDriveinfo.
            mDownloader.imageDownload(url, ivDriveinfo,

                    MyApplication.tempDriverPhotoDownLoad,this,

                    new OnImageDownload() {

                        @Override

                        public void onDownloadSucc(Bitmap bm,String c_url, ImageView mImageView) {
                        	ivDriveinfo.setImageBitmap(bm);
                        }

                        });

        }
        

    }
	/**
	 * Starts empty and is set to the driver's photo value before each download.
	 */
	private String url="";
}
