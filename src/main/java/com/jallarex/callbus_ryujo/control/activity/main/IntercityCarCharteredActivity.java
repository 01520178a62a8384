/*
 * Shows the details form for a chartered intercity order. onCreate reads the start and end
 * CityModel and the start-time string from the launching Intent, and initView copies them into the
 * three fields. All clicks go to onClick, where only the back button acts, by finishing the
 * activity.
 */
package com.jallarex.callbus_ryujo.control.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.model.CityModel;

public class IntercityCarCharteredActivity extends Activity implements View.OnClickListener{
	
	private Button btnBack, btnSubmit;
	private TextView tvTitle;
	
	private EditText etStartingtime, etStartingpoint, etEndingpoint;

	/**
	 * These initial objects are replaced in onCreate by the Intent extras, which initView then
	 * reads with getName, so both extras must be present.
	 */
	private CityModel startCityModel = new CityModel();
	private CityModel endCityModel = new CityModel();
	private String startTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_intercitycar_chartered);

		Intent intent = getIntent();
		startCityModel = (CityModel) intent.getSerializableExtra("startCityModel");
		endCityModel = (CityModel) intent.getSerializableExtra("endCityModel");
		startTime= intent.getStringExtra("startTime");
		
		// initView must run after the extras are read, because it copies the fields into the
		// views.
		initView();
	}

	private void initView() {
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("订单详情");

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		etStartingtime = (EditText) findViewById(R.id.etStartingtime);
		etStartingtime.setText(startTime);
		
		etStartingpoint = (EditText) findViewById(R.id.etStartingpoint);
		etStartingpoint.setText(startCityModel.getName());
		
		etEndingpoint = (EditText) findViewById(R.id.etEndingpoint);
		etEndingpoint.setText(endCityModel.getName());

		etStartingtime.setOnClickListener(this);
		etStartingpoint.setOnClickListener(this);
		
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {
		// Clicks on the time field, start field and submit button reach this switch but match no
		// case, so they do nothing.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		}

	}
}
