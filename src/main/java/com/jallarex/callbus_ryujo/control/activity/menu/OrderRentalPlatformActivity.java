/*
 * Shows a four-cell menu grid built from the parallel titles and images arrays through
 * OrderRentalPlatformAdapter, and reacts to taps by the drawable id in each cell. The trip-records
 * cell opens OrderManagementActivity1 and the account cell opens AccountMsgActivity. The message
 * and about cells show a centered "敬请期待" toast. The button closes the screen, and so does any
 * touch that reaches the activity's own onTouchEvent.
 */
package com.jallarex.callbus_ryujo.control.activity.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.order.OrderManagementActivity1;
import com.jallarex.callbus_ryujo.control.adapter.OrderRentalPlatformAdapter;

/**
 * 租车平台
 */
public class OrderRentalPlatformActivity extends Activity {
	
	//主界面上的button
	private Button orderPlat_btn;
	
	//定义一个gridview
	private GridView orderRental_gridview;
	
	private OrderRentalPlatformAdapter adapter;
	private Context context;
	
	//定义一个Toast
	private Toast toast;
	
	/**
	 * 布局标题
	 */
	private String[] titles = {"账户信息","我的行程","消息中心","关于我们"};
	
	/**
	 * 布局图片
	 */
	private int[] images = {R.drawable.home_menu_zhanghuxinxi,R.drawable.home_menu_yongchejilu,
			R.drawable.home_menu_xiaoxizhongxin,R.drawable.home_menu_guanyuwomen};
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_rental_platform);
		
		// The adapter and the click listener's toasts both use this one Context.
		context=this;
		
		orderPlat_btn       =(Button) findViewById(R.id.orderPlat_btn);
		orderRental_gridview=(GridView) findViewById(R.id.orderRental_gridview);
		
		
		//设置自定义Adapter
		adapter=new OrderRentalPlatformAdapter(titles, images, context);
		// The adapter receives titles and images in the same order, so index i of each array
		// describes grid cell i.
		orderRental_gridview.setAdapter(adapter);
		
		// This runs after both findViewById calls, because setListener attaches listeners to the
		// views those calls assign.
		setListener();
	}
	
	private void setListener(){
		orderRental_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The switch reads the drawable id at the tapped position rather than the position
				// itself, so each action stays tied to its icon as long as titles and images are
				// reordered together. For example, position 1 holds home_menu_yongchejilu and
				// opens OrderManagementActivity1.
				switch(images[position]){
					case R.drawable.home_menu_yongchejilu:
						Intent i = new Intent(OrderRentalPlatformActivity.this, OrderManagementActivity1.class);
						startActivity(i);
						break;
					case R.drawable.home_menu_xiaoxizhongxin:
						// The toast field is replaced on every tap, so it only refers to the
						// latest toast.
						toast=Toast.makeText(context, "敬请期待", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
					case R.drawable.home_menu_zhanghuxinxi:
						Intent i3 = new Intent(OrderRentalPlatformActivity.this, AccountMsgActivity.class);
						startActivity(i3);
						break;
					case R.drawable.home_menu_guanyuwomen:
						toast=Toast.makeText(context, "敬请期待", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
				}
			}
			
		});
		orderPlat_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * A touch that the grid or the button does not consume closes the activity, and the event is
	 * still passed to the superclass.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}
}
