/*
 * A ListView with a header for pull-to-refresh and a footer for load-more, both hidden by a
 * negative top padding equal to their measured height. While the list is at the top, touch moves
 * stretch the header and switch it between the pull and release states. Lifting in the release
 * state shows the header in full, sets REFRESHING and calls onRefresh. When scrolling settles with
 * the footer row visible, the footer is shown and onLoadMoring is called. The caller must then
 * call onRefreshFinish to hide them and reset the state.
 */
package com.jallarex.callbus_ryujo.customview.customrefreshlistView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;

/**
 * 下拉刷新、滑到底部加载更多的ListView。头部占第0行，数据行从1开始。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final int PULL_REFRESH = 0;		// 下拉刷新
	private static final int RELEASE_REFRESH = 1;	// 松开刷新
	private static final int REFRESHING = 2;		// 正在刷新

	private View headerView, footerView;
	private ImageView ivArrow;
	private View pbHeader;
	private TextView tvState;
	private int headerHeight, footerHeight;
	/**
	 * -1 means no down position is recorded; it is reset on up or cancel, and a move that finds -1
	 * starts measuring from itself.
	 */
	private int downY = -1;
	private int state = PULL_REFRESH;
	/**
	 * Stops a second load from starting while one is running; only onRefreshFinish clears it.
	 */
	private boolean isLoadingMore = false;
	private OnRefreshListener mOnRefreshListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.customlistview_refresh_header, this, false);
		ivArrow = (ImageView) headerView.findViewById(R.id.arrowdown);
		pbHeader = headerView.findViewById(R.id.pb_listview_header_progress);
		tvState = (TextView) headerView.findViewById(R.id.tv_listview_header_state);
		// measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural height before
		// any layout, and the hiding padding needs that height.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(headerView);

		footerView = inflater.inflate(R.layout.customlistview_refresh_footer, this, false);
		footerView.measure(0, 0);
		footerHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerHeight, 0, 0);
		addFooterView(footerView);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY == -1) {
				downY = (int) ev.getY();
			}
			// The header top moves by half the drag and never rises above fully hidden: with a
			// header height of 100 and a 260px drag down, top = -100 + 130 = 30, which is at least
			// 0 and so reads as release-to-refresh.
			int top = Math.max(-headerHeight, -headerHeight + ((int) ev.getY() - downY) / 2);
			// Ignored while refreshing, and applied only when row 0, the header, is the first
			// visible position.
			if (state != REFRESHING && getFirstVisiblePosition() == 0) {
				headerView.setPadding(0, top, 0, 0);
				setHeaderState(top >= 0 ? RELEASE_REFRESH : PULL_REFRESH);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			// Released past the threshold, the header shows in full and refreshing begins;
			// released short of it, the header hides again; while already refreshing, nothing
			// changes.
			if (state == RELEASE_REFRESH) {
				headerView.setPadding(0, 0, 0, 0);
				setHeaderState(REFRESHING);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else if (state == PULL_REFRESH) {
				headerView.setPadding(0, -headerHeight, 0, 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderState(int newState) {
		state = newState;
		// The arrow and the progress view swap, so exactly one of them is visible; the text and
		// the arrow image follow the state.
		ivArrow.setVisibility(newState == REFRESHING ? View.GONE : View.VISIBLE);
		pbHeader.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
		if (newState == PULL_REFRESH) {
			ivArrow.setImageResource(R.drawable.pull_listview_arrow);
			tvState.setText("下拉刷新");
		} else if (newState == RELEASE_REFRESH) {
			ivArrow.setImageResource(R.drawable.pull_listview_arrow_reverse);
			tvState.setText("松开刷新");
		} else {
			tvState.setText("正在刷新...");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the last visible position is getCount() - 1
		// only when the footer row is on screen. Touch scrolling, a load already running, a
		// refresh or a missing listener stop the load.
		if (scrollState != SCROLL_STATE_TOUCH_SCROLL && !isLoadingMore && state != REFRESHING
				&& getLastVisiblePosition() == getCount() - 1 && mOnRefreshListener != null) {
			isLoadingMore = true;
			footerView.setPadding(0, 0, 0, 0);
			// Selects the footer row so the footer, now padded open, scrolls into view.
			setSelection(getCount() - 1);
			mOnRefreshListener.onLoadMoring();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 刷新或加载完成后收起头部和底部
	 */
	public void onRefreshFinish() {
		// Each part resets only if its own operation is running, so one call after either a
		// refresh or a load is enough.
		if (isLoadingMore) {
			isLoadingMore = false;
			footerView.setPadding(0, -footerHeight, 0, 0);
		}
		if (state == REFRESHING) {
			headerView.setPadding(0, -headerHeight, 0, 0);
			setHeaderState(PULL_REFRESH);
		}
	}
}
