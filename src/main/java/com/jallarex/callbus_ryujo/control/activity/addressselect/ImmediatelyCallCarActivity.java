/*
 * Confirms an immediate or reserved ride by turning two chosen addresses into a driving route, a
 * server price quote and finally an order request. Each address update (from the launching intent,
 * onNewIntent or onActivityResult) stores the coordinates and posts message 0 to the handler,
 * which starts an asynchronous AMap drive route search. onDriveRouteSearched stores a usable
 * result and posts message 1, where distance and duration are derived, submit is enabled and the
 * reference price is requested. Submitting sends those same fields plus both addresses, and a
 * successful reply posts message 3, which returns to MainActivity with every route collected.
 * Login fields are copied from MainActivity statics in onResume, so both server calls depend on
 * that having run.
 */
package com.jallarex.callbus_ryujo.control.activity.addressselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.main.MainActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.JsonParameterObject;
import com.jallarex.callbus_ryujo.model.LxOrder1;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * 说明  ：即时用车确认与预约订单确认的界面
 */
public class ImmediatelyCallCarActivity extends Activity implements View.OnClickListener,
        RouteSearch.OnRouteSearchListener{
    /**
     * Public static, so every instance shares it; onCreate overwrites both values with the real
     * display size in pixels, and the 480x800 defaults only apply before the first onCreate.
     */
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    private TextView title;
    private Button btn_back;
    private EditText startpoint,endpoint,starttime;
    private LinearLayout layout_reference_price;
    private TextView reference_price;
    private Button btn_submit;
    private RelativeLayout layout_order_time,layout_divideLine4;
    private String locationAddress;
    private LatLonPoint locationLatLonPoint,startLatLonPoint,endLatLonPoint;
    /**
     * Device location handed over by the caller; it seeds the start point and is sent with the
     * order as the customer's position even after the user picks a different start address.
     */
    private Double locationLatPoint;
    private Double locationLngPoint;
    /**
     * Read in onCreate, where 1 means the caller already supplied an end point, and again in
     * onNewIntent, where 2 means a time-picker result and any other value an address result.
     */
    private int startflag =0;
    //从MainActivity获取登录信息
    private String tokenKey;
    private Long customerid;
    private String phonenumber;

    /**
     * 0 keeps the order-time row hidden and the first title; any other value switches to the
     * second title and shows the time row, and the value is sent as the order type.
     */
    private int orderType;  //订单类型
    /**
     * Whole minutes, truncated from the route duration in seconds.
     */
    private int duration;  //使用时间
    /**
     * Whole kilometres, rounded from the route distance in metres.
     */
    private int distance;  //使用距离

    private RouteSearch routeSearch;
    private DriveRouteResult driveRouteResult;
    /**
     * Passed unchanged as the mode argument of every DriveRouteQuery.
     */
    private int drivingMode =2;
    /**
     * Grows by one entry for every successful route search during the activity's life, not only
     * the latest, and the whole list is handed to MainActivity after a successful order.
     */
    private List<DriveRouteResult> driveRouteResults=new ArrayList<DriveRouteResult>();
    /**
     * Last reference price returned by the server; it is only displayed, never sent back.
     */
    private Double totalmoney;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_immediately_callcar);

        //设置屏幕大小
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        screenHeight = metric.heightPixels;   // 屏幕高度（像素）

        title = (TextView)findViewById(R.id.title);
        title.setText(getResources().getString(R.string.title_name1));
        btn_back = (Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        startpoint =(EditText)findViewById(R.id.startpoint);
        endpoint =(EditText)findViewById(R.id.endpoint);
        layout_reference_price=(LinearLayout)findViewById(R.id.layout_reference_price);
        reference_price=(TextView)findViewById(R.id.reference_price);
        // The price stays hidden until the server answers a quote request, and submit stays
        // disabled until a route has arrived.
        layout_reference_price.setVisibility(View.INVISIBLE);
        btn_submit=(Button)findViewById(R.id.btn_submit);
        btn_submit.setEnabled(false);
        startpoint.setOnClickListener(this);
        endpoint.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        layout_divideLine4 =(RelativeLayout)findViewById(R.id.layout_divideLine4);
        layout_order_time =(RelativeLayout)findViewById(R.id.layout_order_time);
        starttime =(EditText)findViewById(R.id.starttime);
        starttime.setOnClickListener(this);
        layout_divideLine4.setVisibility(View.GONE);
        layout_order_time.setVisibility(View.GONE);

        //获取启动本界面时传过来的值
        Intent intent=getIntent();
        orderType=intent.getIntExtra("orderType",0);
        // Both rows were already hidden above, so only a reservation (nonzero orderType) changes
        // the layout here.
        if(orderType==0) {
            layout_divideLine4.setVisibility(View.GONE);
            layout_order_time.setVisibility(View.GONE);
        }else {
            title.setText(getResources().getString(R.string.title_name2));
            layout_divideLine4.setVisibility(View.VISIBLE);
            layout_order_time.setVisibility(View.VISIBLE);
        }
        locationLatPoint=intent.getDoubleExtra("locationLatPoint",0);
        locationLngPoint=intent.getDoubleExtra("locationLngPoint",0);
        locationAddress=intent.getStringExtra("locationAddress");

        // The start point defaults to the caller's location, with the caller's address text shown
        // in the start field.
        locationLatLonPoint=new LatLonPoint(locationLatPoint,locationLngPoint);  //构造定位点
        startLatLonPoint=locationLatLonPoint;
        startpoint.setText(locationAddress);
        startflag=intent.getIntExtra("startflag",0);
        if(startflag==1){
            List<PoiItem> poiItem=(List<PoiItem>) intent.getSerializableExtra("poiItem");  //获取PoiItem列表
            endpoint.setText(poiItem.get(0).getTitle()); //将终点文本框的显示数据设置为地址点的标题
            endLatLonPoint=poiItem.get(0).getLatLonPoint(); //获取该地址点的经纬度
            // The message is only processed after onCreate returns, so routeSearch, created just
            // below, exists by the time the handler calls searchRouteResult.
            handler.sendEmptyMessage(0);
        }
        // 获取RouteSearch 对象，并设置监听
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    /**
     * Drives the screen's steps on the main thread: 0 requests a route for the current pair, 1
     * consumes a route result, 3 leaves after a successful order; other codes are ignored.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // A route is requested only while both address fields hold text, and submit
                    // waits for it in case 1. If either is empty, the price is hidden again and
                    // submit stays disabled.
                    if(!(startpoint.getText().toString()).equals("")&& !(endpoint.getText().toString()).equals("")){
                        // Disabled while the new route is pending, so an order cannot go out with
                        // the distance and duration of the previous address pair.
                        btn_submit.setEnabled(false);
                        searchRouteResult(startLatLonPoint,endLatLonPoint);
                    }else {
                        layout_reference_price.setVisibility(View.INVISIBLE);
                        btn_submit.setEnabled(false);
                    }
                    break;
                case 1:
                    if(driveRouteResult!=null) {
                        // Only the first path is used; adding 0.5 before truncating rounds to the
                        // nearest kilometre, e.g. 12,345 m gives 12.845 → 12 and 12,600 m gives
                        // 13.1 → 13.
                        distance = (int) (((float) driveRouteResult.getPaths().get(0).getDistance() / 1000) + 0.5);
                        // Integer division truncates, e.g. 359 s becomes 5 minutes.
                        duration = (int) ((driveRouteResult.getPaths().get(0).getDuration()) / 60);
                        btn_submit.setEnabled(true);
                        // Must run after distance and duration are set, because the quote request
                        // reads those fields.
                        getReferencePriceFromServer(); //获取参考价格
                    }

                    break;
                case 3:
                    Intent intent=new Intent();
                    intent.setClass(ImmediatelyCallCarActivity.this,MainActivity.class);
                    // Carries every route result collected so far; flag 0 here distinguishes this
                    // return from the back button, which sends flag 1.
                    intent.putExtra("driveRouteResults",(Serializable) driveRouteResults);
                    intent.putExtra("flag",0);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * 在Activity重新显示在窗口前被调用
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Copied on every resume, so login values MainActivity sets after this screen was created
        // still reach the quote and order requests.
        tokenKey= MainActivity.tokenKey;
        customerid=MainActivity.customerid;
        phonenumber= MainActivity.phone_num;
    }
    /**
     * 监听界面上各个控件的点击事件
     */
    @Override
    public void onClick(View v) {
        // One intent object is shared by every branch; only the clicked view's branch fills it in.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.startpoint:
                // Launched with startActivity rather than startActivityForResult, so no result
                // from this launch arrives in onActivityResult.
                intent.setClass(ImmediatelyCallCarActivity.this, AddressSelectActivity.class);
                intent.putExtra("pointType", 0);  //0表示选择起点的地址信息
                // sourceType 1 is passed unchanged to the address picker.
                intent.putExtra("sourceType",1);
                startActivity(intent);
                break;
            case R.id.endpoint:
                intent.setClass(ImmediatelyCallCarActivity.this, AddressSelectActivity.class);
                intent.putExtra("pointType", 1);  //1表示选择终点的地址信息
                intent.putExtra("sourceType",1);
                startActivity(intent);
                break;
            case R.id.starttime:
                intent.setClass(ImmediatelyCallCarActivity.this,TimePickerActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_submit:
                submitOrder();
                break;
            case R.id.btn_back:
                // Returns to MainActivity with flag 1 and finishes this screen without submitting.
                intent.setClass(ImmediatelyCallCarActivity.this,MainActivity.class);
                intent.putExtra("flag",1);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 在用startActivityForResult启动一个Activity时要重写onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode 1 is handled, and a null data intent is ignored entirely; the rest
        // mirrors the address branch of onNewIntent.
        if (data != null) {
            if (requestCode==1) {
                List<PoiItem> poiItem=(List<PoiItem>) data.getSerializableExtra("poiItem");  //获取PoiItem列表
                int pointType=data.getIntExtra("pointType",0);
                // With an empty or missing list a toast is shown and the previous coordinates and
                // text stay in place, so no new route is requested.
                if(poiItem != null&&poiItem.size() > 0) {
                    if(pointType ==0){
                        startpoint.setText(poiItem.get(0).getTitle()); //将起点文本框的显示数据设置为地址点的标题
                        startLatLonPoint =poiItem.get(0).getLatLonPoint(); //获取该地址点的经纬度
                    }else{
                        endpoint.setText(poiItem.get(0).getTitle()); //将终点文本框的显示数据设置为地址点的标题
                        endLatLonPoint =poiItem.get(0).getLatLonPoint(); //获取该地址点的经纬度
                    }
                    handler.sendEmptyMessage(0);
                } else {
                    Toast.makeText(ImmediatelyCallCarActivity.this, "没有搜索到相关数据", Toast.LENGTH_SHORT).show();
                }
            }

        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        startflag=intent.getIntExtra("startflag",0);
        if(startflag==2){
            String orderTime=intent.getStringExtra("orderTime");
            // An empty time string leaves the previously shown time unchanged.
            if(!orderTime.equals("")){
                starttime.setText(orderTime);
            }
        }else{
            List<PoiItem> poiItem=(List<PoiItem>) intent.getSerializableExtra("poiItem");  //获取PoiItem列表
            int pointType=intent.getIntExtra("pointType",0);
            // Only the first POI is used; pointType 0 replaces the start, any other value the end,
            // and then a fresh route is requested for the new pair.
            if(poiItem != null&&poiItem.size() > 0) {
                if(pointType ==0){
                    startpoint.setText(poiItem.get(0).getTitle()); //将起点文本框的显示数据设置为地址点的标题
                    startLatLonPoint =poiItem.get(0).getLatLonPoint(); //获取该地址点的经纬度
                }else{
                    endpoint.setText(poiItem.get(0).getTitle()); //将终点文本框的显示数据设置为地址点的标题
                    endLatLonPoint =poiItem.get(0).getLatLonPoint(); //获取该地址点的经纬度
                }
                handler.sendEmptyMessage(0);
            } else {
                Toast.makeText(ImmediatelyCallCarActivity.this, "没有搜索到相关数据", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Returns immediately; the route arrives later in onDriveRouteSearched through the listener
     * set in onCreate.
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint){
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null,null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }
    @Override
    public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // Only code 0 with at least one path posts message 1; every other outcome just shows a
        // toast, so submit stays disabled, since message 0 disabled it before the search.
        if (rCode == 0) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                driveRouteResult = result;
                // Appended on each successful search, so repeated address changes add several
                // entries.
                driveRouteResults.add(driveRouteResult);
                handler.sendEmptyMessage(1);
            } else {
                Toast.makeText(ImmediatelyCallCarActivity.this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(ImmediatelyCallCarActivity.this, "搜索失败,请检查网络连接！", Toast.LENGTH_SHORT).show();
        } else if (rCode == 32) {
            Toast.makeText(ImmediatelyCallCarActivity.this, "key验证无效！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ImmediatelyCallCarActivity.this, "未知错误，请稍后重试!错误码为" + rCode, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

    }
    /**
     * 获取参考价格
     */
    private void getReferencePriceFromServer() {
        // Sends request class 10003, method 1, with the login fields and the current distance and
        // duration; a reply whose result code is not "0" makes the price visible.
        try {
            // 拼接json数据
            JsonParameterObject jsonObject = new JsonParameterObject();
            ParameterValueObject paraObject = new ParameterValueObject();
            Gson gsonParam = new Gson();

            // 使用redundancy1和redundancy2传递使用公里数和使用时间
            paraObject.setTokenKey(tokenKey);
            paraObject.setCustomerId(customerid);
            paraObject.setRedundancy1(new Long(distance));
            paraObject.setRedundancy2(duration);

            jsonObject.setRequestClass(10003);
            jsonObject.setRequestMethod(1);
            jsonObject.setParaObject(paraObject);

            String jsonString = gsonParam.toJson(jsonObject);
            StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
            HttpUtil.post(ImmediatelyCallCarActivity.this, MyApplication.CUSTOMER_BASEURL, stringEntity,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers,
                                              String responseBody,
                                              Throwable e) {
                            super.onFailure(statusCode, headers, responseBody, e);
                            Toast.makeText(ImmediatelyCallCarActivity.this,"您的网络出问题了，请检查后重试",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            // A 200 reply still has to be checked, since a result code of "0"
                            // carries an error message instead of a price.
                            if (statusCode == 200) {
                                Gson gsonResult = new Gson();
                                // 返回一个ResultValueObject类型的对象
                                ResultValueObject resultValueObject = gsonResult.fromJson(
                                        responseBody, ResultValueObject.class);
                                if (resultValueObject.getResultCode().equals("0")) {
                                    // 前端展示错误信息
                                    Toast.makeText(ImmediatelyCallCarActivity.this, resultValueObject.getResultMessage(),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // 设置返回的参考价格
                                    totalmoney = resultValueObject.getRedundancyDouble1();
                                    layout_reference_price.setVisibility(View.VISIBLE);
                                    reference_price.setVisibility(View.VISIBLE);
                                    reference_price.setText(String.valueOf(totalmoney)+"");
                                    Toast.makeText(ImmediatelyCallCarActivity.this, resultValueObject.getResultMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(ImmediatelyCallCarActivity.this, "服务器连接失败，请重新尝试",
                                        Toast.LENGTH_SHORT).show();
                            }

                        }

                    });

        } catch (Exception e) {
            // Failures while building the request are only printed; the user sees nothing and
            // submit keeps its current state.
            e.printStackTrace();
        }
    }
    /**
     * 提交订单
     */
    private void submitOrder() {
        // Uses request class 10003, method 3, and packs an LxOrder1 with start and end
        // coordinates, the address texts, and the predicted distance and duration into
        // redundancyObj1, alongside the login fields and the device location.
        try {
            // 拼接json数据
            JsonParameterObject jsonObject = new JsonParameterObject();
            ParameterValueObject paraObject = new ParameterValueObject();
            LxOrder1 order = new LxOrder1();
            Gson gsonParam = new Gson();
            // Start and end coordinates are read from the fields set by the address handlers, so
            // both must have been assigned before submit is pressed; the button only becomes
            // enabled after a route for them arrived.
            order.setOrdertype(new Long(orderType));
            order.setBeginlongitude(startLatLonPoint.getLongitude());
            order.setBeginlatitude(startLatLonPoint.getLatitude());
            order.setBeginaddress(startpoint.getText().toString());
            order.setEndlongitude(endLatLonPoint.getLongitude());
            order.setEndlatitude(endLatLonPoint.getLatitude());
            order.setEndaddress(endpoint.getText().toString());
            order.setPredictrange(new Double(distance));
            order.setPredictusetime(new Long(duration));
            // The subscribe time is taken from Tools.getNowDate at the moment of submission.
            Date date = Tools.getNowDate();
            order.setSubscribetime(date);

            paraObject.setTokenKey(tokenKey);
            paraObject.setCustomerId(customerid);
            paraObject.setLongitude(locationLngPoint);
            paraObject.setLatitude(locationLatPoint);
            paraObject.setRedundancyObj1(order);

            jsonObject.setRequestClass(10003);
            jsonObject.setRequestMethod(3);
            jsonObject.setParaObject(paraObject);

            String jsonString = gsonParam.toJson(jsonObject);
            StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
            HttpUtil.post(ImmediatelyCallCarActivity.this, MyApplication.CUSTOMER_BASEURL, stringEntity,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers,
                                              String responseBody,
                                              Throwable e) {
                            super.onFailure(statusCode, headers, responseBody, e);
                            Toast.makeText(ImmediatelyCallCarActivity.this,"您的网络出问题了，请检查后重试",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            if (statusCode == 200) {
                                Gson gsonResult = new Gson();
                                // 返回一个ResultValueObject类型的对象
                                ResultValueObject resultValueObject = gsonResult.fromJson(
                                        responseBody, ResultValueObject.class);
                                if (resultValueObject.getResultCode().equals("0")) {
                                    // 前端展示错误信息
                                    Toast.makeText(ImmediatelyCallCarActivity.this, resultValueObject.getResultMessage(),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // The navigation runs after this callback returns, so the
                                    // success toast below is still shown before the activity
                                    // finishes.
                                    handler.sendEmptyMessage(3);
                                    Toast.makeText(ImmediatelyCallCarActivity.this, resultValueObject.getResultMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(ImmediatelyCallCarActivity.this, "服务器连接失败，请重新尝试",
                                        Toast.LENGTH_SHORT).show();
                            }

                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
