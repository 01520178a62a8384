/*
 * Shows the account-information screen and routes taps to other screens. onCreate inflates the
 * layout, sets the shared title text, stores each view in a field and then calls setListener. The
 * back button closes this screen. The two picker rows open the name-editing and common-address
 * screens, and the submit button opens the rental-platform ordering screen.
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

/**
 * 账户信息
 */
public class AccountMsgActivity extends Activity {
    private TextView title;
    private Button accoutMsg_btn;
    private Context context;

    private RelativeLayout accoutMsg_picker4;
    private RelativeLayout accoutMsg_picker5;

    private Button accoutMsg_submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_msg);

        this.context = this;
        this.title = (TextView) findViewById(R.id.title);
        this.title.setText("账户信息");
        this.accoutMsg_btn = (Button) findViewById(R.id.btn_back);
        this.accoutMsg_picker4 = (RelativeLayout) findViewById(R.id.accoutMsg_picker4);
        this.accoutMsg_picker5 = (RelativeLayout) findViewById(R.id.accoutMsg_picker5);
        this.accoutMsg_submitBtn = (Button) findViewById(R.id.accoutMsg_submitBtn);

        // Must run after the findViewById calls above, because setListener dereferences each
        // field; a view id absent from the layout would throw NullPointerException here.
        setListener();
    }

    private void setListener()
    {
        this.accoutMsg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.accoutMsg_picker4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap pushes a new activity on top of this one, so finishing it returns here
                // with this screen's state intact.
                startActivity(new Intent(AccountMsgActivity.this,ModifyNameActivity.class));
            }
        });

        this.accoutMsg_picker5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountMsgActivity.this,CommonAddressActivity.class));
            }
        });

        this.accoutMsg_submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountMsgActivity.this,OrderRentalPlatformActivity.class));
            }
        });
    }
}
