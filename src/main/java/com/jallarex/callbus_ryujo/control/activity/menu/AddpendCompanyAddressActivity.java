/*
 * Screen for a company address, with a back button, a text field and a list inflated from its own
 * layout. onCreate binds the three views and then wires their handlers in setListener. The button
 * closes the screen. The text field's click handler does nothing, and no adapter is set on the
 * list here.
 */
package com.jallarex.callbus_ryujo.control.activity.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.jallarex.callbus_ryujo.R;

public class AddpendCompanyAddressActivity extends Activity {
    private Button addCom_btn;
    private EditText addCom_edit;
    private ListView addCom_listview;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addpend_companyaddress);
        this.context = this;
        this.addCom_btn = (Button) findViewById(R.id.addCom_btn);
        this.addCom_edit = (EditText) findViewById(R.id.addCom_edit);
        this.addCom_listview = (ListView) findViewById(R.id.addCom_listview);
        setListener();
    }

    private void setListener()
    {
        this.addCom_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whichever activity started this one; in the shown code that is
                // CommonAddressActivity's second row.
                finish();
            }
        });
        this.addCom_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
