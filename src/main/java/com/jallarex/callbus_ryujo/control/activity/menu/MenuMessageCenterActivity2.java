/*
 * Shows the message center as a paged pull-to-refresh list. getMessage posts a request for page
 * pageIndex with the handler and GET_MESSAGE_SUCCESS. The handler passes the returned bundle to
 * processingResult, which parses it into mMessageModels and then posts SHOW_MESSAGE or
 * SHOW_MESSAGE_PUSH back to the same handler. The first shown result builds the adapter and the
 * refresh listener, and later results only notify that adapter. pageIndex, refresh, isPush and
 * mMessageModels are shared by these steps, which run on the UI thread the handler was created on.
 */
package com.jallarex.callbus_ryujo.control.activity.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.adapter.MenuMessageCenterAdapter;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.customrefreshlistView.OnRefreshListener;
import com.jallarex.callbus_ryujo.customview.customrefreshlistView.RefreshListView;
import com.jallarex.callbus_ryujo.model.MessageModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 *
 * 消息中心
 *
 */
public class MenuMessageCenterActivity2 extends Activity implements View.OnClickListener {


    private Context context;
    private Activity _this;
    private Handler handler;
    private TextView tvTitle;					// 标题
    private Button btnBack;						// 返回按钮
    private RefreshListView lvMessage;          // 消息列表
    private List<MessageModel> mMessageModels = new ArrayList<MessageModel>();
    /**
     * Handler codes: 1 carries a server response, 2 builds the list the first time, 3 redraws a
     * list that is already built.
     */
    private static final int GET_MESSAGE_SUCCESS = 1;					//消息中心获取成功
    private static final int SHOW_MESSAGE = 2;					//用于显示消息中心
    private static final int SHOW_MESSAGE_PUSH = 3;
    /**
     * Pages are requested ten at a time, and pageIndex starts at 0.
     */
    private int pageSize = 10;
    private int pageIndex = 0;
    /**
     * Stays false until a page has been parsed, so pull-to-refresh and load-more do nothing before
     * the first successful response.
     */
    private Boolean refresh = false;
    private MenuMessageCenterAdapter adapter;
    /**
     * Set by the first parsed page; it picks SHOW_MESSAGE once and SHOW_MESSAGE_PUSH for every
     * later page.
     */
    private Boolean  isPush = false;

    private static final String TAG = "RequstClient";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_messagecenter_2);

        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("消息");
        btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        lvMessage = (RefreshListView) findViewById(R.id.lvMessage);

        context = this;
        _this=this;
        handler = new Handler(){
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                switch (msg.what) {
                    case GET_MESSAGE_SUCCESS:
                        processingResult(msg.getData());
                        break;
                    case SHOW_MESSAGE:
                        // An empty first page builds no adapter and no listener, so the list stays
                        // blank.
                        if(null != mMessageModels && mMessageModels.size() > 0) {
                            adapter = new MenuMessageCenterAdapter(mMessageModels,context);
                            lvMessage.setAdapter(adapter);
                            lvMessage.setOnRefreshListener(new OnRefreshListener() {

                                @Override
                                public void onRefresh() {
                                    // Pull-to-refresh restarts at page 0, whose result replaces
                                    // the held list in processingResult.
                                    if (refresh) {
                                        pageIndex = 0;
                                        getMessage();
                                    }
                                }

                                @Override
                                public void onLoadMoring() {
                                    if (refresh) {
                                        // The check uses the size of the whole held list, not of
                                        // the last page. With 7 messages held, no request is sent
                                        // and the footer is closed. With 10 held, pageIndex moves
                                        // from 0 to 1 and the next page is asked for.
                                        if (mMessageModels.size() < pageSize) {
                                            lvMessage.onRefreshFinish();
                                        } else {
                                            pageIndex++;
                                            getMessage();
                                        }
                                    }
                                }

                            });
                        }
                        break;
                    case SHOW_MESSAGE_PUSH:
                        // Used for every page after the first: it redraws the adapter built in
                        // SHOW_MESSAGE after processingResult has changed mMessageModels, then
                        // closes the refresh header or footer.
                        adapter.notifyDataSetChanged();
                        lvMessage.onRefreshFinish();
                        break;
                    default:
                        break;
                }
            }
        };

        // The first page is requested only once the handler exists, since the response is
        // delivered to it.
        getMessage();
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

    private void getMessage(){
        try {
            ParameterValueObject paraObject = new ParameterValueObject();
            paraObject.setRedundancy1(Long.valueOf(1));
            paraObject.setPageSize(pageSize);
            paraObject.setPageIndex(pageIndex);
            // The two codes give the command string "300017" below, 30001 followed by 7, which
            // processingResult matches to pick this response's branch.
            StringEntity stringEntity = HttpUtil.setJsonParameterObject(30001,7,paraObject);
            String command = "300017";
            HttpUtil.postClient(context,MyApplication.COMMON_BASEURL,handler,GET_MESSAGE_SUCCESS,command,stringEntity);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /*
 * 处理返回结果集
 */
    private void processingResult(Bundle bundle) {
        String command = bundle.getString("command");
        int resultStatus=bundle.getInt("resultStatus");
        // Closed before any branch, so the header or footer stops spinning on success and on every
        // failure.
        lvMessage.onRefreshFinish();
        // A failed request undoes the page step taken by load-more. Asking for page 2 and failing
        // leaves pageIndex at 1, so the next load-more asks for page 2 again.
        if (resultStatus == -1) {
            if (pageIndex > 0) {
                pageIndex--;
            }
            ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
        } else {
            String responseBody = bundle.getString("responseBody");
            System.out.println("接口返回：" + command + "  " + responseBody);
            Log.i(TAG, "接口返回：" + command + "  " + responseBody);

            if(responseBody!=null&&!responseBody.equals("{}")){
                Gson gsonResult = new Gson();
                ResultValueObject resultValueObject = gsonResult.fromJson(responseBody, ResultValueObject.class);
                // A result code of "0" is handled as an error: the page step is undone and the
                // server's message, or a generic error, is toasted.
                if(resultValueObject.getResultCode().equals("0")){
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                    if(null!= resultValueObject.getResultMessage()){
                        ToastUtil.showToast(_this, resultValueObject.getResultMessage(), 1000);
                    }else{
                        ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000);
                    }
                }else{
                    Gson resultGson = new Gson();
                    if(command.equals("300017")) {
                        //消息中心接口
                        if(null != resultValueObject.getResultObj1()) {
                            String resultStr1 = resultGson.toJson(resultValueObject.getResultObj1());
                            List<MessageModel> tempMessageModels =resultGson.fromJson(resultStr1, new TypeToken<List<MessageModel>>(){}.getType());
                            // Page 0 replaces what is held, as after a pull-to-refresh; later
                            // pages are appended in order.
                            if(pageIndex == 0) {
                                mMessageModels.clear();
                                mMessageModels.addAll(tempMessageModels);
                            }else{
                                mMessageModels.addAll(tempMessageModels);
                            }
                            refresh = true;
                            // The message is posted rather than handled here, so the list update
                            // runs after processingResult returns.
                            if (!isPush) {
                                isPush = true;
                                handler.sendEmptyMessage(SHOW_MESSAGE);
                            } else {
                                handler.sendEmptyMessage(SHOW_MESSAGE_PUSH);
                            }
                        }
                    }
                }
            } else {
                // A missing or "{}" body also counts as no page, so the page step is undone.
                if (pageIndex > 0) {
                    pageIndex--;
                }
            }
        }
    }
}
