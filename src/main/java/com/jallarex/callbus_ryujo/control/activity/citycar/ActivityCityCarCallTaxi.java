/*
 * Shows the waiting screen after a taxi request: it counts elapsed minutes and seconds until a
 * driver accepts the order or the rider cancels it. Every event passes through the static handler
 * handlercarcall. GET_CARCALL messages carry a command code and an order id. HTTP replies return
 * as GET_CANCELREASON_SUCCESS or SUBMIT_CANCELREASON and are parsed by processingResult, which
 * posts follow-up messages. A C203 code stops the timer and opens the success screen. Cancelling
 * loads the reason list once with command 300016, shows it in a popup, then posts the chosen
 * reason with command 100037.
 */
package com.jallarex.callbus_ryujo.control.activity.citycar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.main.BaseActivity;
import com.jallarex.callbus_ryujo.control.adapter.OrderCancelOptionAdapter;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.CancelReasonModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;
import com.jallarex.callbus_ryujo.utils.service.SocketService;
import com.jallarex.callbus_ryujo.utils.socket.LxNettyClientHandler;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;

/**
 * 叫车页面
 */
public class ActivityCityCarCallTaxi extends BaseActivity {
    /**
     * Message codes for handlercarcall's switch; they only need to differ from one another.
     */
    private final static int GET_CARCALL = 0;
    private final static int GET_CANCELREASON_SUCCESS = 3;
    private final static int SHOW_CANCELREASON = 4;
    private final static int SUBMIT_CANCELREASON = 5;
    private final static int SUBMIT_CANCELREASON_SUCCESS = 6;

    private View parentView;
    private TextView tvTimerSecond, tvTimerMinute;
    private Button btnCancle;
    private Context context;
    private static final String TAG = "ResponseResult";
    private Activity _this;
    /**
     * Created with the instance and scheduled once in timerInit; a cancelled Timer cannot be
     * scheduled again, so a new instance is needed to restart counting.
     */
    Timer timer = new Timer();
    /**
     * Changed only inside runOnUiThread, so the tick and the text views stay on the UI thread.
     */
    private int second = 0, minute = 0;
    private String commandCode = "";
    private Long orderId;    //订单ID
    private RelativeLayout rvCancelPopupWindow;
    /**
     * Filled by the first successful 300016 reply and reused afterwards, so later cancel taps skip
     * the network.
     */
    private List<CancelReasonModel> cancelReasonList;
    private ListView lvOrderCancelReasonOption;
    private PopupWindow cancelOrderPop = null;
    /**
     * Stays 0 until getCurrentSelect finds a checked row.
     */
    private int cancelReasonId;
    /**
     * Public and static, so code outside this class can post to it; it points to the handler of
     * the most recently created instance.
     */
    public static Handler handlercarcall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_citycar_calltaxi, null);
        setContentView(parentView);
        context = this;
        _this = this;
        if (!CacheActivity.activityList.contains(this)) {
            CacheActivity.addActivity(this);
        }
        // Falls back to -1 when the starter sent no orderId; a later GET_CARCALL overwrites it.
        orderId = this.getIntent().getLongExtra("orderId", -1);

        // Starts the socket only when no channel exists yet.
        if (LxNettyClientHandler.channel == null) {
            SocketService.startSocket();
        }
        // init must come first: setListener and the timer task both use the views it looks up.
        init();
        timerInit();
        setListener();
        handlercarcall = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case GET_CARCALL:
                        Bundle bd = msg.getData();
                        commandCode = bd.getString("commandCode");
                        // commandContent must be numeric text; anything else makes Long.valueOf
                        // throw NumberFormatException.
                        orderId = Long.valueOf(bd.getString("commandContent"));
                        // Only C203 acts; any other code just updates commandCode and orderId.
                        if (commandCode.equals("C203")) {
                            //司机已接单
                            ToastUtil.showToast(_this, "司机已接单", 1000);
                            // Stopped before leaving, so no ticks reach the finished screen.
                            timer.cancel();
                            Intent intent = new Intent(context, ActivityCityCarCallTaxiSuccess.class);
                            intent.putExtra("orderId", orderId);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    case GET_CANCELREASON_SUCCESS:
                        processingResult(msg.getData());
                        break;
                    case SHOW_CANCELREASON:
                        initCancelOrderPop();
                        // The popup is rebuilt each time it is shown, so it always lists the
                        // current cancelReasonList.
                        cancelOrderPop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                        break;
                    // Shares processingResult with the reason fetch; the command string in the
                    // bundle picks the branch.
                    case SUBMIT_CANCELREASON:
                        processingResult(msg.getData());
                        break;
                    case SUBMIT_CANCELREASON_SUCCESS:
                        //订单已取消
                        ToastUtil.showToast(_this, "订单已取消", 1000);
                        finish();
                        // Closes the socket after a confirmed cancel, since no driver answer is
                        // awaited any more.
                        SocketService.stopSocket();//关闭scoket
                        break;
                }
            }
        };

    }

    private void init() {
        tvTimerSecond = (TextView) this.findViewById(R.id.tvTimer);
        tvTimerMinute = (TextView) this.findViewById(R.id.tvTime);
        btnCancle = (Button) this.findViewById(R.id.btnCancle);
    }

    private void setListener() {
        btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getCancelReason();
            }
        });

    }

    private void timerInit() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        second++;
                        // Example: the tick after 59 makes second 60, so the display shows "00",
                        // second returns to 0 and minute goes from 0 to 1, shown as "01:". Past 99
                        // minutes the minute text grows to three digits.
                        if (second <= 59) {
                            if (second < 10) {
                                tvTimerSecond.setText("0" + second);
                            } else {
                                tvTimerSecond.setText("" + second);
                            }
                        } else {
                            tvTimerSecond.setText("00");
                            second = 0;
                            minute++;
                            if (minute < 10) {
                                tvTimerMinute.setText("0" + minute + ":");
                            } else {
                                tvTimerMinute.setText(minute + ":");
                            }
                        }
                    }
                });
            }
        };
        // First tick after one second, then every second. The task runs on the Timer's own thread,
        // which is why it hands the view updates to runOnUiThread.
        timer.schedule(task, 1000, 1000);
    }

    private void getCancelReason() {
        if (cancelReasonList != null && cancelReasonList.size() > 0) {
            handlercarcall.sendEmptyMessage(SHOW_CANCELREASON);
        } else {
            try {
                ParameterValueObject paraObject = new ParameterValueObject();
                //  取消订单
                paraObject.setRedundancy1((long) 1); //类型
                // The two numbers 30001 and 6 joined make the command string "300016";
                // processingResult routes on that literal, so they must stay in step.
                StringEntity stringEntity = HttpUtil.setJsonParameterObject(30001, 6, paraObject);
                String command = "300016";// 				获取取消原因列表
                HttpUtil.postClient(context, MyApplication.COMMON_BASEURL, handlercarcall, GET_CANCELREASON_SUCCESS, command,
                        stringEntity);
            } catch (Exception e) {
                // A failure here is only printed; no popup appears and no message reaches the
                // user.
                e.printStackTrace();
            }
        }

    }

    private void initCancelOrderPop() {
        cancelOrderPop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.activity_order_cancel, null);
        rvCancelPopupWindow = (RelativeLayout) view.findViewById(R.id.rvCancelPopupWindow);
        cancelOrderPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        cancelOrderPop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable plus focusable lets the back key dismiss the popup.
        cancelOrderPop.setBackgroundDrawable(new BitmapDrawable());
        cancelOrderPop.setFocusable(true);
        cancelOrderPop.setOutsideTouchable(true);
        cancelOrderPop.setContentView(view);
        RelativeLayout rlCancelPopParent = (RelativeLayout) view.findViewById(R.id.rlCancelPopParent);
        lvOrderCancelReasonOption = (ListView) view.findViewById(R.id.lvOrderCancelReasonOption);
        // The adapter gets the same list object, so row i matches cancelReasonList.get(i).
        OrderCancelOptionAdapter adapter = new OrderCancelOptionAdapter(context, cancelReasonList);
        lvOrderCancelReasonOption.setAdapter(adapter);
        Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        // A tap on the outer area closes the popup and leaves the order standing.
        rlCancelPopParent.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                cancelOrderPop.dismiss();
                rvCancelPopupWindow.clearAnimation();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                cancelOrderPop.dismiss();
                rvCancelPopupWindow.clearAnimation();
                // Reading the selection must come before submitCancelReason, which sends
                // cancelReasonId.
                getCurrentSelect();
                submitCancelReason();
                // The screen closes right after the request is sent, without waiting for the
                // reply; the reply still goes to handlercarcall.
                timer.cancel();
                finish();
            }
        });

    }

    /**
     * List row i is matched to cancelReasonList.get(i). Each row is bound afresh by the adapter,
     * which keeps the checked states, so rows scrolled out of view count too. If several rows are
     * checked, the last one wins. If none is checked, cancelReasonId keeps its earlier value, which
     * is 0 at first.
     */
    private void getCurrentSelect() {
        int j = lvOrderCancelReasonOption.getCount();
        for (int i = 0; i < j; i++) {
            View itemView = lvOrderCancelReasonOption.getAdapter().getView(i, null, lvOrderCancelReasonOption);
            RadioButton rdoBtn = (RadioButton) itemView.findViewById(R.id.rgComplain);
            if (rdoBtn.isChecked()) {
                cancelReasonId = cancelReasonList.get(i).getId();
            }
        }
    }

    private void submitCancelReason() {
        try {
            ParameterValueObject paraObject = new ParameterValueObject();
            //  取消订单
            paraObject.setCustomerId(MyApplication.customerId); // 用户ID
            paraObject.setTokenKey(MyApplication.tokenKey); // 用户Key
            // Either the intent's id or the one from the last GET_CARCALL message.
            paraObject.setRedundancy1(orderId); //订单ID
            paraObject.setRedundancy2(0); //类型(0-普通订单)
            paraObject.setRedundancy3(cancelReasonId); //取消原因ID
            StringEntity stringEntity = HttpUtil.setJsonParameterObject(10003, 7, paraObject);
            String command = "100037";// 				取消订单
            HttpUtil.postClient(context, MyApplication.CUSTOMER_BASEURL, handlercarcall, SUBMIT_CANCELREASON, command,
                    stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理返回结果
     *
     */
    private void processingResult(Bundle bundle) {
        String command = bundle.getString("command");
        // A resultStatus of -1 only shows the error toast; the response body is not read.
        if (bundle.getInt("resultStatus") == -1) {
            // 服务器连接失败
            ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
        } else {
            String responseBody = bundle.getString("responseBody");
            System.out.println("接口返回：" + command + "  " + responseBody);
            Log.i(TAG, "接口返回：" + command + "  " + responseBody);

            if (responseBody == null) {
                ToastUtil.showToast(_this, R.string.toast_no_result, 1000);
            } else {
                Gson gsonResult = new Gson();
                ResultValueObject resultValueObject = gsonResult.fromJson(responseBody, ResultValueObject.class);
                // Result code "0" is the failure case: only the server's message is shown and
                // nothing else follows.
                if (resultValueObject.getResultCode().equals("0")) {
                    ToastUtil.showToast(_this, resultValueObject.getResultMessage(), 1000);
                } else {
                    Gson gson = new Gson();
                    if (command.equals("300016")) {
                        // With no resultObj1 nothing happens and no popup appears.
                        if (resultValueObject.getResultObj1() != null) {
                            // Writing resultObj1 back to JSON and reading it with a TypeToken
                            // turns whatever generic form Gson gave it into a typed
                            // List<CancelReasonModel>.
                            String json = gson.toJson(resultValueObject.getResultObj1());
                            Type type = new TypeToken<List<CancelReasonModel>>() {
                            }.getType();
                            cancelReasonList = gson.fromJson(json, type);
                            handlercarcall.sendEmptyMessage(SHOW_CANCELREASON);
                        }
                    } else if (command.equals("100037")) {
                        handlercarcall.sendEmptyMessage(SUBMIT_CANCELREASON_SUCCESS);
                    }
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the elapsed-time ticks of a screen that closes without an answer or a cancel.
        timer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a back-key event is handled here. It is consumed and shows a
        // hint pointing to the cancel button, so the screen stays open. Repeats fall through to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle("提示！");
            builder.setMessage("您正等待接单，如需取消订单，请返回！");
            // A null listener means the button only closes the dialog.
            builder.setNegativeButton("返回", null);
            builder.create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
