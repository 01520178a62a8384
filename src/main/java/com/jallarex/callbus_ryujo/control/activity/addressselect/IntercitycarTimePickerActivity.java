/*
 * Lets the user choose a departure time for an intercity order using three wheels (day, hour and
 * 10-minute slot), plus a choice between a time allowance and "any time". onCreate must build the
 * views before initWhellData, which attaches the wheel listeners and then calls setOriTime to set
 * the earliest bookable slot. After that, the listeners push any earlier choice on the first day
 * forward to that slot. Confirming returns a display string, a date-time string for submission,
 * and the allowance type and id through setResult. Back, or any touch that reaches the activity
 * itself, closes it without a result.
 */
package com.jallarex.callbus_ryujo.control.activity.addressselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabActivity;
import com.jallarex.callbus_ryujo.customview.wheel.ArrayWheelAdapter;
import com.jallarex.callbus_ryujo.customview.wheel.OnWheelChangedListener;
import com.jallarex.callbus_ryujo.customview.wheel.WheelView;
import com.jallarex.callbus_ryujo.utils.Tools;

import java.util.Calendar;

public class IntercitycarTimePickerActivity extends Activity {
	private Button btnSure;
	private RadioGroup rgTimePoor;
	private RadioButton rbTimePoor;
	private RadioButton rbAnyTime;

	/**
	 * Holds either the first allowance's time value or the any-time button's label;
	 * orderTimePoorId holds that allowance's id or "0".
	 */
	private String timepoorType = "";
	private String orderTimePoorId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intercitycar_time_picker);
		initView();
		initWhellData();
	}

	private void initView(){
		btnSure = (Button)findViewById(R.id.btnSure);
		rgTimePoor = (RadioGroup)findViewById(R.id.rgTimePoor);
		rbTimePoor =(RadioButton)findViewById(R.id.rbTimePoor);
		// Reads the first entry of MainTabActivity's static timeAllowanceList, so that list must
		// already be filled when this screen opens.
		rbTimePoor.setText(MainTabActivity.timeAllowanceList.get(0).getName());
		rbAnyTime = (RadioButton)findViewById(R.id.rbAnyTime);
		initButtonListener();
		// Checked after the group listener is attached, so "any time" fills timepoorType and
		// orderTimePoorId ("0") until the user toggles.
		rbAnyTime.setChecked(true);

		dayWV = (WheelView)findViewById(R.id.daywheel);
		hourWV = (WheelView)findViewById(R.id.hourwheel);
		minuteWV = (WheelView)findViewById(R.id.minutewheel);
		// 设置可见条目数量
		dayWV.setVisibleItems(5);
		hourWV.setVisibleItems(5);
		minuteWV.setVisibleItems(5);

		hourWV.setLabel("时");
		minuteWV.setLabel("分");
		// 设置循环开关
		hourWV.setCyclic(true);
		minuteWV.setCyclic(true);
	}

	private void initButtonListener(){
		//点击确定
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both strings are read from the wheels' current positions at the moment of
				// confirming.
				String orderTime = getOrderTime();
				String orderDataTime = getOrderTimeToData();
				Intent resultIntent = new Intent();
				Bundle bundle  = new Bundle();
				bundle.putString("orderTime", orderTime);
				bundle.putString("orderDataTime", orderDataTime);
				bundle.putString("orderTimePoorType", timepoorType);
				bundle.putString("orderTimePoorId", orderTimePoorId);
				resultIntent.putExtras(bundle);
				IntercitycarTimePickerActivity.this.setResult(RESULT_OK, resultIntent);
				finish();
			}
		});

		rgTimePoor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
                case R.id.rbTimePoor:
					rbTimePoor.setTextColor(getResources().getColor(R.color.white));
					rbAnyTime.setTextColor(getResources().getColor(R.color.common_text_color));
					// The allowance reports its time value as the type and its id separately.
					timepoorType = MainTabActivity.timeAllowanceList.get(0).getTime();
					orderTimePoorId = MainTabActivity.timeAllowanceList.get(0).getId();
					break;
                  case R.id.rbAnyTime:
					rbTimePoor.setTextColor(getResources().getColor(R.color.common_text_color));
					rbAnyTime.setTextColor(getResources().getColor(R.color.white));
					timepoorType = rbAnyTime.getText().toString();
					orderTimePoorId = "0";
					break;
                   default:
                    	break;
				}

			}
		});
	}

	private WheelView dayWV = null;
	private WheelView hourWV = null;
	private WheelView minuteWV = null;
	/**
	 * After setOriTime these hold the earliest allowed hour (0–23) and minute-wheel index (0–5),
	 * not clock minutes.
	 */
	private int curDay;
    private int curHour;
    private int curMinute;
	/**
	 * dayArrayString may be swapped for a two-entry array in setOriTime, and both output methods
	 * index it with the day wheel's position.
	 */
	String[] dayArrayString = null;
	String[] hourArrayString = null;
	String[] minuteArrayString = null;
	Calendar calendar = null;

	/**
	 * Hours are "00".."23" and minute items are 10-minute slots. The listeners keep a time on the
	 * day wheel's first day from going earlier than curHour / curMinute. setOriTime fills those
	 * values at the end; before that they are 0, and nothing is clamped.
	 */
	private void initWhellData() {
		dayArrayString = new String[3];
		dayArrayString[0] = "今天";
		dayArrayString[1] = "明天";
		dayArrayString[2] = "后天";

		hourArrayString = new String[24];
		// Zero-pads single digits, so 7 becomes "07" and index i always shows hour i.
		for(int i=0;i<24;i++){
			hourArrayString[i] = String.valueOf(i);
			if(hourArrayString[i].length()<2){
				hourArrayString[i] = "0"+hourArrayString[i];
			}
		}

		minuteArrayString = new String[6];
		minuteArrayString[0] = "00";
		minuteArrayString[1] = "10";
		minuteArrayString[2] = "20";
		minuteArrayString[3] = "30";
		minuteArrayString[4] = "40";
		minuteArrayString[5] = "50";

		dayWV.setAdapter(new ArrayWheelAdapter<String>(dayArrayString));
		hourWV.setAdapter(new ArrayWheelAdapter<String>(hourArrayString));
		minuteWV.setAdapter(new ArrayWheelAdapter<String>(minuteArrayString));

		// Moving back to the first day pulls the hour forward to curHour, or, when already at
		// curHour, pulls the minute forward to curMinute.
		dayWV.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(dayWV.getCurrentItem()==0){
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
				if(dayWV.getCurrentItem()==0){
					if(newValue < curHour){
						// 回到最早的小时，这里会以newValue == curHour再进入，分钟在下面判断
						hourWV.setCurrentItem(curHour);
					}else if(newValue == curHour){
						//相等则判断分钟数值是否小于当前分钟数
						if(minuteWV.getCurrentItem() < curMinute){
							minuteWV.setCurrentItem(curMinute);
						}
					}
				}

			}
		});

		// Only the minute is checked here, and only when the first day and the earliest hour are
		// both selected.
		minuteWV.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(dayWV.getCurrentItem()==0){
					if(hourWV.getCurrentItem() == curHour){
						if(newValue < curMinute){
							minuteWV.setCurrentItem(curMinute);
						}
					}
				}


			}
		});
		setOriTime();
	}

	private void setOriTime() {
		calendar = Calendar.getInstance();
		curDay = calendar.get(calendar.DAY_OF_MONTH);
	    curHour = calendar.get(calendar.HOUR_OF_DAY);
	    curMinute = calendar.get(calendar.MINUTE);
	    // 当前分钟换算为分钟滚轮的下标（向上取整到十分钟）
	    if(curMinute > 0 && curMinute <= 10){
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
	    dayWV.setCurrentItem(0);
	    // Index 0 comes from a minute past :50 or exactly :00, and then two hours are added
	    // instead of one. For example, 14:05 becomes 15:10, while 14:55 and 14:00 both become
	    // 16:00.
	    if(curMinute == 0){
	    	curHour = curHour+2;
	    }else{
	    	curHour = curHour+1;
	    }
	    // From 22:51 the earliest slot is tomorrow's, so 今天 is dropped and the day wheel starts at 明天.
	    if(curHour > 23){
	    	curHour -= 24;
	    	dayArrayString = new String[]{"明天", "后天"};
	    	dayWV.setAdapter(new ArrayWheelAdapter<String>(dayArrayString));
	    }
	    // The hour value can be used directly as a wheel index because hourArrayString[i] is i,
	    // padded.
	    hourWV.setCurrentItem(curHour);
	    minuteWV.setCurrentItem(curMinute);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity rather than a child view closes it without setting a
		// result.
		finish();
		return super.onTouchEvent(event);
	}

	/**
	 * 显示用的预约时间，如：今天 09时00分
	 */
	private String getOrderTime(){
		StringBuffer sb = new StringBuffer();
		sb.append(dayArrayString[dayWV.getCurrentItem()]);
		sb.append(" ");
		sb.append(hourArrayString[hourWV.getCurrentItem()]).append("时").append(minuteArrayString[minuteWV.getCurrentItem()]).append("分");
		return sb.toString();
	 }

	/**
	 * 提交用的预约时间：日期 + " 时:分:00"
	 */
	private String getOrderTimeToData() {
		String dayStr = dayArrayString[dayWV.getCurrentItem()];
		String hourStr = hourArrayString[hourWV.getCurrentItem()];
		String minuteStr = minuteArrayString[minuteWV.getCurrentItem()];
		String day = "";
		// The date is chosen by matching the label text, so it still resolves correctly after the
		// day list shrinks to 明天 and 后天.
		if (dayStr.equals("今天")) {
			day = Tools.getShortStringDate() + " " + hourStr + ":"+minuteStr +":00";
		} else if (dayStr.equals("明天")) {
			day = Tools.getTomorrowDate() + " "+hourStr + ":"+minuteStr +":00";
		}else if (dayStr.equals("后天")) {
			day = Tools.getDayAfterOfTomorrow() + " "+hourStr + ":"+minuteStr +":00";
		}

		return day;

    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without a result; repeats of a held key fall through to the default
		// handling.
		if( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() ==0)){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
