/*
 * Lets the user pick a city from the list passed in the "cityList" extra and returns the chosen
 * one as "selectCity" with RESULT_OK. The list is sorted once into cityList. Each edit of the
 * search box makes filter rebuild showList from cityList. The adapter, the click handler and the
 * letter sidebar all read showList, so a position always refers to a row on screen. A city with
 * status 1 only raises a toast and is not returned.
 */
package com.jallarex.callbus_ryujo.control.activity.addressselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.model.CityModel;
import com.jallarex.callbus_ryujo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 城市选择：按拼音首字母分组，可按城市名、全拼、简拼搜索
 */
public class CityChoiceActivity extends Activity {

	/**
	 * A letter's index in this string is also the touch band it occupies on the sidebar, and
	 * onTouch relies on that.
	 */
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

	private EditText etCityName;
	private ListView lvCity;
	private TextView dialog;
	private LinearLayout sidrbar;

	/** 排好序的全部城市 */
	private List<CityModel> cityList = new ArrayList<CityModel>();
	/** 当前显示的城市 */
	private List<CityModel> showList = new ArrayList<CityModel>();
	private CityAdapter adapter = new CityAdapter();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_choice);
		Intent intent = getIntent();
		// A flag of 0 shows the start-city hint; any other value shows the end-city hint.
		int flag = intent.getIntExtra("flag", 0);
		List<CityModel> list = (List<CityModel>) intent.getSerializableExtra("cityList");
		// If the extra is missing, the list stays empty instead of failing.
		if (list != null) {
			cityList.addAll(list);
		}
		// 按首字母排序，#在最后，同字母按全拼
		Collections.sort(cityList, new Comparator<CityModel>() {
			@Override
			public int compare(CityModel a, CityModel b) {
				return sortKey(a).compareTo(sortKey(b));
			}
		});
		// showList starts as the full sorted list, which matches an empty search box.
		showList.addAll(cityList);

		etCityName = (EditText) findViewById(R.id.etCityName);
		etCityName.setHint(flag == 0 ? R.string.startCity_text : R.string.endCity_text);
		etCityName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filter(s.toString().trim());
			}
		});
		lvCity = (ListView) findViewById(R.id.lvCity);
		lvCity.setAdapter(adapter);
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes showList, not cityList, because the adapter renders
				// showList.
				CityModel cityModel = showList.get(position);
				// 状态1为未开城
				if (cityModel.getStatus() == 1) {
					ToastUtil.showToast(CityChoiceActivity.this, R.string.toast_intercityCar_cityNotOpen, 2000);
				} else {
					Intent data = new Intent();
					data.putExtra("selectCity", cityModel);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		dialog = (TextView) findViewById(R.id.dialog);
		initSidebar();
	}

	private static String sortKey(CityModel m) {
		// The key is the group letter, then the full pinyin, then the name. "#" is replaced by
		// "[", which comes right after "Z" in character order, so the "#" group sorts last. For
		// example, "B…" for a B city sorts before "[…" for a "#" city.
		return ("#".equals(m.getSortLetters()) ? "[" : m.getSortLetters()) + m.getFullPinyin() + m.getName();
	}

	/**
	 * 按城市名、全拼或简拼过滤
	 */
	private void filter(String key) {
		showList.clear();
		// Pinyin fields are compared in upper case, so the key is upper-cased for them, while the
		// name match uses the text as typed. An empty key keeps every city.
		String upper = key.toUpperCase();
		for (CityModel m : cityList) {
			if (key.length() == 0 || m.getName().contains(key)
					|| (m.getFullPinyin() != null && m.getFullPinyin().startsWith(upper))
					|| (m.getShortPinyin() != null && m.getShortPinyin().startsWith(upper))) {
				showList.add(m);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 右侧字母条：触摸时显示字母并定位到该字母的第一个城市
	 */
	private void initSidebar() {
		sidrbar = (LinearLayout) findViewById(R.id.sidrbar);
		for (int i = 0; i < LETTERS.length(); i++) {
			TextView tv = new TextView(this);
			tv.setText(LETTERS.substring(i, i + 1));
			tv.setGravity(Gravity.CENTER);
			sidrbar.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}
		sidrbar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Maps the touch height to a letter band. With 27 letters on a 540-pixel bar, y =
				// 100 gives 100 / 540 × 27 = 5.0, so index 5, the letter "F". A touch dragged
				// above or below the bar gives an index outside 0..26.
				int index = (int) (event.getY() / v.getHeight() * LETTERS.length());
				// Lifting, cancelling, or moving off the bar hides the letter popup; the touch is
				// still consumed.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
						|| index < 0 || index >= LETTERS.length()) {
					dialog.setVisibility(View.GONE);
					return true;
				}
				String letter = LETTERS.substring(index, index + 1);
				dialog.setText(letter);
				dialog.setVisibility(View.VISIBLE);
				// Jumps to the first visible city with that letter; if none matches, the list does
				// not move.
				for (int i = 0; i < showList.size(); i++) {
					if (letter.equals(showList.get(i).getSortLetters())) {
						lvCity.setSelection(i);
						break;
					}
				}
				return true;
			}
		});
	}

	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showList.size();
		}

		@Override
		public Object getItem(int position) {
			return showList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so the header visibility and the name are both set on every
				// call.
				convertView = View.inflate(CityChoiceActivity.this, R.layout.layout_listview_citychoice_item, null);
			}
			TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
			TextView tvCityName = (TextView) convertView.findViewById(R.id.tvCityName);
			CityModel m = showList.get(position);
			// 每组第一个城市显示字母标题
			if (position == 0 || !m.getSortLetters().equals(showList.get(position - 1).getSortLetters())) {
				catalog.setText(m.getSortLetters());
				catalog.setVisibility(View.VISIBLE);
			} else {
				catalog.setVisibility(View.GONE);
			}
			tvCityName.setText(m.getName());
			return convertView;
		}
	}
}
