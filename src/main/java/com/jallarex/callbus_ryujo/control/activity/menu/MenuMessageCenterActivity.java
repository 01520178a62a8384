/*
 * Fetches the announcement list from the server and shows it in a list whose rows slide open to
 * reveal a delete area. onCreate creates a main-thread Handler and calls getMessage, which posts
 * command "300017" through HttpUtil.postClient with the handler and GET_MESSAGE_SUCCESS. The
 * handler passes that message's Bundle to processingResult, which parses it into mMessageModels
 * and posts SHOW_MESSAGE; the handler then turns the models into MessageItem rows and attaches a
 * SlideAdapter. onSlide keeps track of the last row slid open and collapses it when another row
 * opens.
 */
package com.jallarex.callbus_ryujo.control.activity.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.customdeletelistview.ListViewCompat;
import com.jallarex.callbus_ryujo.customview.customdeletelistview.SlideView;
import com.jallarex.callbus_ryujo.model.MessageModel;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class MenuMessageCenterActivity extends Activity implements
        SlideView.OnSlideListener, View.OnClickListener {
    private final static String TAG = "MenuMessageCenterActivity";

    private Handler handler;

    /**
     * The handler sends every message with this code to processingResult, whether the request
     * succeeded or not; the resultStatus value in the Bundle decides.
     */
    private final static int GET_MESSAGE_SUCCESS = 1;

    /**
     * Posted by processingResult after mMessageModels has been replaced, so the rows are built on
     * the handler's thread.
     */
    private final static int SHOW_MESSAGE = 2;

    private Activity _this;
    private Context context;

    private ListViewCompat mListView;

    private SlideAdapter adapter;

    /**
     * Rows backing SlideAdapter. SHOW_MESSAGE appends to this list, and a row's delete area
     * removes from it.
     */
    private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();

    /**
     * The row currently slid open, or null before any row has opened.
     */
    private SlideView mLastSlideViewWithStatusOn;

    private List<MessageModel> mMessageModels = new ArrayList<MessageModel>();

    /**
     * Paging sent with the request. Nothing in this class changes pageIndex, so only the first
     * page of 10 is asked for.
     */
    private int pageSize = 10;
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_messagecenter);
        mListView = (ListViewCompat) findViewById(R.id.lvMessage);

        this.context = this;
        this._this = this;

        // The Handler is created on the main thread in onCreate, so handleMessage runs there,
        // where the list and adapter can be changed.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what)
                {
                    case GET_MESSAGE_SUCCESS:
                        processingResult(msg.getData());
                        break;
                    case SHOW_MESSAGE:
                        // If the parsed list is null or empty, no adapter is set and the list
                        // stays blank. Otherwise each model is appended as a row and a new adapter
                        // is attached.
                        if (mMessageModels != null && mMessageModels.size() > 0) {
                            for (int i = 0; i < mMessageModels.size(); i++) {
                                MessageItem newItem = new MessageItem();
                                newItem.iconRes = R.drawable.comment_item_star_no_icon;
                                newItem.title = mMessageModels.get(i).getTitle();
                                newItem.msg = mMessageModels.get(i).getContent();
                                newItem.time = mMessageModels.get(i).getReleaseDate();
                                mMessageItems.add(newItem);
                            }

                            adapter = new SlideAdapter();
                            mListView.setAdapter(adapter);
                            mListView.setOnItemClickListener(new onItemClickListener());
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        getMessage();
    }

    @Override
    public void onSlide(View view, int status) {

        // For example, with row A open, sliding B open calls onSlide(B, ON): A is shrunk, then B
        // is recorded. An event from the recorded row itself shrinks nothing.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // 2: slid open
        if (status == SlideView.SLIDE_STATUS_ON) {
            // Only the open status updates the field, so a row that closes stays recorded until
            // another row opens.
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }

    @Override
    public void onClick(View v) {
        // The switch has only a default branch, so clicks routed here do nothing.
        switch(v.getId()){
            default:
                break;
        }
    }

    /**
     * Presents mMessageItems; each position is an index into that list and also serves as the item
     * id.
     */
    private class SlideAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        SlideAdapter() {
            super();
            mInflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mMessageItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessageItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The cast is valid because getView only ever returns SlideView instances, so every
            // recycled convertView is one.
            SlideView v = (SlideView) convertView;
            ViewHolder holder;
            if (v == null) {
                // The inflated row becomes the content of a new SlideView, and ViewHolder finds
                // the row's children through that wrapper.
                View newView = mInflater.inflate(R.layout.layout_listview_menu_messagecenter_item, null);
                v = new SlideView(MenuMessageCenterActivity.this);
                v.setContentView(newView);
                holder = new ViewHolder(v);
                v.setOnSlideListener(MenuMessageCenterActivity.this);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            MessageItem item = mMessageItems.get(position);
            // The item records its current view. Shrinking here closes a recycled view that may
            // have been left open for another row.
            item.slideView = v;
            item.slideView.shrink();

            holder.tvMessageTitle.setText(item.title);
            holder.tvMessageContent.setText(item.msg);
            holder.tvMessageTime.setText(item.time);
            // The listener captures the position at bind time; notifyDataSetChanged rebinds the
            // visible rows so the captured positions stay current. For example, deleting position
            // 1 of 3 leaves 2 rows, and the old third row rebinds as position 1. The deletion
            // changes only the local list.
            holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMessageItems.remove(position);
                    adapter.notifyDataSetChanged();
                }
            });

            return v;
        }
    }

    public class MessageItem {
        public int iconRes;

        public String title;

        public String msg;

        public String time;

        public SlideView slideView;
    }

    /**
     * Caches the row's child views and is stored as the SlideView's tag; deleteHolder is the view
     * with id holder, the delete area that gets the click listener.
     */
    private static class ViewHolder {
        public ImageView ivMessageIcon;

        public TextView tvMessageTitle;

        public TextView tvMessageContent;

        public TextView tvMessageTime;

        public ViewGroup deleteHolder;

        ViewHolder(View view) {
            ivMessageIcon = (ImageView) view.findViewById(R.id.ivMessageIcon);
            tvMessageTitle = (TextView) view.findViewById(R.id.tvMessageTitle);
            tvMessageContent = (TextView) view.findViewById(R.id.tvMessageContent);
            tvMessageTime = (TextView) view.findViewById(R.id.tvMessageTime);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }

    /**
     * 获取公告列表
     */
    private void getMessage(){
        // Sends redundancy1 = 1 with the paging values; setJsonParameterObject receives 30001 and
        // 7. The command string must equal the "300017" that processingResult checks. Any
        // exception is printed and swallowed, so a failure here shows no toast and leaves the list
        // empty.
        try{
            ParameterValueObject paraObject = new ParameterValueObject();
            paraObject.setRedundancy1(1L);
            paraObject.setPageSize(pageSize);
            paraObject.setPageIndex(pageIndex);

            StringEntity strEntity;
            strEntity = HttpUtil.setJsonParameterObject(30001, 7,paraObject);
            String command = "300017";
            HttpUtil.postClient(context, MyApplication.COMMON_BASEURL, handler, GET_MESSAGE_SUCCESS, command, strEntity);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * resultStatus -1 shows a connection-error toast. Otherwise a non-null body is parsed as
     * ResultValueObject. A resultCode of "0" shows the server's message as a toast; any other code
     * is read as data.
     */
    private void processingResult(Bundle bundle) {
        int resultStatus;

        String command = bundle.getString("command");
        resultStatus = bundle.getInt("resultStatus");
        if (resultStatus == -1) {
            ToastUtil.showToast(_this, R.string.common_service_connection_error, 1000L);
        } else {
            String result = bundle.getString("responseBody");
            System.out.println("接口返回：" + command + "  " + result);
            Log.i(TAG, "接口返回：" + command + "  " + result);
            if (result != null) {
                Gson gsonResult = new Gson();
                ResultValueObject resultValueObject;
                resultValueObject = gsonResult.fromJson(result, ResultValueObject.class);
                if (resultValueObject.getResultCode().equals("0")) {
                    ToastUtil.showToast(_this, resultValueObject.getResultMessage(), 1000L);
                } else {
                    Gson gSon = new Gson();
                    if (command.equals("300017")) {
                        if (resultValueObject.getResultObj1() != null) {
                            // resultObj1 is turned back into JSON and parsed again with a
                            // TypeToken, which converts the object Gson produced for it into a
                            // typed List of MessageModel.
                            String obj1 = gSon.toJson(resultValueObject.getResultObj1());
                            mMessageModels = gSon.fromJson(obj1, new TypeToken<List<MessageModel>>() {
                            }.getType());
                            // Rows are built when the handler processes SHOW_MESSAGE, after this
                            // method has stored the new list.
                            handler.sendEmptyMessage(SHOW_MESSAGE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Attached to the list on SHOW_MESSAGE, but its onItemClick does nothing, so tapping a row has
     * no effect.
     */
    private class onItemClickListener implements android.widget.AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }
}
