/*
 * Lets the user pick a booking slot on three wheels (day, hour 00–23, minute in 10-minute steps)
 * and hands it on to ImmediatelyCallCarActivity. initView wires the confirm button and styles the
 * wheels, and initWhellData fills them and registers listeners. It ends in setOriTime, which
 * computes the earliest slot from the clock into curHour/curMinute. On the day wheel's first row,
 * the listeners keep hour and minute from going earlier than that slot. Confirm builds the display
 * string, starts the next screen with it and finishes this one.
 */
package com.jallarex.callbus_ryujo.control.activity.addressselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.customview.wheel.ArrayWheelAdapter;
import com.jallarex.callbus_ryujo.customview.wheel.OnWheelChangedListener;
import com.jallarex.callbus_ryujo.customview.wheel.WheelView;

import java.util.Calendar;

/**
 * 时间选择
 */
public class TimePickerActivity extends Activity {

	//确定按钮
	private Button btn_sure;

	//天、时、分数字轮控件
	private WheelView dayWV = null;
	private WheelView hourWV = null;
	private WheelView minuteWV = null;

	/**
	 * curMinute is an index into minuteArrayString (0 to 5), and curHour an index into
	 * hourArrayString. setOriTime fills them, and the listeners use them as the earliest allowed
	 * slot on the day wheel's first day.
	 */
	private int curDay;
	private int curHour;
	private int curMinute;

	/**
	 * Day rows indexed by dayWV's position in getOrderTime; setOriTime swaps this array and the
	 * adapter together so the two keep the same length.
	 */
	String[] dayArrayString = null;
	String[] hourArrayString = null;
	String[] minuteArrayString = null;

	Calendar calendar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_picker);

		initView();
		initWhellData();
	}

	/**
	 *  初始化控件
	 */
	private void initView() {

		//确定
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String orderTime=getOrderTime();
				
				Intent intent=new Intent();
				// The slot reaches the next screen as a launch extra rather than as a result, and
				// this picker finishes right after starting it.
				intent.setClass(TimePickerActivity.this, ImmediatelyCallCarActivity.class);
				intent.putExtra("orderTime", orderTime);
				intent.putExtra("startflag", 2);
				TimePickerActivity.this.startActivity(intent);
				TimePickerActivity.this.finish();
			}
		});

		//获取控件引用
		dayWV = (WheelView) findViewById(R.id.daywheel);
		hourWV = (WheelView) findViewById(R.id.hourwheel);
		minuteWV = (WheelView) findViewById(R.id.minutewheel);

		//设置数字轮数量
		dayWV.setVisibleItems(5);
		hourWV.setVisibleItems(5);
		minuteWV.setVisibleItems(5);

		//设置数字轮单位
		hourWV.setLabel("时");
		minuteWV.setLabel("分");

		//设置数字轮是否循环显示
		hourWV.setCyclic(true);
		minuteWV.setCyclic(true);
	}

	/**
	 * 初始化轮转框数据
	 */
	private void initWhellData(){
		dayArrayString = new String[3];
		dayArrayString[0] = "今天";
		dayArrayString[1] = "明天";
		dayArrayString[2] = "后天";

		//24小时
		hourArrayString = new String[24];
		// Row i holds hour i zero-padded, e.g. "07", so the row index equals the hour.
		for(int i=0; i<24; i++) {
			hourArrayString[i] = String.valueOf(i);
			if (hourArrayString[i].length() < 2) {
				hourArrayString[i] = "0" + hourArrayString[i];
			}
		}

		//10分钟
		minuteArrayString = new String[6];
		minuteArrayString[0] = "00";
		minuteArrayString[1] = "10";
		minuteArrayString[2] = "20";
		minuteArrayString[3] = "30";
		minuteArrayString[4] = "40";
		minuteArrayString[5] = "50";

		//给数字轮设置数据
		dayWV.setAdapter(new ArrayWheelAdapter<String>(dayArrayString));
		hourWV.setAdapter(new ArrayWheelAdapter<String>(hourArrayString));
		minuteWV.setAdapter(new ArrayWheelAdapter<String>(minuteArrayString));

		//给数字轮加上滑动监听
		dayWV.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// Only the wheel's first day (今天, or 明天 from 22:51) is restricted; selecting it
				// moves hour and minute forward to the earliest allowed slot.
				if(dayWV.getCurrentItem() == 0){	//今天

					if(hourWV.getCurrentItem() < curHour){
						hourWV.setCurrentItem(curHour);
					}else if(hourWV.getCurrentItem() == curHour){
						if(minuteWV.getCurrentItem() < curMinute){
							minuteWV.setCurrentItem(curMinute);
						}
					}
				}
			}
		});

		hourWV.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				//今天
				if(dayWV.getCurrentItem() == 0){

					// With curHour 15, spinning the cyclic wheel past 23 to 00 gives newValue 0,
					// which is pushed back to 15.
					if(newValue < curHour){
						// 回到最早的小时，这里会以newValue == curHour再进入，分钟在下面判断
						hourWV.setCurrentItem(curHour);
					}else if(newValue == curHour){
						if(minuteWV.getCurrentItem() < curMinute){
							minuteWV.setCurrentItem(curMinute);
						}
					}
				}
			}
		});

		minuteWV.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				if(dayWV.getCurrentItem() == 0){	//今天

					// Minutes are held back only within the earliest hour; with curMinute 4, "10"
					// returns to "40".
					if(hourWV.getCurrentItem() == curHour){
						if(newValue < curMinute){
							minuteWV.setCurrentItem(curMinute);
						}
					}

				}
			}
		});

		//设置当前日期，时间，分钟
		setOriTime();
	}

	/**
	 * 设置数字轮默认值
	 */
	private void setOriTime() {

		// Called after the adapters and listeners exist; until then curHour and curMinute are 0.
		calendar = Calendar.getInstance();

		curDay = calendar.get(Calendar.DAY_OF_MONTH);
		curHour = calendar.get(Calendar.HOUR_OF_DAY);
		curMinute = calendar.get(Calendar.MINUTE);

		//分钟向上取整到10分钟档位的下标
		if(curMinute > 0 && curMinute <= 10){
			// Example: 9:31 gives index 4 ("40"); 9:58 gives 0, covered by the two-hour step
			// below.
			curMinute = 1;
		}else if(curMinute > 10 && curMinute <= 20){
			curMinute = 2;
		}else if(curMinute > 20 && curMinute <= 30){
			curMinute = 3;
		}else if(curMinute > 30 && curMinute <= 40){
			curMinute = 4;
		}else if(curMinute > 40 && curMinute <= 50){
			curMinute = 5;
		}else if(curMinute > 50){
			curMinute = 0;
		}

		dayWV.setCurrentItem(0);	//默认今天

		// 9:31 becomes 10:40, and 9:58 becomes 11:00.
		if(curMinute == 0){
			curHour = curHour + 2;
		}else{
			++curHour;
		}
		// From 22:51 the earliest slot is tomorrow's, so 今天 is dropped and the day wheel starts at 明天.
		if(curHour > 23){
			// Example: 23:40 gives curMinute 4 and curHour 24, wrapping to 0, so the earliest slot
			// is 00:40 on 明天, now row 0.
			curHour -= 24;
			dayArrayString = new String[]{"明天", "后天"};
			dayWV.setAdapter(new ArrayWheelAdapter<String>(dayArrayString));
		}

		hourWV.setCurrentItem(curHour);
		minuteWV.setCurrentItem(curMinute);

	}

	/**
	 * 触摸屏幕事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch not consumed by a view closes the picker without opening the next screen.
		TimePickerActivity.this.finish();
		return super.onTouchEvent(event);
	}

	/**
	 * 获取订单时间
	 */
	private String getOrderTime(){

		StringBuffer sb=new StringBuffer();

		// Produces e.g. "今天 10时40分"; once the day array shrinks, row 0 reads 明天.
		sb.append(dayArrayString[dayWV.getCurrentItem()]);
		sb.append(" ");
		sb.append(hourArrayString[hourWV.getCurrentItem()])
		.append("时")
		.append(minuteArrayString[minuteWV.getCurrentItem()])
		.append("分");

		return sb.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the first back press finishes; repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
