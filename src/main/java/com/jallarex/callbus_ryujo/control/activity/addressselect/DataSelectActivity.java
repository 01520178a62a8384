/*
 * Shows a month grid for choosing a departure date and returns the choice as "startTime" in
 * yyyy-MM-dd form. showMonth moves the month field and builds the cells: seven weekday headers,
 * blanks up to the weekday of the 1st, then the day numbers. dayAt turns a cell position back into
 * a date. Cells before today are disabled for both clicks and display.
 */
package com.jallarex.callbus_ryujo.control.activity.addressselect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import com.jallarex.callbus_ryujo.R;

/**
 * 出发日期选择：按月显示，今天之前的日期不可选，返回startTime（yyyy-MM-dd）
 */
@SuppressLint("SimpleDateFormat")
public class DataSelectActivity extends Activity implements View.OnClickListener {

	private static final List<String> WEEK = Arrays.asList("日", "一", "二", "三", "四", "五", "六");

	private TextView date_text;
	private TextView week_text;
	private GridView monthDateView;
	/** 今天零点 */
	private Calendar today = Calendar.getInstance();
	/** 当前显示月份的1号 */
	private Calendar month;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_select);
		date_text = (TextView) findViewById(R.id.date_text);
		week_text = (TextView) findViewById(R.id.week_text);
		monthDateView = (GridView) findViewById(R.id.monthDateView);
		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.iv_right).setOnClickListener(this);
		findViewById(R.id.tv_today).setOnClickListener(this);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// DAY_OF_WEEK counts from 1 for Sunday, so subtracting 1 indexes WEEK.
		week_text.setText("星期" + WEEK.get(today.get(Calendar.DAY_OF_WEEK) - 1));
		monthDateView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header, blank and past cells are rejected here as well, so clicking them never
				// returns a date.
				if (!monthDateView.getAdapter().isEnabled(position)) {
					return;
				}
				Calendar day = dayAt(position);
				Intent data = new Intent();
				data.putExtra("startTime", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		showMonth(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			showMonth(-1);
			break;
		case R.id.iv_right:
			showMonth(1);
			break;
		case R.id.tv_today:
			// Clearing month makes showMonth rebuild it from today.
			month = null;
			showMonth(0);
			break;
		}
	}

	/**
	 * 第position格的日期，星期标题和1号前的空格返回null
	 */
	private Calendar dayAt(int position) {
		// Positions 0–6 are headers and the next DAY_OF_WEEK−1 positions are blanks. Take a month
		// whose 1st is a Wednesday (DAY_OF_WEEK 4): position 10 gives 10 − 6 − 3 = 1, position 9
		// gives 0 and returns null, and a header such as position 3 gives a negative value.
		int day = position - 6 - (month.get(Calendar.DAY_OF_WEEK) - 1);
		if (day < 1) {
			return null;
		}
		Calendar c = (Calendar) month.clone();
		c.set(Calendar.DAY_OF_MONTH, day);
		return c;
	}

	/**
	 * 显示前后offset个月的日期格：一行星期标题，1号前补空格
	 */
	private void showMonth(int offset) {
		// month starts as the 1st of today's month. Because it is cloned from today, it is also at
		// midnight.
		if (month == null) {
			month = (Calendar) today.clone();
			month.set(Calendar.DAY_OF_MONTH, 1);
		}
		// The offset is added to the stored month, so repeated arrow taps accumulate.
		month.add(Calendar.MONTH, offset);
		date_text.setText(new SimpleDateFormat("yyyy年MM月").format(month.getTime()));
		List<String> cells = new ArrayList<String>(WEEK);
		// Adds one blank per weekday before the 1st, and none when the month starts on a Sunday.
		for (int i = 1; i < month.get(Calendar.DAY_OF_WEEK); i++) {
			cells.add("");
		}
		for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			cells.add(String.valueOf(d));
		}
		monthDateView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cells) {
			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public boolean isEnabled(int position) {
				Calendar day = dayAt(position);
				return day != null && !day.before(today);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setGravity(Gravity.CENTER);
				// Headers keep their enabled look even though they cannot be clicked; past days
				// look disabled.
				tv.setEnabled(position < WEEK.size() || isEnabled(position));
				return tv;
			}
		});
	}
}
