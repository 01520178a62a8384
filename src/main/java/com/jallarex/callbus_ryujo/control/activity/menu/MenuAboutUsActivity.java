/*
 * Shows the about-us page in a WebView. The page address comes from the app-wide
 * MyApplication.webviewList, using the entry whose param type is 2. The settings match the
 * billing-rules screen, with DOM storage, images and JavaScript enabled. A WebChromeClient turns
 * page alert() calls into toasts. Links stay inside the WebView, and the back key walks its
 * history before closing the activity.
 */
package com.jallarex.callbus_ryujo.control.activity.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.utils.ToastUtil;

@SuppressLint("SetJavaScriptEnabled")
public class MenuAboutUsActivity extends Activity {
    /**
     * Holds the activity so the anonymous WebChromeClient can pass it to ToastUtil as the context.
     */
    private Activity _this;
    private WebView webviewAboutUs;
    private TextView tvTitle;
    private Button btnBack;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_aboutus);
        this._this = this;

        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.tvTitle.setText("关于我们");
        this.btnBack = (Button) findViewById(R.id.btnBack);
        this.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // No break, so the last type-2 entry wins; with no match url stays null and null is passed
        // to loadUrl.
        for(int i = 0;i < MyApplication.webviewList.size();i++)
        {
            if(MyApplication.webviewList.get(i).getParamType() == 2){
                this.url = MyApplication.webviewList.get(i).getParamContent();
            }
        }

        this.webviewAboutUs = (WebView) findViewById(R.id.webviewAboutUs);
        this.webviewAboutUs.getSettings().setDomStorageEnabled(true);//启用或禁用DOM缓存
        this.webviewAboutUs.getSettings().setBlockNetworkImage(false);
        this.webviewAboutUs.getSettings().setLoadsImagesAutomatically(true);
        this.webviewAboutUs.getSettings().setJavaScriptEnabled(true);
        this.webviewAboutUs.getSettings().setDefaultTextEncodingName("UTF-8");
        // Without this client the page's alert() would use the WebView's default handling.
        this.webviewAboutUs.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // The alert text is shown as a toast for 1000 ms. Confirming the JsResult and
                // returning true tells the WebView the alert was handled, so the page script
                // continues.
                ToastUtil.showToast(_this,message, 1000L);
                result.confirm();
                return true;
            }
        });

        this.webviewAboutUs.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself, so the page is recorded
                // in the history used by onKeyDown.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        this.webviewAboutUs.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back pops WebView history first; only when none is left does default handling close the
        // activity. Other keys always go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webviewAboutUs.canGoBack()) {
            this.webviewAboutUs.goBack();// 返回前一个页面
            result = true;
        }else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
