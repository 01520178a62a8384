/*
 * Shows the billing-rules page in a WebView. The page address comes from the app-wide
 * MyApplication.webviewList, using the entry whose param type is 3. The WebView has DOM storage,
 * images and JavaScript enabled and follows links inside itself. The back key steps through the
 * WebView's history before leaving the activity.
 */
package com.jallarex.callbus_ryujo.control.activity.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.application.MyApplication;

/**
 * 计费细则
 */
@SuppressLint("SetJavaScriptEnabled")
public class ChargingInstructionsActivity extends Activity {
    private WebView charginginstruction_webview;
    private TextView tvTitle;
    private Button btnBack;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charginginstructions);

        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.tvTitle.setText("计费细则");
        this.btnBack = (Button) findViewById(R.id.btnBack);
        this.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The loop never breaks, so when several entries have type 3 the last one wins; when none
        // match, url stays null and that null is what gets loaded below.
        for(int i = 0;i < MyApplication.webviewList.size();i++)
        {
            if(MyApplication.webviewList.get(i).getParamType() == 3){
                this.url = MyApplication.webviewList.get(i).getParamContent();
            }
        }

        this.charginginstruction_webview = (WebView) findViewById(R.id.charginginstruction_webview);
        this.charginginstruction_webview.getSettings().setDomStorageEnabled(true);//启用或禁用DOM缓存
        this.charginginstruction_webview.getSettings().setBlockNetworkImage(false);
        this.charginginstruction_webview.getSettings().setLoadsImagesAutomatically(true);
        this.charginginstruction_webview.getSettings().setJavaScriptEnabled(true);
        this.charginginstruction_webview.getSettings().setDefaultTextEncodingName("UTF-8");
        // Links are loaded in this same WebView, which builds the history that onKeyDown walks
        // back through.
        this.charginginstruction_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside the WebView
                // instead of handing the URL to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        this.charginginstruction_webview.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back first pops WebView history, for example from a linked page to the rules page; only
        // when no history is left does default handling close the activity. Every other key goes
        // straight to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.charginginstruction_webview.canGoBack()) {
            this.charginginstruction_webview.goBack();// 返回前一个页面
            result = true;
        }else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
