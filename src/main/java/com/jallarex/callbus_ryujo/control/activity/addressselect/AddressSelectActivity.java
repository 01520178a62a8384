/*
 * Lets the user pick a start or end address. onCreate reads the trip extras, sets the hint and
 * fetches a city list from the server through getCityInfo, and a successful reply fills the city
 * dropdown. Typing in the search field drives searchTextChangedListener, which stores the keyword
 * and starts an asynchronous AMap POI search limited to cityName. onPoiSearched keeps matching
 * results in poiItems and posts message 1 to handler, which refreshes the list. Tapping a result
 * forwards it with the carried-over extras to ImmediatelyCallCarActivity and closes this screen. A
 * city chosen from the dropdown is used by later searches.
 */
package com.jallarex.callbus_ryujo.control.activity.addressselect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.adapter.AddressSelectAdapter;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.customspinner.AbstractSpinerAdapter;
import com.jallarex.callbus_ryujo.customview.customspinner.SpinerPopWindow;
import com.jallarex.callbus_ryujo.model.JsonParameterObject;
import com.jallarex.callbus_ryujo.model.LxCityInfo;
import com.jallarex.callbus_ryujo.model.ParameterValueObject;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.utils.AMapUtil;
import com.jallarex.callbus_ryujo.utils.HttpUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class AddressSelectActivity extends Activity implements
		View.OnClickListener, PoiSearch.OnPoiSearchListener,
		AbstractSpinerAdapter.IOnItemSelectListener {

	private Button btn_cancle;
	private LinearLayout linear_citysearch;
	private TextView sp_citysearch;
	private EditText edittext_point_search;
	private ListView list_poiitem;

	/**
	 * Latest search query; onPoiSearched compares each result's query against it.
	 */
	private PoiSearch.Query query;// Poi查询条件类

	
	private AddressSelectAdapter listPoiItemAdapter;// poi数据适配器

	/**
	 * A pointType of 0 selects the start-address hint and any other value the end hint. A
	 * sourceType of 0 makes a selection also forward the location extras. orderType is passed
	 * through unchanged.
	 */
	private int pointType, sourceType, orderType;
	private Double locationLatPoint, locationLngPoint;
	private String locationAddress;
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * citysInfoList holds the parsed server cities and citysList their names in the same order, so
	 * one dropdown position indexes both.
	 */
	private List<LxCityInfo> citysInfoList = new ArrayList<LxCityInfo>();
	private List<String> citysList = new ArrayList<String>();
	private String keyWord = "";// 搜索关键字
	private String cityName;// 定位城市
	/**
	 * Replaced only when a search returns at least one POI; the list click handler indexes it by
	 * position, so it has to match what the adapter shows.
	 */
	private List<PoiItem> poiItems = new ArrayList<PoiItem>();

	/**
	 * Built during field initialization, so it handles messages on the thread that creates the
	 * activity. Message 1 pushes poiItems into the adapter and reattaches it; other codes are
	 * ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				list_poiitem.setVisibility(View.VISIBLE);
				listPoiItemAdapter.upDateAdapter(poiItems);
				listPoiItemAdapter.notifyDataSetChanged();
				list_poiitem.setAdapter(listPoiItemAdapter);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_select);
		Intent intent = getIntent();
		pointType = intent.getIntExtra("pointType", 0);
		sourceType = intent.getIntExtra("sourceType", 0);
		orderType = intent.getIntExtra("orderType", 0);
		locationLatPoint = intent.getDoubleExtra("locationLatPoint", 0.0);
		locationLngPoint = intent.getDoubleExtra("locationLngPoint", 0.0);
		locationAddress = intent.getStringExtra("locationAddress");

		edittext_point_search = (EditText) findViewById(R.id.edittext_point_search);
		edittext_point_search.setOnTouchListener(new searchOnTouchListener());
		edittext_point_search
				.addTextChangedListener(new searchTextChangedListener());
		if (pointType == 0) {
			edittext_point_search.setHint(getResources().getString(
					R.string.address_start_edittext_hint));
		} else {
			edittext_point_search.setHint(getResources().getString(
					R.string.address_end_edittext_hint));
		}
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(this);
		list_poiitem = (ListView) findViewById(R.id.list_poiitem);
		list_poiitem
				.setOnItemClickListener(new listPoiItemOnItemClickListener());
		listPoiItemAdapter = new AddressSelectAdapter(this);
		// Searches use this city until the user picks another from the dropdown, which exists only
		// after getCityInfo succeeds.
		cityName = "长沙市";
		sp_citysearch = (TextView) findViewById(R.id.sp_citysearch);
		sp_citysearch.setText(cityName);
		// The request is asynchronous, so onCreate returns before the city list arrives.
		getCityInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// linear_citysearch gets this listener only in setSpinnerDropDownViews, so this case can
		// only come after a successful city fetch, once mSpinerPopWindow is set.
		case R.id.linear_citysearch:
			showSpinnerWindow();
			break;
		case R.id.btn_cancle:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 执行POI搜索
	 */
	private void doSearchResult() {
		// The query uses keyWord, which onTextChanged sets just before calling here, rather than
		// the trimmed field text. Each call builds a fresh query for page 0 with up to 20 results
		// and replaces the stored query.
		String searchContent = edittext_point_search.getText().toString()
				.trim();
		if (searchContent != null || searchContent.length() > 0) {
			query = new PoiSearch.Query(keyWord, "", cityName);
			query.setPageNum(0);
			query.setPageSize(20);

			PoiSearch poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
	}

	@Override
	/**
	 * POI信息查询回调方法
	 */
	public void onPoiSearched(PoiResult poiResult, int rCode) {
		if (rCode == 0) {
			if (poiResult != null && poiResult.getQuery() != null) {
				// Only results whose query equals the latest stored one are shown, so a slower
				// answer to an earlier keystroke does not overwrite newer results.
				if (poiResult.getQuery().equals(query)) {
					// 没有结果时保留列表正在显示的poiItems
					if (poiResult.getPois() != null && poiResult.getPois().size() > 0) {
						poiItems = poiResult.getPois();
						handler.sendEmptyMessage(1);
					} else {
						Toast.makeText(AddressSelectActivity.this, "没有搜索到相关数据",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(AddressSelectActivity.this, "没有搜索到相关数据",
						Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(AddressSelectActivity.this, "搜索失败,请检查网络连接！",
					Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(AddressSelectActivity.this, "key验证无效！",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(AddressSelectActivity.this,
					"未知错误，请稍后重试!错误码为" + rCode, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with a repeat count of 0, finishes the screen; held-key
		// repeats go to the default handling.
		if ((keyCode) == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** 设置下拉框值 **/
	private void setSpinnerDropDownViews() {
		linear_citysearch = (LinearLayout) findViewById(R.id.linear_citysearch);
		linear_citysearch.setOnClickListener(this);
		// Names are appended to citysList in the order the server returned them rather than
		// replacing it, and refreshData gets position 0 as the initial selection.
		for (int i = 0; i < citysInfoList.size(); i++) {
			citysList.add(citysInfoList.get(i).getName());
		}
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.refreshData(citysList, 0);
		mSpinerPopWindow.setItemListener(this);
	}

	/** 显示Spoiner值 **/
	private void showSpinnerWindow() {
		Log.e("", "showSpinWindow");
		// The popup is made as wide as the city row and dropped below the city label.
		mSpinerPopWindow.setWidth(linear_citysearch.getWidth());
		mSpinerPopWindow.showAsDropDown(sp_citysearch);
	}

	@Override
	public void onItemClick(int pos) {
		selectCity(pos);
	}

	private void selectCity(int pos) {
		// Positions outside citysList are ignored. A valid pick changes the label and cityName but
		// starts no new search, so the next keystroke uses the new city.
		if (pos >= 0 && pos < citysList.size()) {
			String value = citysList.get(pos);
			sp_citysearch.setText(value);
			cityName = value;
		}
	}
	
	/**
	 * 获取城市列表
	 */
	private void getCityInfo() {
		try {
			final JsonParameterObject jsonObject = new JsonParameterObject();
			final ParameterValueObject paraObject = new ParameterValueObject();
			final Gson gsonParam = new Gson();
			// The request is a Gson-serialized JsonParameterObject posted as a UTF-8 string entity
			// to MyApplication.CUSTOMER_BASEURL; the JsonHttpResponseHandler receives the reply.
			paraObject.setRedundancy2(1);
			jsonObject.setRequestClass(30001);
			jsonObject.setRequestMethod(3);
			jsonObject.setParaObject(paraObject);
			String jsonString = gsonParam.toJson(jsonObject);
			StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
			HttpUtil.post(this, MyApplication.CUSTOMER_BASEURL, stringEntity,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							Toast.makeText(AddressSelectActivity.this,
									"您的网络出问题了，请检查后重试", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							// A ResultCode of "0" only shows the server message. Any other code
							// turns resultObj1 back into JSON and parses it as a list of
							// LxCityInfo before building the dropdown. A status other than 200
							// shows a connection toast.
							if (statusCode == 200) {
								Gson gsonResult = new Gson();
								ResultValueObject resultValueObject = gsonResult
										.fromJson(responseString,
												ResultValueObject.class);
								if (resultValueObject.getResultCode().equals(
										"0")) {
									Toast.makeText(AddressSelectActivity.this,
											resultValueObject.getResultMessage(),
											Toast.LENGTH_LONG).show();
								} else {
									Gson gsonCityInfo = new Gson();
									String cityInfoJson = gsonCityInfo.toJson(resultValueObject.getResultObj1());
									// The TypeToken gives Gson the generic List<LxCityInfo> type,
									// which a plain class literal cannot express because of type
									// erasure.
									Type type = new TypeToken<List<LxCityInfo>>() {}.getType();
									citysInfoList = gsonCityInfo.fromJson(cityInfoJson, type);
									setSpinnerDropDownViews();
									Toast.makeText(AddressSelectActivity.this,
											resultValueObject.getResultMessage(),
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(AddressSelectActivity.this,
										"服务器连接失败，请重新尝试", Toast.LENGTH_SHORT)
										.show();
							}
						}

					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 地址搜索框,输入字符后，进行动作监听
	 */
	private class searchTextChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The clear icon on the right is shown only while the field has text; an empty field
			// removes it.
			if (s.toString() == null || s.toString().equals("")) {
				Drawable cleardrawable = null;
				edittext_point_search.setCompoundDrawablesWithIntrinsicBounds(
						null, null, cleardrawable, null);
			} else {
				Drawable searchdrawable = getResources().getDrawable(
						R.drawable.txt_search_clear);
				edittext_point_search.setCompoundDrawablesWithIntrinsicBounds(
						null, null, searchdrawable, null);
			}
			keyWord = AMapUtil.checkEditText(edittext_point_search);
			// An empty keyword skips the search, so clearing the field leaves the previous results
			// listed.
			if (!"".equals(keyWord)) {
				doSearchResult();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * 清空地址搜索框的值
	 */
	private class searchOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();
				// A release within 65 pixels of the right edge counts as a tap on the clear icon;
				// in a 600-pixel field, x = 536 clears but 535 does not.
				if (curX > (v.getWidth() - 65)) {
					if (!TextUtils.isEmpty(edittext_point_search.getText())) {
						// Clearing fires onTextChanged with empty text, which hides the icon and
						// starts no search.
						edittext_point_search.setText("");

						// The event is then passed to the field so its normal touch handling still
						// runs. The input type is switched to another value and back, ending where
						// it started.
						edittext_point_search.onTouchEvent(event);
			        	int cacheInputType = edittext_point_search.getInputType();// 备份当前输入类型
			        	edittext_point_search.setInputType(InputType.TYPE_CLASS_NUMBER);    // 临时切换为数字输入类型
			        	edittext_point_search.setInputType(cacheInputType);         // 恢复最初保存的输入类型
						return true;
					}
				}
			// An up event outside the icon zone, or on an empty field, falls through to here and
			// returns false, leaving the touch to the EditText.
			default:
				return false;
			}
		}
	}

	/**
	 * 智能提示列表的动作
	 */
	private class listPoiItemOnItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The chosen POI is wrapped in a one-element list and sent as the Serializable extra
			// "poiItem", together with startflag 1.
			List<PoiItem> currentSelectItem = new ArrayList<PoiItem>();
			currentSelectItem.add(poiItems.get(position));
			Intent intent = new Intent();
			// With sourceType 0 the caller's location point and address are forwarded as well;
			// other sources send only the point and order types.
			if (sourceType == 0) {
				intent.setClass(AddressSelectActivity.this,
						ImmediatelyCallCarActivity.class);
				intent.putExtra("poiItem", (Serializable)currentSelectItem);
				intent.putExtra("locationLatPoint", locationLatPoint);
				intent.putExtra("locationLngPoint", locationLngPoint);
				intent.putExtra("locationAddress", locationAddress);
				intent.putExtra("pointType", pointType);
				intent.putExtra("orderType", orderType);
				intent.putExtra("startflag", 1);
				startActivity(intent);
			} else {
				intent.setClass(AddressSelectActivity.this,
						ImmediatelyCallCarActivity.class);
				intent.putExtra("poiItem", (Serializable)currentSelectItem);
				intent.putExtra("pointType", pointType);
				intent.putExtra("orderType", orderType);
				intent.putExtra("startflag", 1);
				startActivity(intent);
			}
			// finish runs in both branches, so this screen leaves the back stack once a result is
			// picked.
			finish();
		}
	}
}
