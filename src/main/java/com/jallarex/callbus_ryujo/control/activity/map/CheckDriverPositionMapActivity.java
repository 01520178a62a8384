/*
 * Shows a map with three points: a fixed position and its address from the launching intent, the
 * device's own live fix, and the driver's latest position fetched from the server for one order. A
 * single Handler, created on the main thread, drives the work through messages. A location fix
 * posts 110, which recentres the map and starts a reverse geocode whose success posts 2 to pin the
 * device. Each onResume sends a server request whose reply arrives as 3, is parsed, and posts 4 to
 * draw the driver's car marker. After either pin is drawn, the camera is fitted to every point
 * known so far, and the steps pass data through shared fields (fix, driver position, markers).
 */
package com.jallarex.callbus_ryujo.control.activity.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.GpsPointModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * Acts as its own listener for location fixes, reverse geocoding, marker clicks and info-window
 * rendering, so every callback works on this instance's fields.
 */
public class CheckDriverPositionMapActivity extends Activity implements GeocodeSearch.OnGeocodeSearchListener, AMapLocationListener, AMap.InfoWindowAdapter,
        AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener {
    private static final String TAG = "CheckDriverPositionMapActivity";
    private MapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;

    private Button btnBack;
    private TextView tvTitle;

    private Context context;
    private Activity _this;
    private Long orderId;
    private Double myPositionLngPoint;
    private Double myPositionLatPoint;
    private String myPositionAddress;
    private Double driverPositionLngPoint;
    private Double driverPositionLatPoint;
    private String driverPositionAddress;
    private Double locationLngPoint;
    private Double locationLatPoint;
    private String locationAddress;

    private GeocodeSearch geocoderSearch;
    /**
     * Both markers are kept so the previous pin can be removed before a replacement is added.
     */
    private Marker driverMarker;
    private Marker locationMarker;
    private LocationSource.OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Most recent AMap fix, written by onLocationChanged and read when messages 110 and 2 are
     * handled.
     */
    private AMapLocation location;
    /**
     * Set on each handled fix and included in mapZoomToSpan from then on.
     */
    private LatLonPoint locationLatLonPoint;
    private LatLonPoint myPositionLatLonPoint;
    private LatLonPoint driverPositionLatLonPoint;
    /**
     * Latest driver point from the server; null until the first successful reply, which keeps it
     * out of mapZoomToSpan until then.
     */
    private GpsPointModel driverPosition;

    /**
     * Message code for a fresh location fix; codes 2, 3 and 4 below are used as bare numbers.
     */
    private static final int LOCATION_SUCCESS = 110;
    /**
     * Public and static, so each onCreate replaces it with the newest instance's handler, and the
     * callbacks here post through whatever it currently holds.
     */
    public static Handler handler;// 处理异步消息
    public static Boolean thread_IsExit = false;// 线程结束标识
    private String drivePhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkdriverposition_map);
        context = this;
        _this = this;
        Intent intent = getIntent();
        // orderId arrives as a Long, as OrderIntercitycarDetailsAdapter puts it.
        orderId = intent.getLongExtra("orderId", -1);
        // Missing coordinates default to 0, and because these fields are boxed Doubles they are
        // never null afterwards, so the intent point is always drawn and always fitted, at 0,0 if
        // the extras were absent.
        myPositionLatPoint = intent.getDoubleExtra("myPositionLatPoint", 0);
        myPositionLngPoint = intent.getDoubleExtra("myPositionLngPoint", 0);
        myPositionAddress = intent.getStringExtra("myPositionAddress");
        drivePhone = intent.getStringExtra("drivePhone");
        initView();
        initMap(savedInstanceState);
        // Built on the main thread, so every message below, including those sent from geocode,
        // location and HTTP callbacks, is handled on the UI thread where map calls are made.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Recentres at zoom 14 on the stored fix and reverse-geocodes it; a successful
                    // geocode then leads to message 2.
                    case LOCATION_SUCCESS:
                        locationLatLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));
                        getAddress(locationLatLonPoint);
                        break;
                    // The default label may sit among the cases; Java still matches 2, 3 and 4 by
                    // value.
                    default:
                        break;
                    case 2:
                        // Only the newest own position keeps its pin.
                        if (locationMarker != null) {
                            locationMarker.remove();
                        }
                        // The pin is draggable, but dragging moves only the marker, not location
                        // or locationLatLonPoint.
                        locationMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_map_pin)).draggable(true));
                        mapZoomToSpan();
                        break;
                    case 3:
                        // 处理接口返回结果
                        // HttpUtil.postClient is given what code 3 in getDriverPosition, so every
                        // server reply lands here.
                        processingResult(msg.getData());
                        break;
                    // Sent by processingResult after driverPosition is set; the old car marker is
                    // dropped so only one remains.
                    case 4:
                        if (driverMarker != null) {
                            driverMarker.remove();
                        }
                        addDriverMarkerToMap();
                        mapZoomToSpan();
                        break;
                }
            }
        };
    }

    /**
     * Forwards resume to the MapView and then asks the server for the driver's position, so the
     * car marker is refreshed each time the screen returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

        //获得司机最新位置
        getDriverPosition();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        thread_IsExit = true;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView store its state so mapView.onCreate in initMap can restore it.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        thread_IsExit = true;
        // 停止定位（定位在onCreate中开启）
        mAMapLocationManager.removeUpdates(this);
        // Updates were removed just above, so this listener gets no further fixes before the proxy
        // is released.
        mAMapLocationManager.destroy();
    }

    private void initView() {
        // 标题控件
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("查看司机位置");
        tvTitle.setTextColor(getResources().getColor(R.color.black));
        // 后退按钮控件
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 按下后退后，关闭当前页面
                CheckDriverPositionMapActivity.this.finish();
            }
        });
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
            setUpMap();
        }
        // Fixed starting view at zoom 14, kept until the first handled fix moves the camera.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(28.194901, 113.014297), 14));
        mAMapLocationManager = LocationManagerProxy.getInstance(this);
        // Network ("lbs") provider with a 60,000 ms interval and a 14 m minimum distance; fixes
        // arrive in onLocationChanged(AMapLocation).
        mAMapLocationManager.requestLocationData("lbs", 60 * 1000, 14, this);
        mAMapLocationManager.setGpsEnable(true);
        // Drawn once here and never moved or removed afterwards.
        addMyPositionMarkerToMap();
    }

    private void setUpMap() {
        uiSettings.setScaleControlsEnabled(false);// 设置比例尺
        uiSettings.setZoomControlsEnabled(false);// 设置缩放按钮的可用性
        uiSettings.setCompassEnabled(false);// 设置指南针开启
        uiSettings.setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
        // Reverse-geocode results come back through onRegeocodeSearched on this activity.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * Returns at once; the outcome arrives later in onRegeocodeSearched.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint,
                200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only code 0 counts as success; any other code just shows a toast, so no device pin is
        // drawn for that fix.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                //获得乡镇名称
                String township = result.getRegeocodeAddress().getTownship();
                String address = result.getRegeocodeAddress().getFormatAddress();
                // 去掉地址中乡镇以前的字（地址中没有乡镇时保留全部）
                if (township != null && address.indexOf(township) >= 0) {
                    // Keeps the text after the first occurrence of the township, e.g. address
                    // "Prov City Town Road 5" with township "Town" gives indexOf 10 plus length 4,
                    // so substring(14) is " Road 5".
                    address = address.substring(address.indexOf(township)
                            + township.length(), address.length());
                }
                locationAddress = address;
                // Message 2 draws the pin from the stored fix, not from this result.
                handler.sendEmptyMessage(2);
            } else {
                Toast.makeText(this,
                        "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG)
                        .show();
            }
        } else if (rCode == 27) {
            Toast.makeText(this, "搜索失败,请检查网络连接！",
                    Toast.LENGTH_LONG).show();
        } else if (rCode == 32) {
            Toast.makeText(this, "key验证无效！", Toast.LENGTH_LONG)
                    .show();
        } else {
            Toast.makeText(this, "未知错误，请稍后重试!错误码为" + rCode,
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Forward geocoding is never requested here, so this callback has nothing to do.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Runs only for touches no child view consumed, and closes the screen on any such event,
     * whatever its action.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.finish();
        return super.onTouchEvent(event);
    }


    /**
     * Needs driverPosition to be set. showInfoWindow opens the window from getInfoWindow right
     * away, and render never reads the marker, so the empty title and snippet are not shown.
     */
    private void addDriverMarkerToMap() {
        driverMarker = aMap.addMarker(new MarkerOptions()
                .position(new LatLng(driverPosition.getLatitude(), driverPosition.getLongitude()))
                .title("").snippet("").icon(BitmapDescriptorFactory.fromResource(R.drawable.car_icon)));
        driverMarker.showInfoWindow();
    }

    /**
     * Renders dialog_my_position with the intent's address into a bitmap icon, so the address text
     * becomes part of the marker image at the intent's coordinates.
     */
    private void addMyPositionMarkerToMap() {
        // 显示一个视图
        View view = View.inflate(this, R.layout.dialog_my_position, null);
        TextView ivMyPosition = (TextView) view.findViewById(R.id.ivMyPosition);
        ivMyPosition.setText(myPositionAddress);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
        aMap.addMarker(new MarkerOptions()
                .position(new LatLng(myPositionLatPoint, myPositionLngPoint))
                .icon(bitmapDescriptor));
    }

    /**
     * Collects the device fix, the driver position and the intent point when present, then fits
     * the camera to all of them. Because the intent point is always set after onCreate, the list
     * holds at least one item. Before any fix or reply it holds one item; after both it holds
     * three.
     */
    private void mapZoomToSpan() {
        List<PoiItem> poiItems = new ArrayList<>();
        if (locationLatLonPoint != null) {
            // Only the coordinate matters for fitting; id, title and snippet are left null.
            PoiItem poiItem = new PoiItem(null, locationLatLonPoint, null, null);
            poiItems.add(poiItem);
        }
        if (driverPosition != null) {
            PoiItem poiItem2 = new PoiItem(null, new LatLonPoint(driverPosition.getLatitude(), driverPosition.getLongitude()), null, null);
            poiItems.add(poiItem2);
        }
        if (myPositionLatPoint != null && myPositionLngPoint != null) {
            PoiItem poiItem3 = new PoiItem(null, new LatLonPoint(myPositionLatPoint, myPositionLngPoint), null, null);
            poiItems.add(poiItem3);
        }
        if (poiItems != null && poiItems.size() > 0) {
            PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
            poiOverlay.zoomToSpan();
        }
    }

    /**
     * Plain Android listener callback; fixes are handled in the AMapLocation overload below.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 marks a usable fix. The fix is stored before the message is sent because
        // the handler reads it from the field.
        if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
            location = amapLocation;
            handler.sendEmptyMessage(LOCATION_SUCCESS);
        }
    }

    /**
     * getInfoWindow builds the whole window, so no separate contents view is supplied.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A fresh view is inflated each time the map asks for a window, and render wires its two
        // images.
        View view = getLayoutInflater().inflate(R.layout.dialog_driver_position, null);
        render(marker, view);
        return view;
    }

    /**
     * 自定义view的样式
     *
     * @param marker
     * @param view
     */
    public void render(Marker marker, View view) {
        ImageView ivDriverHead = (ImageView) view.findViewById(R.id.ivDriverHead);
        ImageView ivDriverPhone = (ImageView) view.findViewById(R.id.ivDriverPhone);
        ivDriverHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 司机的个人资料
            }
        });
        ivDriverPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 拨打司机电话
                Intent dialIntent = new Intent();
                // ACTION_CALL dials at once rather than opening the dialer, which on Android needs
                // the CALL_PHONE permission. The number is the drivePhone extra.
                dialIntent.setAction("android.intent.action.CALL");
                dialIntent.setData(Uri.parse("tel:" + drivePhone));
                startActivity(dialIntent);
            }
        });
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * Returning false leaves the map's default marker-click handling in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * 获取当前司机实时位置
     */
    private void getDriverPosition() {
        // Any exception while building or sending is only printed, so no reply arrives and the car
        // marker keeps its previous state.
        try {
            ParameterValueObject paraObject = new ParameterValueObject();
            // 设置参数
            paraObject.setCustomerId(MyApplication.customerId);
            paraObject.setTokenKey(MyApplication.tokenKey);
            // The order id goes in the redundancy1 slot; -1 is sent if the intent carried no
            // orderId.
            paraObject.setRedundancy1(orderId);
            StringEntity entity = HttpUtil.setJsonParameterObject(10005,
                    5, paraObject);
            // Must equal the command checked in processingResult, or a successful reply is
            // ignored.
            String command = "100055";
            // The reply is posted to handler with what 3 and handled by processingResult on the
            // main thread.
            HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL,
                    handler, 3, command, entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得接口返回的结果信息
     *
     * @param bundle
     */
    private void processingResult(Bundle bundle) {
        // 接口名称
        String command = bundle.getString("command");
        // 获取异步线程访问状态
        int resultStatus = bundle.getInt("resultStatus");

        // 线程访问失败
        if (resultStatus == -1) {
            ToastUtil.showToast(_this, R.string.common_service_connection_error,
                    1000L);

        } else {
            // 解析结果集
            String responseBody = bundle.getString("responseBody");
            System.out.println("接口返回：" + command + "  " + responseBody);
            Log.i(TAG, "接口返回：" + command + "  " + responseBody);
            // A status other than -1 but with no body only shows a toast.
            if (responseBody == null) {
                ToastUtil.showToast(_this, R.string.toast_no_result,
                        1000L);
            } else {
                // 解析json的集合类型
                Gson gsonResult = new Gson();
                ResultValueObject resultValueObject = gsonResult.fromJson(
                        responseBody, ResultValueObject.class);

                // A resultCode of "0" is handled as a failure here: its message is shown and
                // driverPosition stays unchanged.
                if (resultValueObject.getResultCode().equals("0")) {
                    ToastUtil.showToast(_this,
                            resultValueObject.getResultMessage(),
                            1000L);
                } else {
                    Gson gson = new Gson();
                    if (resultValueObject.getResultObj1() == null) {
                        ToastUtil.showToast(_this,
                                resultValueObject.getResultMessage(),
                                1000L);
                    } else {

                        if (command.equals("100055")) {
                            // resultObj1 is written back to JSON and parsed again, so whatever
                            // object Gson built for it becomes a GpsPointModel.
                            String jsonString = gson.toJson(resultValueObject.getResultObj1());
                            driverPosition = gson.fromJson(jsonString, GpsPointModel.class);
                            // Message 4 redraws the car marker and refits the camera.
                            handler.sendEmptyMessage(4);
                        }
                    }
                }
            }
        }
    }


}
