/*
 * Hands each touch on the list to the SlideView of the row under the finger, while the list still
 * does its own scrolling. A down event picks the row, and every later event of that gesture goes
 * to that row's SlideView before ListView handles it.
 */
package com.jallarex.callbus_ryujo.customview.customdeletelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.jallarex.callbus_ryujo.control.activity.menu.MenuMessageCenterActivity.MessageItem;

/**
 * 把触摸事件转交给按下的那一行的SlideView
 */
public class ListViewCompat extends ListView {
	private SlideView mFocusedItemView;

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Cleared first, so a down on a header, a footer, empty space or a row that is not a
			// MessageItem forwards nothing until the next down.
			mFocusedItemView = null;
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			if (position != INVALID_POSITION && getItemAtPosition(position) instanceof MessageItem) {
				mFocusedItemView = ((MessageItem) getItemAtPosition(position)).slideView;
			}
		}
		if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
