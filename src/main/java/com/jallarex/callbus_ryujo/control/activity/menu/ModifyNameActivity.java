/*
 * Shows a screen with a name field and cancel and confirm labels. setListener, called from
 * onCreate after the views are found, makes both labels start AccountMsgActivity. The typed name
 * is never read, and this activity is not finished, so it stays below the new one.
 */
package com.jallarex.callbus_ryujo.control.activity.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;

/**
 * 修改名字Activity
 */
public class ModifyNameActivity extends Activity {
    private TextView modifyName_cancel;
    private TextView modifyName_confirm;
    private EditText modifyName_name;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        context = this;

        modifyName_cancel = (TextView) findViewById(R.id.modifyName_cancel);
        modifyName_confirm = (TextView) findViewById(R.id.modifyName_confirm);
        modifyName_name = (EditText) findViewById(R.id.modifyName_name);

        setListener();
    }

    /**
     * Must run after the findViewById calls in onCreate, since it sets listeners on those fields.
     */
    private void setListener() {
        modifyName_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ModifyNameActivity.this, AccountMsgActivity.class));
            }
        });

        modifyName_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ModifyNameActivity.this, AccountMsgActivity.class));
            }
        });

        modifyName_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
