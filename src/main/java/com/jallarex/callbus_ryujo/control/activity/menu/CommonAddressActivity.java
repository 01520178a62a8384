/*
 * Common-address screen with two rows that open the home-address and company-address screens.
 * onCreate sets the title, turns the shared layout's right-hand button into a visible black "清除地址"
 * button, binds the rows and then calls setListener. The back button closes the screen; the clear
 * button's handler is empty.
 */
package com.jallarex.callbus_ryujo.control.activity.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;

public class CommonAddressActivity extends Activity {

    private TextView title;
    private Context context;
    private Button commmonAdd_btn;
    private Button commmonAdd_clear;

    private RelativeLayout commmonAdd_picker1;
    private RelativeLayout commmonAdd_picker2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_address);

        this.context = this;
        this.title = (TextView) findViewById(R.id.title);
        this.title.setText("常用地址");

        // Reuses the btn_right view from the layout and sets its visibility, text and colour in
        // code, so this screen shows it while other screens using the same id may not.
        this.commmonAdd_clear = (Button) findViewById(R.id.btn_right);
        this.commmonAdd_clear.setVisibility(View.VISIBLE);
        this.commmonAdd_clear.setText("清除地址");
        // getColor with a resource id resolves the colour from resources at runtime.
        this.commmonAdd_clear.setTextColor(this.getResources().getColor(R.color.black));

        this.commmonAdd_btn = (Button) findViewById(R.id.btn_back);
        this.commmonAdd_picker1 = (RelativeLayout) findViewById(R.id.commmonAdd_picker1);
        this.commmonAdd_picker2 = (RelativeLayout) findViewById(R.id.commmonAdd_picker2);

        setListener();
    }

    private void setListener()
    {
        this.commmonAdd_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.commmonAdd_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        this.commmonAdd_picker1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the home-address screen on top of this one; its back button returns here.
                startActivity(new Intent(CommonAddressActivity.this,AddpendHomeAddressActivity.class));
            }
        });
        this.commmonAdd_picker2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the company-address screen on top of this one; its back button returns
                // here.
                startActivity(new Intent(CommonAddressActivity.this,AddpendCompanyAddressActivity.class));
            }
        });
    }
}
