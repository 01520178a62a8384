/*
 * Lets the user pick a pickup point for an intercity order: typing in the search box starts an
 * asynchronous AMap POI search in the current city, and tapping a result sends its coordinates,
 * title and the chosen city back to the caller through setResult. The start city and the list of
 * start cities arrive in the Intent. Tapping the city bar opens a popup of that list, and choosing
 * an open city changes cityId and cityName, which later searches and the returned result then use.
 * Search replies arrive on the listener callback, which stores them in poiItems and asks the
 * main-thread Handler to fill the list. Item clicks index into that same poiItems, so they always
 * refer to the most recent non-empty result set.
 */
package com.jallarex.callbus_ryujo.control.activity.addressselect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabActivity;
import com.jallarex.callbus_ryujo.control.adapter.IntercitycarAddressSelectAdapter;
import com.jallarex.callbus_ryujo.control.adapter.NormalSpinnerAdapter;
import com.jallarex.callbus_ryujo.model.CityModel;
import com.jallarex.callbus_ryujo.utils.AMapUtil;
import com.jallarex.callbus_ryujo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 跨城拼车下单地址选择
 */
public class IntercitycarAddressSelectActivity extends Activity implements AdapterView.OnItemClickListener, android.view.View.OnClickListener, PoiSearch.OnPoiSearchListener{

	private EditText etPointSearch;
	private Button btnCancel;
	private ListView lvPoiItem;
	private LinearLayout lvCitySearch;
	private TextView tvCitySearch;
	/**
	 * poi查询信息
	 */
	private PoiSearch.Query query;

	private IntercitycarAddressSelectAdapter intercitycarAddressSelectAdapter;
	private List<PoiItem> poiItems = new ArrayList<PoiItem>();
	/**
	 * Title of the chosen POI; it is only filled at the moment a result is tapped, and it is sent
	 * back as moveAddress.
	 */
	private String moveAddress; //所有需要移动的地图，定位

	/**
	 * Replaced in onCreate by the Intent's startCityList extra; showCityInfoDialog opens nothing
	 * when that is null or empty.
	 */
	private List<CityModel> startCityList = new ArrayList<CityModel>(); //启动城市列表
	private static final int POIITEM_SEARCH_SUCCESS = 1;
	private static final int GETCITYLIST_SUCCESS = 2;

	private PopupWindow cityPopupWindow;
	private NormalSpinnerAdapter cityAdapter;// 城市列表adapter

	/**
	 * Start city, used as the search region and echoed back in the result; it is seeded from the
	 * Intent and changed only by choosing an open city in the popup.
	 */
	private String cityId;
	private String cityName;
	/**
	 * Filled on each text change from AMapUtil.checkEditText; this, not the box's raw text,
	 * becomes the query keyword.
	 */
	private String keyWord = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intercitycar_address_select);
		Intent intent = getIntent();
		cityId =  intent.getStringExtra("startCityId");
		cityName =  intent.getStringExtra("cityName");
		startCityList = (List<CityModel>) intent.getSerializableExtra("startCityList");
		init();
		// The city list already arrived with the Intent, so this message only attaches the city
		// bar's click listener; until the Handler runs, tapping the bar does nothing.
		handler.sendEmptyMessage(GETCITYLIST_SUCCESS);
	}

	private void init(){
		lvCitySearch = (LinearLayout)findViewById(R.id.lvCitySearch);
		tvCitySearch = (TextView)findViewById(R.id.tvCitySearch);
		tvCitySearch.setText(cityName);
		etPointSearch = (EditText)findViewById(R.id.etPointSearch);
		etPointSearch.setOnTouchListener(new searchOnTouchListener());
		etPointSearch.addTextChangedListener(new searchTextChangedListener());

		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		lvPoiItem = (ListView)findViewById(R.id.lvPoiItem);
		lvPoiItem.setOnItemClickListener(new listPoiItemOnItemClickListener());
		intercitycarAddressSelectAdapter = new IntercitycarAddressSelectAdapter(this);
	}

	/**
	 * Runs on the main thread, so view updates triggered by the POI search callback are routed
	 * through here.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case POIITEM_SEARCH_SUCCESS: //搜索成功
				lvPoiItem.setVisibility(View.VISIBLE);
				intercitycarAddressSelectAdapter.upDateAdapter(poiItems);
				intercitycarAddressSelectAdapter.notifyDataSetChanged();
				// The adapter is attached here rather than in init, so the list stays empty until
				// the first successful search.
				lvPoiItem.setAdapter(intercitycarAddressSelectAdapter);
				break;
			case GETCITYLIST_SUCCESS: //城市列表已随Intent传入
				lvCitySearch.setOnClickListener(IntercitycarAddressSelectActivity.this);
				break;

			}
		}
	};

	private void showCityInfoDialog() {
		if(startCityList!=null && startCityList.size()>0){
			ListView lv = new ListView(this);
			lv.setBackgroundResource(R.drawable.icon_spinner_listview_background);
			lv.setVerticalScrollBarEnabled(false);
			lv.setDividerHeight(0);
			lv.setDivider(null);
			lv.setOnItemClickListener(this);
			cityAdapter = new NormalSpinnerAdapter(this);
			cityAdapter.refreshData(startCityList);
			lv.setAdapter(cityAdapter);
			// A new ListView and popup are built on every tap, sized to half the screen width and
			// height stored statically on MainTabActivity.
			cityPopupWindow = new PopupWindow(lv,MainTabActivity.screenWidth/2,MainTabActivity.screenHeight/2);
			cityPopupWindow.setOutsideTouchable(true);
			// Having a background drawable, together with being outside-touchable and focusable,
			// lets a tap outside the popup or the Back key dismiss it.
			cityPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			cityPopupWindow.setFocusable(true);
			cityPopupWindow.showAsDropDown(lvCitySearch, 0, 15);
		}
	}

	/**
	 * Handles taps in the city popup only; POI list taps go to listPoiItemOnItemClickListener.
	 * Status 1 marks a city that is not open: a toast is shown and the current city stays, and
	 * either way the popup closes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CityModel cityModel = startCityList.get(position);
		if(cityModel.getStatus() == 1){
			ToastUtil.show(this, R.string.toast_intercityCar_cityNotOpen);
		}else{
			tvCitySearch.setText(cityModel.getName());
			cityId = cityModel.getId();
			cityName = cityModel.getName();
		}
		cityPopupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lvCitySearch:
			showCityInfoDialog();
			break;
		case R.id.btnCancel:
			finish();
			break;
		default:
			break;
		}
	}


	/**
	 * poi查询
	 *
	 */
	private void doSearchResult() {
		String searchContent = etPointSearch.getText().toString().trim();
		if(searchContent != null || searchContent.length() > 0){
			// 第一个参数表示查询关键字，第二个参数表示poi搜索类型，第三个参数表示查询城市区号或者城市名
			query = new PoiSearch.Query(keyWord, "" ,cityName);
			// Only the first page of at most 20 POIs is fetched; no further pages are ever
			// requested.
			query.setPageNum(0);//设置查询页码
			query.setPageSize(20);//设置每页最多返回多少条poiitem
			PoiSearch poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		}

	}

	/**
	 * 定点poi查询回调
	 */
	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) {
		// rCode 0 is success; 27 and 32 each get their own message, and any other code is shown as
		// a number.
		if (rCode == 0) {
			if (poiResult != null && poiResult.getQuery() != null) {
				// Each keystroke replaces query, so replies to older searches fail this check and
				// are dropped without a message.
				if (poiResult.getQuery().equals(query)) {
					// An empty result keeps the poiItems that the list still shows.
					if (poiResult.getPois() != null && poiResult.getPois().size() > 0) {
						poiItems = poiResult.getPois();
						handler.sendEmptyMessage(POIITEM_SEARCH_SUCCESS);
					} else {
						Toast.makeText(IntercitycarAddressSelectActivity.this, "没有搜索到相关数据", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(IntercitycarAddressSelectActivity.this, "没有搜索到相关数据", Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(IntercitycarAddressSelectActivity.this, "搜索失败,请检查网络连接！", Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(IntercitycarAddressSelectActivity.this, "key验证无效！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(IntercitycarAddressSelectActivity.this, "未知错误，请稍后重试!错误码为" + rCode, Toast.LENGTH_SHORT).show();
		}
	}




	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}




	/**
	 * Returns the tapped POI's latitude, longitude and title as moveLatPoint, moveLngPoint and
	 * moveAddress, together with startCityName and startCityId, then closes with RESULT_OK.
	 */
	private class listPoiItemOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			PoiItem currentSelectItem = poiItems.get(position);
			Double moveLatPoint = currentSelectItem.getLatLonPoint().getLatitude();
			Double moveLngPoint = currentSelectItem.getLatLonPoint().getLongitude();
			moveAddress = currentSelectItem.getTitle();
			Log.i("Map", moveAddress+"    "+moveLatPoint+"    "+moveLngPoint);
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putDouble("moveLatPoint", moveLatPoint);
			bundle.putDouble("moveLngPoint", moveLngPoint);
			bundle.putString("moveAddress", moveAddress);
			bundle.putString("startCityName", cityName);
			bundle.putString("startCityId", cityId);
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
			finish();
		}

	}



	/**
	 *右边清楚点击
	 */
	private class searchOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isClearly = false; // 是否清空搜索框

			switch (event.getAction()) {

			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();
				// A finger lifted within the rightmost 65 pixels of a non-empty box counts as a
				// tap on the clear icon, which the text watcher shows only while there is text.
				if (curX > v.getWidth() - 65
						&& !TextUtils.isEmpty(etPointSearch.getText())) {
					isClearly = true;
					etPointSearch.setText("");
					// Returning true below stops the EditText's own touch handling, so the event
					// is passed to it by hand.
					etPointSearch.onTouchEvent(event);
					int cacheInputType = etPointSearch.getInputType();
					etPointSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
					etPointSearch.setInputType(cacheInputType);
				}
				break;
			}
			// For every other action, false is returned and the EditText handles the touch
			// normally.
			return isClearly;
		}

	}

	private class searchTextChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

			// The clear icon on the right is shown or removed to match whether the box has text.
			if (s.toString() != null
					&& !s.toString().equals("")) {

				Drawable drawable = getResources().getDrawable(
						R.drawable.txt_search_clear);
				etPointSearch.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
			} else {
				etPointSearch.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
			}
			keyWord = AMapUtil.checkEditText(etPointSearch);
			// When keyWord is empty, for example after clearing, no search starts and the list
			// keeps its last results.
			if(!keyWord.equals("")){
				doSearchResult();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}
}
