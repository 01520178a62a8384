/*
 * Lists travel schemes (SchemeModel) for a long-distance trip: each row shows a name, a car or bus
 * picture, an action button and up to two remark lines. Rows are cached per position in arrays,
 * and updateListView replaces the arrays with empty ones, so every row is inflated again after new
 * data. It also stores the start and end cities and the start date that the button forwards. A tap
 * checks network, then configuration, then login, and only then opens the intercity car screen
 * (types 1 and 2) or the bus screen (type 3). Types 1 and 2 are stopped with a toast when the
 * start date is three or more days from today.
 */
package com.jallarex.callbus_ryujo.control.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.login.OneClickLoginActivity;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabBusCarActivity;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabIntercityCarActivity3;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.CityModel;
import com.jallarex.callbus_ryujo.model.SchemeModel;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * LongDistanceSchemeAdapter ListView控件适配器
 * 
 * @ClassName: LongDistanceSchemeAdapter
 * 
 */
public class LongDistanceSchemeAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder[] viewHolders;
	private View[] views;
	private List<SchemeModel> list;
	/**
	 * Empty objects until updateListView; the button always forwards whatever was set last.
	 */
	private CityModel startCityModel = new CityModel();
	private CityModel endCityModel = new CityModel();
	/**
	 * A "yyyy-MM-dd" date, which DateCompare parses. It stays null until updateListView.
	 */
	private String startTime;
	
	/**
	 * Views and holders are cached per position in arrays sized from the list, here and in
	 * updateListView.
	 */
	public LongDistanceSchemeAdapter(Context context, List<SchemeModel> list) {
		this.context = context;
		this.list = list;
		this.viewHolders = new ViewHolder[list.size()];
		this.views = new View[list.size()];
	}
	/**
	 * 修改Adapter模型数据并执行刷新界面显示
	 * 
	 * @param list
	 *            修改的数据源
	 */
	public void updateListView(List<SchemeModel> list,CityModel startCityModel,CityModel endCityModel,String startTime) {
		this.list = list;
		// Fresh empty arrays mean no cached row from the old list is reused. The list must not be
		// null here, since its size is read.
		this.viewHolders = new ViewHolder[list.size()];
		this.views = new View[list.size()];
		this.startCityModel = startCityModel;
		this.endCityModel = endCityModel;
		this.startTime = startTime;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (views[position] == null) {
			views[position] = LayoutInflater.from(context).inflate(R.layout.layout_listview_main_tab_longdistancecar_item, null);
			viewHolders[position] = new ViewHolder();
			viewHolders[position].tvSchemeName = (TextView) views[position].findViewById(R.id.tvSchemeName);
			viewHolders[position].ivSchemeCar = (ImageView) views[position].findViewById(R.id.ivSchemeCar);
			viewHolders[position].tvCallCar = (TextView) views[position].findViewById(R.id.tvCallCar);
			viewHolders[position].tvRemark1 = (TextView) views[position].findViewById(R.id.tvRemark1);
			viewHolders[position].tvRemark2 = (TextView) views[position].findViewById(R.id.tvRemark2);
		} 
		
		viewHolders[position].tvSchemeName.setText(list.get(position).getName());
		// Types 1 and 2 look the same. Any other type leaves the picture and button text as the
		// layout or an earlier bind left them.
		if(list.get(position).getType() == 1){
			viewHolders[position].ivSchemeCar.setBackgroundResource(R.drawable.car_center);
			viewHolders[position].tvCallCar.setText("叫车");
		}else if(list.get(position).getType() == 2){
			viewHolders[position].ivSchemeCar.setBackgroundResource(R.drawable.car_center);
			viewHolders[position].tvCallCar.setText("叫车");
		}else if(list.get(position).getType() == 3){
			viewHolders[position].ivSchemeCar.setBackgroundResource(R.drawable.bus_center);
			viewHolders[position].tvCallCar.setText("购票");
		}
		
		String strRemark = list.get(position).getRemark();
		if(strRemark != null && !strRemark.equals("")){
			// Only the first two comma-separated parts are shown. For example, "a,b,c" shows "a"
			// and "b", and "c" is dropped; "a," shows "a" and an empty second part.
			if(strRemark.indexOf(",") != -1){
	    		//含有","字符
	    		String [] arr = strRemark.split(",", -1);
	    		viewHolders[position].tvRemark1.setText(arr[0]);
	    		viewHolders[position].tvRemark2.setText(arr[1]);
	    		viewHolders[position].tvRemark1.setVisibility(View.VISIBLE);
	    		viewHolders[position].tvRemark2.setVisibility(View.VISIBLE);
	    	}else{
	    		//不含有","字符
	    		viewHolders[position].tvRemark1.setText(strRemark);
	    		viewHolders[position].tvRemark2.setText("");
	    		viewHolders[position].tvRemark1.setVisibility(View.VISIBLE);
	    		viewHolders[position].tvRemark2.setVisibility(View.GONE);
	    	}
		}else{
			viewHolders[position].tvRemark1.setText("");
			viewHolders[position].tvRemark2.setText("");
			viewHolders[position].tvRemark1.setVisibility(View.GONE);
			viewHolders[position].tvRemark2.setVisibility(View.GONE);
		}
		
		// The checks run in a fixed order, and each failure stops the tap: network, then
		// configuration, then login.
		viewHolders[position].tvCallCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApplication.networkIsAvailable == false) {
					HttpUtil.dismissProgress();
					ToastUtil.showToast((Activity) context, R.string.common_networkUnavailable, 2000L);
				} else {
					// If configuration is missing, it is only requested and the tap ends; the user
					// has to tap again once it has loaded.
					if (!MyApplication.getConfigureParametersIsSuccess || MyApplication.webviewList == null || MyApplication.webviewList.size() <= 0) {
						HttpUtil.getConfigureParameters(context);
						return;
					}
					Intent intent = new Intent();
					// When not logged in, an empty identifyingcode opens the login screen;
					// otherwise HttpUtil.loginIdentify is called with the stored code.
					if (!MyApplication.is_Login) {
						//没有登录则获取验证码
						if(MyApplication.identifyingcode.equals("")){
							intent.setClass(context, OneClickLoginActivity.class);
							context.startActivity(intent);
						}else{
							HttpUtil.loginIdentify(context);
						}
					} else {
						//当前日期
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				        // Today is formatted in the same pattern as startTime, so both parse to
				        // midnight and DateCompare counts whole days.
				        String nowDate = formatter.format(new Date());
						if (list.get(position).getType() == 1) {
							// If parsing throws, the exception is only printed and the date check
							// is skipped, so the screen still opens.
							try {
								if(DateCompare(startTime , nowDate)){
									ToastUtil.showToast((Activity) context, "出发时间只允许三天内", 2000L);
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							Bundle bundle = new Bundle();
							bundle.putSerializable("startCityModel", startCityModel);
							bundle.putSerializable("endCityModel", endCityModel);
							bundle.putString("startTime", startTime);
							intent.putExtras(bundle);
							intent.setClass(context, MainTabIntercityCarActivity3.class);
							context.startActivity(intent);
						}else if (list.get(position).getType() == 2) {
							try {
								if(DateCompare(startTime , nowDate)){
									ToastUtil.showToast((Activity) context, "出发时间只允许三天内", 2000L);
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							Bundle bundle = new Bundle();
							bundle.putSerializable("startCityModel", startCityModel);
							bundle.putSerializable("endCityModel", endCityModel);
							bundle.putString("startTime", startTime);
							intent.putExtras(bundle);
							intent.setClass(context, MainTabIntercityCarActivity3.class);
							context.startActivity(intent);
						} else if (list.get(position).getType() == 3) {
							// Bus schemes skip the three-day date limit.
							Bundle bundle = new Bundle();
							bundle.putSerializable("startCityModel", startCityModel);
							bundle.putSerializable("endCityModel", endCityModel);
							bundle.putString("startTime", startTime);
							intent.putExtras(bundle);
							intent.setClass(context, MainTabBusCarActivity.class);
							context.startActivity(intent);
						}
					}
				}
			}
		});
		return views[position];
	}
	
	/**
	 * Returns true when the two dates are three or more days apart in either direction. The
	 * millisecond difference is divided by 86,400,000 and truncated. Two days ahead gives 2 and
	 * passes, three days ahead gives 3 and is rejected, and so does a date three days back.
	 */
	private Boolean DateCompare(String startDate, String endDate) throws Exception {
		Boolean result = false;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date myStartDay = formatter.parse(startDate);
		Date myEndDay = formatter.parse(endDate);
		long day = (myStartDay.getTime() - myEndDay.getTime()) / (24 * 60 * 60 * 1000);
		if (Math.abs(day) >= 3){
			result = true;
		}
		return result;
	}

	public static class ViewHolder {
		TextView tvSchemeName;
		ImageView ivSchemeCar;
		TextView tvCallCar;
		TextView tvRemark1;
		TextView tvRemark2;
	}
}
