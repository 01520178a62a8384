/*
 * Hosts four tab pages in one window. The RadioGroup selection picks a child activity class; the
 * local activity manager starts it, and its decor view replaces the container's content. The class
 * also passes results of requests made through it to the long-distance tab and intercepts the back
 * key for a press-twice-to-exit rule. It keeps static screen size, a cached time-allowance list
 * and the exit flag for other pages to use.
 */
package com.jallarex.callbus_ryujo.control.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.model.TimeAllowanceModel;
import com.jallarex.callbus_ryujo.utils.CacheActivity;

import java.util.List;

/**
 * 首页Tab：跨城约车、汽车票、市内叫车、个人中心四个子页面
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class MainTabActivity extends ActivityGroup {

	/**
	 * Message code that clears isExit when the two-second window ends.
	 */
	private static final int EXIT_APP = 0;

	public static int screenWidth;
	public static int screenHeight;
	/** 时间差列表（城际约车页面获取后缓存） */
	public static List<TimeAllowanceModel> timeAllowanceList;
	/** 是否已按过一次返回键 */
	public static boolean isExit = false;

	private FrameLayout container;
	private RadioGroup rgMainButton;

	/**
	 * Only EXIT_APP resets the flag; other message codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == EXIT_APP) {
				isExit = false;// 取消退出
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		// Registered so that CacheActivity.finishAllActivity can close this activity on exit.
		if (!CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		container = (FrameLayout) findViewById(R.id.container);
		rgMainButton = (RadioGroup) findViewById(R.id.rgMainButton);
		rgMainButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
		// Checking the default button after the listener is set triggers showTab, so a tab is
		// shown at startup. rbIntercityCar has no case of its own and falls through to the default
		// long-distance page.
		rgMainButton.check(R.id.rbIntercityCar);
	}

	/**
	 * 切换子页面，已创建的子页面保留状态
	 */
	private void showTab(int checkedId) {
		Class<?> cls;
		switch (checkedId) {
		case R.id.rbBusCar:
			cls = MainTabBusCarActivity.class;
			break;
		case R.id.rbCityCar:
			cls = MainTabCityCarActivity.class;
			break;
		case R.id.rbPersonalInformation:
			cls = MainTabPersonalInformationActivity.class;
			break;
		default:
			cls = MainTabLongdistanceCarActivity.class;
			break;
		}
		// The class's simple name serves as the child id, so picking the same tab again addresses
		// the same child id.
		Window window = getLocalActivityManager().startActivity(cls.getSimpleName(), new Intent(this, cls));
		// Only the selected child's view stays in the container.
		container.removeAllViews();
		container.addView(window.getDecorView(), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 子页面通过getParent().startActivityForResult发起的请求，结果交回当前子页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go only to the long-distance tab; for any other current child they are dropped.
		Activity child = getLocalActivityManager().getCurrentActivity();
		if (child instanceof MainTabLongdistanceCarActivity) {
			((MainTabLongdistanceCarActivity) child).handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 返回键先到达子页面，这里在分发前拦截，连续双击退出
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both down and up back events are consumed here. Only the first down of a press calls
		// exit, so holding the key does not count as a second press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				exit(this, handler, EXIT_APP);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 连续按两次返回键退出程序：第一次提示并在2秒后发送what给h（由h复位isExit），第二次关闭所有页面并结束进程
	 */
	public static void exit(Context context, Handler h, int what) {
		// Example: a press at 0 s sets isExit and schedules a reset at 2 s. A second press at 1 s
		// finds isExit true and ends the process, while one at 3 s starts the cycle again.
		if (!isExit) {
			isExit = true;
			Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			h.sendEmptyMessageDelayed(what, 2000);
		} else {
			CacheActivity.finishAllActivity();
			Process.killProcess(Process.myPid());
		}
	}
}
