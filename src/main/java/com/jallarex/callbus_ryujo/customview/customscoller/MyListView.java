/*
 * A ListView that measures to the full height of all its rows, for use inside a scrolling parent.
 */
package com.jallarex.callbus_ryujo.customview.customscoller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在ScrollView里的ListView：高度展开到全部行，所有行都被布局
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge size lets ListView add up every row's height; the shift
		// keeps the size within the bits MeasureSpec keeps for it.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
