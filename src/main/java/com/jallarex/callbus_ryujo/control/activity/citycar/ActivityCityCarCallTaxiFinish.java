/*
 * Shows the finished-order screen for the order id from the intent. The title bar's right button
 * opens the complaint screen and the rate button opens the pay and appraisal screen, both given
 * orderId and flag. The finish button closes this screen.
 */
package com.jallarex.callbus_ryujo.control.activity.citycar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.order.OrderComplainActivity;
import com.jallarex.callbus_ryujo.control.activity.order.PayAppraiseActivity;

/**
 *  完成订单 评价
 *
 */
public class ActivityCityCarCallTaxiFinish extends Activity{

	private Button btnPingjia,btnFinish;
	private TextView tvTitle;
	private Button btnBack,btnRight;
	private Context context;
	private Activity _this;
	private Long orderId;
	/**
	 * Fixed at 3 and sent unchanged as the "flag" extra to both follow-up screens.
	 */
	private int flag = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citycar_calltaxi_finish);
		context = this;
		_this = this;
		// -1 when the starter sent no orderId; that value is still passed on to both follow-up
		// screens.
		orderId = this.getIntent().getLongExtra("orderId", -1);
		init();
		setListener();
	}

	private void init(){
		btnPingjia = (Button)this.findViewById(R.id.btnPingjia);
		btnFinish = (Button)this.findViewById(R.id.btnFinish);
		tvTitle = (TextView)this.findViewById(R.id.tvTitle);
		tvTitle.setText("完成订单");
		btnBack = (Button)this.findViewById(R.id.btnBack);
		// With back hidden, btnFinish is the on-screen way out.
		btnBack.setVisibility(View.GONE);
		btnRight = (Button)this.findViewById(R.id.btnRight);
		btnRight.setText("投诉");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setTextColor(getResources().getColor(R.color.common_title_text_color));
	}

	private void setListener(){
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, OrderComplainActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("flag", flag);
                // This screen stays open underneath, so returning from a complaint lands here
                // again.
                startActivity(intent);
			}
		});
		
		btnPingjia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, PayAppraiseActivity.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("flag", flag);
                startActivity(intent);
			}
		});
		
		btnFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Closes only this screen; the follow-up screens it opened are not affected.
				finish();
			}
		});
	} 
}
