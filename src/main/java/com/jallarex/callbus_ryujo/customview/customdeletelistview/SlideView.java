/*
 * A horizontal row whose content is dragged left, using the row's own scroll offset, to show a
 * holder view at its side. ListViewCompat passes it touch events through onRequireTouchEvent. A
 * horizontal drag moves it between closed (scrollX 0) and open (scrollX equal to the holder
 * width), and on release it snaps to whichever is nearer. The listener hears START_SCROLL on down
 * and ON or OFF on release; shrink closes the row without telling the listener.
 */
package com.jallarex.callbus_ryujo.customview.customdeletelistview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.jallarex.callbus_ryujo.R;

/**
 * 可左滑的列表行：内容在view_content里，右侧holder（删除按钮）随左滑露出
 */
public class SlideView extends LinearLayout {
	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	private LinearLayout mViewContent;
	private View mHolder;
	private OnSlideListener mOnSlideListener;
	/**
	 * Position of the previous event, down included, updated after every event so each move
	 * measures its delta from the event before.
	 */
	private int mLastX, mLastY;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	public SlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		inflate(context, R.layout.listview_menu_messagecenter_leftslide_delete_menu, this);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		mViewContent.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * 收起，隐藏删除按钮
	 */
	public void shrink() {
		scrollTo(0, 0);
	}

	/**
	 * 由ListViewCompat转交的触摸事件：横向拖动时跟手滑动，松手后停在全开或全关
	 */
	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int holderWidth = mHolder.getWidth();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			// Moves only when horizontal travel is at least twice the vertical: dx 10 with dy 4
			// scrolls, dx 10 with dy 6 does not, so vertical list scrolling does not drag the row.
			if (Math.abs(deltaX) >= Math.abs(y - mLastY) * 2) {
				// Dragging left gives a negative deltaX, which raises scrollX; the result is
				// clamped to 0..holderWidth.
				scrollTo(Math.max(0, Math.min(holderWidth, getScrollX() - deltaX)), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Opens only past half the holder: with a width of 120, scrollX 70 opens to 120 and
			// scrollX 60 closes to 0. A zero-width holder always closes.
			boolean open = holderWidth > 0 && getScrollX() > holderWidth / 2;
			scrollTo(open ? holderWidth : 0, 0);
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
			}
			break;
		}
		mLastX = x;
		mLastY = y;
	}
}
