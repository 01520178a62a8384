/*
 * Fills the message center list. Each row shows a message's title, content and release date, read
 * directly from the list passed to the constructor.
 */
package com.jallarex.callbus_ryujo.control.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.model.MessageModel;

import java.util.List;

/**
 * 消息中心列表：标题、内容、发布时间
 */
public class MenuMessageCenterAdapter extends BaseAdapter {

	private List<MessageModel> messageList;
	private Context context;

	public MenuMessageCenterAdapter(List<MessageModel> messageList, Context context) {
		// The caller's list is kept, not copied, so later changes to it appear after
		// notifyDataSetChanged.
		this.messageList = messageList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates a row only when there is no recycled view; all three fields are set on
			// every call, so no stale text remains.
			convertView = View.inflate(context, R.layout.layout_listview_menu_messagecenter_item, null);
		}
		MessageModel messageModel = messageList.get(position);
		((TextView) convertView.findViewById(R.id.tvMessageTitle)).setText(messageModel.getTitle());
		((TextView) convertView.findViewById(R.id.tvMessageContent)).setText(messageModel.getContent());
		((TextView) convertView.findViewById(R.id.tvMessageTime)).setText(messageModel.getReleaseDate());
		return convertView;
	}
}
