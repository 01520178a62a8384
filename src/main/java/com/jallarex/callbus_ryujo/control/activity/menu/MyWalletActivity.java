/*
 * Shows the wallet screen: one button opens OrderRentalPlatformActivity, and four rows each show a
 * centered long toast reading "敬请期待" (coming soon). onCreate finds the views and then calls
 * setListener, which needs them already found. No wallet data is loaded or shown by this code.
 */
package com.jallarex.callbus_ryujo.control.activity.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jallarex.callbus_ryujo.R;

public class MyWalletActivity extends Activity {
    private Button myWallet_btn;
    private Context context;
    private RelativeLayout myWallet_picker1;
    private RelativeLayout myWallet_picker2;
    private RelativeLayout myWallet_picker3;
    private RelativeLayout myWallet_picker4;
    /**
     * Holds only the latest toast; each row click makes a new one, and earlier ones are not
     * cancelled here.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        context = this;

        myWallet_btn = (Button) findViewById(R.id.myWallet_btn);
        myWallet_picker1 = (RelativeLayout) findViewById(R.id.myWallet_picker1);
        myWallet_picker2 = (RelativeLayout) findViewById(R.id.myWallet_picker2);
        myWallet_picker3 = (RelativeLayout) findViewById(R.id.myWallet_picker3);
        myWallet_picker4 = (RelativeLayout) findViewById(R.id.myWallet_picker4);

        setListener();
    }

    /**
     * The four row listeners are identical, so every row gives the same notice.
     */
    private void setListener() {
        myWallet_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wallet activity is not finished here, so it stays below the opened screen.
                startActivity(new Intent(MyWalletActivity.this, OrderRentalPlatformActivity.class));
            }
        });

        myWallet_picker1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast = Toast.makeText(context, "敬请期待", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        myWallet_picker2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast = Toast.makeText(context, "敬请期待", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        myWallet_picker3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast = Toast.makeText(context, "敬请期待", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        myWallet_picker4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast = Toast.makeText(context, "敬请期待", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
