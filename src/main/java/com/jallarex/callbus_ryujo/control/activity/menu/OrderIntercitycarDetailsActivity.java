/*
 * Shows the details of one intercity order and its travel history. onCreate reads orderId and
 * orderStatu from the intent, finds the views and posts the detail request. The handler routes
 * both server responses to processingResult, which picks its branch by the command string. The
 * detail branch fills orderDetailModel, driverInfoModel and businessListModel and posts
 * SHOW_ORDERINTERCITYCARDETAIL, which copies the start address and coordinates, requests the
 * travel record, loads the driver photo and fills the text views. The travel record is asked for
 * only after the detail arrives, so the start position is already set when SHOW_TRAVELRECORD
 * builds the list adapter.
 */
package com.jallarex.callbus_ryujo.control.activity.menu;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.adapter.OrderIntercitycarDetailsAdapter;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.BusinessModel;
import com.jallarex.callbus_ryujo.model.DriverInfoModel;
import com.jallarex.callbus_ryujo.model.OrderDetailModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.model.TravelRecordModel;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;
import com.jallarex.callbus_ryujo.utils.imagedownloaded.ImageDownloader;
import com.jallarex.callbus_ryujo.utils.imagedownloaded.OnImageDownload;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 *
 * 订单详情
 *
 */
public class OrderIntercitycarDetailsActivity extends Activity implements View.OnClickListener {

    private Context context;												// 当前上下文
    private Activity _this;
    private Handler handler;
    private static final String TAG = "RequstClient";

    private TextView tvTitle;					// 标题
    private Button btnBack;						// 返回按钮
    private TextView tvStartPoint;
    private TextView tvEndPoint;
    private TextView tvStartTime;
    private TextView tvPeopleNumber;
    private TextView tvBusinessType;
    private ImageView ivDriverhead;
    private View parentView;
    private ListView lvDetails;
    private OrderIntercitycarDetailsAdapter adapter;

    /**
     * Handler codes: 1 and 3 carry the detail and travel-record responses, 2 and 4 show their
     * parsed results.
     */
    private static final int GET_ORDERINTERCITYCARDETAIL_SUCCESS = 1;
    private static final int SHOW_ORDERINTERCITYCARDETAIL = 2;
    private static final int GET_TRAVELRECORD_SUCCESS = 3;
    private static final int SHOW_TRAVELRECORD = 4;

    /**
     * Read once from the intent in onCreate; both requests send it as the order key.
     */
    private Long orderId;
    /**
     * Passed unchanged to the travel-record adapter.
     */
    private int orderStatu;
    private List<TravelRecordModel> travelRecordList = new ArrayList<TravelRecordModel>();
    /**
     * These models start as empty objects, so the getters have an object to call on when a
     * response leaves a part out; processingResult replaces each one with its parsed value.
     */
    private OrderDetailModel orderDetailModel = new OrderDetailModel();
    private DriverInfoModel driverInfoModel = new DriverInfoModel();
    private List<BusinessModel> businessListModel = new ArrayList<BusinessModel>();
    /**
     * Copied from the order's start point before the travel record is requested, then passed to
     * its adapter.
     */
    private String myPositionAddress;
    private Double myPositionLatPoint;
    private Double myPositionLngPoint;
    /**
     * The driver photo address, set from driverInfoModel just before getDriverBitmap runs.
     */
    private String url = "";
    /**
     * Created on the first getDriverBitmap call and reused after that.
     */
    ImageDownloader mDownloader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_intercitycar_details);

        context = this;
        _this=this;
        // Adds this instance to CacheActivity's shared list once; a repeated call finds it already
        // there.
        if (CacheActivity.activityList.contains(this) == false) {
            CacheActivity.addActivity(this);
        }
        Intent intent = getIntent();

        // A missing extra leaves -1 in both fields, and -1 is then sent as the order id.
        orderId = intent.getLongExtra("orderId",-1);
        orderStatu = intent.getIntExtra("orderStatu",-1);

        // The views are found before the handler exists, since the handler's cases write to them.
        initView();
        handler = new Handler(){
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                switch (msg.what) {
                    case GET_ORDERINTERCITYCARDETAIL_SUCCESS:
                        processingResult(msg.getData());
                        break;
                    case SHOW_ORDERINTERCITYCARDETAIL:
                        myPositionAddress = orderDetailModel.getStartAddress();
                        myPositionLatPoint = orderDetailModel.getStartLat();
                        myPositionLngPoint = orderDetailModel.getStartLon();
                        // Requested here rather than in onCreate, so the start position above is
                        // already set when SHOW_TRAVELRECORD builds the adapter.
                        getTravelRecord(orderId);
                        if(null != driverInfoModel){
                            url = driverInfoModel.getPhoto();
                            getDriverBitmap();
                        }
                        showOrderInfo();
                        break;
                    case GET_TRAVELRECORD_SUCCESS:
                        processingResult(msg.getData());
                        break;
                    case SHOW_TRAVELRECORD:
                        // A new adapter is built on every travel-record response, replacing any
                        // earlier one.
                        adapter = new OrderIntercitycarDetailsAdapter(OrderIntercitycarDetailsActivity.this,
                                travelRecordList, myPositionLatPoint, myPositionLngPoint, myPositionAddress, orderStatu);
                        lvDetails.setAdapter(adapter);
                        break;
                    default:
                        break;
                }
            }
        };

        // Only the detail request is sent at start; the rest of the chain follows from its
        // response.
        getOrderIntercitycarDetail();
    }


    private void initView(){
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("订单详情");
        btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        tvStartPoint = (TextView) findViewById(R.id.tvStartPoint);
        tvEndPoint = (TextView) findViewById(R.id.tvEndPoint);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvPeopleNumber = (TextView) findViewById(R.id.tvPeopleNumber);
        tvBusinessType = (TextView) findViewById(R.id.tvBusinessType);

        ivDriverhead = (ImageView) findViewById(R.id.ivDriverhead);
        // The bundled driver icon stays shown until the downloaded photo replaces it.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.driver_icon);
        ivDriverhead.setImageBitmap(bitmap);
        ivDriverhead.setOnClickListener(this);

        lvDetails = (ListView) findViewById(R.id.lvDetails);
    }

    /**
     * Fills the text views from orderDetailModel, so it is only called after the detail response
     * has been parsed.
     */
    private void showOrderInfo(){
        tvStartPoint.setText(orderDetailModel.getStartAddress());
        tvEndPoint.setText(orderDetailModel.getEndAddress());
        tvStartTime.setText(orderDetailModel.getStartDate());
        tvPeopleNumber.setText("我有"+orderDetailModel.getCustomerNum()+"人");
        // Only the first entry's name is shown; with no entry the row stays empty.
        if (businessListModel.size() > 0) {
            tvBusinessType.setText(businessListModel.get(0).getBusinessName());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }

    private void getOrderIntercitycarDetail(){
        try {
            ParameterValueObject paraObject = new ParameterValueObject();
            paraObject.setCustomerId(MyApplication.customerId);
            paraObject.setTokenKey(MyApplication.tokenKey);
            paraObject.setRedundancy1(orderId);
            paraObject.setRedundancy2(2);
            // The codes 10005 and 4 give the command "100054", which processingResult matches to
            // treat the response as order detail.
            StringEntity stringEntity = HttpUtil.setJsonParameterObject(10005,4,paraObject);
            String command = "100054";
            HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL,handler, GET_ORDERINTERCITYCARDETAIL_SUCCESS,command,stringEntity);
        }catch (Exception ex){
            // Failures while building or posting the request are only printed, so the screen keeps
            // its initial values.
            ex.printStackTrace();
        }
    }

    private void getTravelRecord(Long orderId){
        try {
            ParameterValueObject paraObject = new ParameterValueObject();
            paraObject.setCustomerId(MyApplication.customerId);
            paraObject.setTokenKey(MyApplication.tokenKey);
            paraObject.setRedundancy1(orderId);
            paraObject.setRedundancy2(0);
            // The codes 10005 and 3 give the command "100053", which processingResult matches as
            // the travel record.
            StringEntity stringEntity = HttpUtil.setJsonParameterObject(10005,3,paraObject);
            String command = "100053";
            HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL,handler, GET_TRAVELRECORD_SUCCESS,command,stringEntity);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * 处理返回结果集
     */
    private void processingResult(Bundle bundle) {
        String command = bundle.getString("command");
        int resultStatus=bundle.getInt("resultStatus");
        // A failed connection only shows a toast. Neither request is retried, and after a failed
        // detail request the travel record is never asked for.
        if (resultStatus == -1) {
            ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
        } else {
            String responseBody = bundle.getString("responseBody");
            System.out.println("接口返回：" + command + "  " + responseBody);
            Log.i(TAG, "接口返回：" + command + "  " + responseBody);

            if (responseBody != null && !responseBody.equals("{}")) {
                Gson gsonResult = new Gson();
                ResultValueObject resultValueObject = gsonResult.fromJson(responseBody, ResultValueObject.class);
                // A result code of "0" is handled as an error: the server message, or a generic
                // one, is toasted and nothing is shown.
                if (resultValueObject.getResultCode().equals("0")) {
                    if (null != resultValueObject.getResultMessage()) {
                        ToastUtil.showToast(_this, resultValueObject.getResultMessage(), 1000);
                    } else {
                        ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
                    }
                } else {
                    Gson resultGson = new Gson();
                    String resultStr1;
                    if(command.equals("100054")){
                        // Each part is turned back into JSON and parsed into its model type; a
                        // missing part keeps the model already held.
                        if (null != resultValueObject.getResultObj1()) {//订单详情
                            resultStr1 = resultGson.toJson(resultValueObject.getResultObj1());
                            orderDetailModel = resultGson.fromJson(resultStr1, OrderDetailModel.class);
                        }
                        if (null != resultValueObject.getResultObj2()) {//司机介绍
                            resultStr1 = resultGson.toJson(resultValueObject.getResultObj2());
                            driverInfoModel =resultGson.fromJson(resultStr1, DriverInfoModel.class);
                        }
                        if (null != resultValueObject.getResultObj3()) {//业务类别集合
                            resultStr1 = resultGson.toJson(resultValueObject.getResultObj3());
                            businessListModel =resultGson.fromJson(resultStr1, new TypeToken<List<BusinessModel>>(){}.getType());
                        }
                        // Posted even when all three parts are missing, so the screen is then
                        // drawn from the models already held.
                        handler.sendEmptyMessage(SHOW_ORDERINTERCITYCARDETAIL);
                    } else if(command.equals("100053")) {//行车历史记录
                        // The record list comes from the first result part, parsed as a list of
                        // TravelRecordModel.
                        resultStr1 = resultGson.toJson(resultValueObject.getResultObj1());
                        travelRecordList =resultGson.fromJson(resultStr1, new TypeToken<List<TravelRecordModel>>(){}.getType());
                        handler.sendEmptyMessage(SHOW_TRAVELRECORD);
                    }
                }
            }
        }
    }

    /**
     * Downloads the photo at url into ivDriverhead with the shared ImageDownloader, and the
     * success callback sets the bitmap on ivDriverhead.
     */
    private void getDriverBitmap(){
        if(mDownloader == null){
            mDownloader = new ImageDownloader();
        }
        if(mDownloader != null){
            mDownloader.imageDownload(url,ivDriverhead, MyApplication.tempDriverPhotoDownLoad,this,new OnImageDownload() {

                @Override
                public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView) {
                    ivDriverhead.setImageBitmap(bitmap);
                }
            });
        }
    }
}
