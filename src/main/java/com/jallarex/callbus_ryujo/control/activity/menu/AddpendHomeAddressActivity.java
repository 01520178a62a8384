/*
 * Screen for a home address, with a back button, a text field and a list inflated from its own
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

public class AddpendHomeAddressActivity extends Activity {
    private Button addHome_btn;
    private EditText addHome_edit;
    private ListView addHome_listview;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addpend_homeaddress);
        this.context = this;

        this.addHome_btn = (Button) findViewById(R.id.addHome_btn);
        this.addHome_edit = (EditText) findViewById(R.id.addHome_edit);
        this.addHome_listview = (ListView) findViewById(R.id.addHome_listview);

        setListener();
    }

    private void setListener()
    {
        this.addHome_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whichever activity started this one; in the shown code that is
                // CommonAddressActivity's first row.
                finish();
            }
        });
        this.addHome_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
