/*
 * Shows a web page in an in-app WebView under a title bar, taking the page address and title from
 * the Intent that started it. BaseActivity's onCreate inflates the layout and calls initViews,
 * which wires the views, sets the WebView options and starts loading. From then on the
 * WebViewClient decides what happens to every link the page follows. The back icon plays a scale
 * animation before the activity finishes, and onDestroy releases the WebView.
 */
package com.wx.desktop.common.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.wx.desktop.common.R;
import com.wx.desktop.common.util.ImageScaleUtil;
import com.wx.desktop.core.base.view.BaseActivity;

import app.datastore.SendEventHelper;

import logging.Logger3;

public class WebActivity extends BaseActivity {
    private String title = "";
    private String url;
    private ImageView backButton;
    private WebView webView;
    private Context appContext;
    private RelativeLayout navBackLayout;
    private TextView titleView;
    /**
     * Every branch returns true, so the WebView never navigates on its own. "tel:" links send an
     * event and then open the system dialer through ACTION_DIAL, and any other address is loaded
     * into the same WebView.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger3.INSTANCE.i("WebActivity", "shouldOverrideUrlLoading--url:" + url);
            if (url.startsWith("tel:")) {
                SendEventHelper.sendEvent("EVENT_START_OTHER_APP_ACTIVITY", "true");
                Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(call);
            } else {
                view.loadUrl(url);
            }

            return true;
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives null, which replaces the "" default of title; the defaults
            // survive only when there is no Intent at all.
            url = intent.getStringExtra("key_string");
            title = intent.getStringExtra("key_title");
        }
        appContext = getApplicationContext();
        webView = findViewById(R.id.webview);
        navBackLayout = findViewById(R.id.nav_back);
        titleView = findViewById(R.id.title_tv);
        titleView.setText(title);
        backButton = findViewById(R.id.back_iv);
        // The listener reads backButton and appContext, so both are assigned before it can fire.
        backButton.setOnClickListener(new BackClickListener());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 禁止访问内容提供者
        webSettings.setAllowContentAccess(false);
        // 关闭file协议访问asset/res下的内容
        webSettings.setAllowFileAccess(false);
        webView.loadUrl(url);
        webView.setWebViewClient(webViewClient);
    }


    class BackClickListener implements View.OnClickListener {
        /**
         * Runs only as the animation's end callback, clearing the two fields just before finish().
         */
        private void closeActivity() {
            backButton = null;
            appContext = null;
            finish();
        }

        @Override
        public void onClick(View v) {
            ImageScaleUtil imageScaleUtil = new ImageScaleUtil();
            imageScaleUtil.startScaleAnimation(appContext, backButton, () -> closeActivity());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is null if initViews never assigned it; setting it to null after destroy() drops
        // the last reference held here.
        if (webView != null) {
            Logger3.INSTANCE.d("WebActivity", "onDestroy: start");
            webView.destroy();
            Logger3.INSTANCE.d("WebActivity", "onDestroy: end");
            webView = null;
        }
    }
}
