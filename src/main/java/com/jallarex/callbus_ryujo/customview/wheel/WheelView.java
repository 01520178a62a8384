/*
 * A vertical picker that draws the current item in the centre with its neighbours above and below,
 * and moves between items by drag, fling and a snap-back animation. Touches go to a
 * GestureDetector. Drags and flings both feed doScroll, which adds up a pixel offset and changes
 * currentItem each time the offset crosses half a row. Fling and snap animations run on a Scroller
 * that animationHandler polls every 10 ms. A finished fling calls justify, which animates the
 * leftover offset back to zero. Every change of currentItem goes through setCurrentItem, which
 * notifies the listeners.
 */
package com.jallarex.callbus_ryujo.customview.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.jallarex.callbus_ryujo.R;

/**
 * @描述：竖直滚轮选择框。拖动或快速滑动切换选项，每次选项改变都通知OnWheelChangedListener
 */
public class WheelView extends View {
	private static final int MESSAGE_SCROLL = 0;
	private static final int MESSAGE_JUSTIFY = 1;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private String label;
	private boolean isCyclic = false;
	/** 当前项偏离中心的像素（向下为正） */
	private int scrollingOffset = 0;
	/**
	 * Scroller y already applied, so each animation tick passes only the step since the last tick;
	 * set to 0 before each new animation.
	 */
	private int lastScrollY;
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable bgDrawable, valDrawable;
	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick applies the scroller's progress since the last tick. A fling that ends is
			// followed by justify; a snap that ends is not, so snaps do not loop.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (more) {
				sendEmptyMessageDelayed(msg.what, 10);
			} else if (msg.what == MESSAGE_SCROLL) {
				justify();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = getResources().getDimension(R.dimen.wheel_item_textsize);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		bgDrawable = getResources().getDrawable(R.drawable.wheel_bg);
		valDrawable = getResources().getDrawable(R.drawable.wheel_val);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling or snap and drops pending ticks, so the
				// finger takes over at once.
				scroller.forceFinished(true);
				animationHandler.removeCallbacksAndMessages(null);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old position minus the new one, so it is negated: dragging down
				// gives a positive delta.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int h = getItemHeight();
				int n = adapter.getItemsCount();
				// Without cycling, the bounds stop the fling at the first or last item: with n 10,
				// current 3 and a row height of 40, the scroller may travel from -240 to 120
				// pixels.
				int max = isCyclic ? Integer.MAX_VALUE / 2 : currentItem * h;
				int min = isCyclic ? -Integer.MAX_VALUE / 2 : -(n - 1 - currentItem) * h;
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, min, max);
				animationHandler.sendEmptyMessage(MESSAGE_SCROLL);
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 超出范围时：循环则取模，否则忽略
	 */
	public void setCurrentItem(int index) {
		// With no adapter or no items there is no valid index, so the call does nothing.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int n = adapter.getItemsCount();
		if (index < 0 || index >= n) {
			if (!isCyclic) {
				return;
			}
			// Also wraps negative indexes: with n 12, -1 becomes 11 and 13 becomes 1.
			index = (index % n + n) % n;
		}
		// Listeners hear only real changes, with the old and new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private int getItemHeight() {
		// Row height is twice the text size, so 48px text gives 96px rows; measuring, drawing and
		// scrolling all use this value.
		return (int) (valuePaint.getTextSize() * 2);
	}

	/** 按偏移量滚动，每越过半行切换一项 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		scrollingOffset += delta;
		int h = getItemHeight();
		int n = adapter.getItemsCount();
		// Rows crossed, rounded so the item switches at half a row: with h 40 and offset 25, count
		// is 1, the item before becomes current, and the offset becomes 25 - 40 = -15.
		int count = Math.round((float) scrollingOffset / h);
		int pos = currentItem - count;
		if (!isCyclic) {
			// Without cycling, the target is clamped to the list and count is cut to the rows
			// actually moved.
			pos = Math.max(0, Math.min(n - 1, pos));
			count = currentItem - pos;
		}
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - count * h;
		// Without cycling, any offset past the first or last item is dropped, so the wheel cannot
		// be dragged beyond either end.
		if (!isCyclic && ((currentItem == 0 && scrollingOffset > 0) || (currentItem == n - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/** 松手后回到整行位置 */
	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			// Animates by -scrollingOffset over 300 ms; the ticks reach doScroll and bring the
			// offset back to 0.
			scroller.startScroll(0, 0, 0, -scrollingOffset, 300);
			animationHandler.sendEmptyMessage(MESSAGE_JUSTIFY);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no adapter, touches are consumed and ignored.
		if (adapter == null) {
			return true;
		}
		// If the detector leaves the up event unhandled, as when no fling starts, justify snaps to
		// the nearest row; after a fling, the handler calls justify instead.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width fits the longest item, the label and two spare characters, each character counted
		// as one text size: max length 4 and a label of length 1 give 7 × textSize, plus padding.
		int chars = (adapter == null ? 2 : adapter.getMaximumLength()) + (label == null ? 0 : label.length());
		int width = (int) ((chars + 2) * valuePaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
		// Height is exactly visibleItems rows plus padding.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getItemHeight(), cy = getHeight() / 2;
		bgDrawable.setBounds(0, 0, w, getHeight());
		bgDrawable.draw(canvas);
		valDrawable.setBounds(0, cy - h / 2, w, cy + h / 2);
		valDrawable.draw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int n = adapter.getItemsCount();
		float labelWidth = label == null ? 0 : valuePaint.measureText(label);
		// Item text centres in the width left after the label.
		float cx = (w - labelWidth) / 2f;
		// Moves the baseline so the text centres on the row: with ascent -40 and descent 10 it is
		// 15, so the glyphs span the centre -25 to +25.
		float baseline = -(valuePaint.ascent() + valuePaint.descent()) / 2;
		// One extra row on each side: 5 visible items draw i from -3 to 3, so a row scrolling in
		// is already painted.
		for (int i = -(visibleItems / 2 + 1); i <= visibleItems / 2 + 1; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % n + n) % n;
			} else if (index < 0 || index >= n) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text != null) {
				// Rows shift by scrollingOffset; only the centre row uses the black value paint.
				canvas.drawText(text, cx, cy + i * h + scrollingOffset + baseline, i == 0 ? valuePaint : itemPaint);
			}
		}
		if (label != null) {
			String text = adapter.getItem(currentItem);
			// The label sits right of the current item's text: half that text's width past centre,
			// plus half the label width and a gap of an eighth of a row.
			float x = cx + (text == null ? 0 : valuePaint.measureText(text) / 2) + labelWidth / 2 + h / 8f;
			canvas.drawText(label, x, cy + baseline, valuePaint);
		}
	}
}
