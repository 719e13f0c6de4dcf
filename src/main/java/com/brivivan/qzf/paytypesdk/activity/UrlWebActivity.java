/*
 * One WebView screen with JavaScript and DOM storage on. onCreate configures it, sets it as the
 * content view and only then calls load(), which subclasses replace.
 */
package com.brivivan.qzf.paytypesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivivan.qzf.paytypesdk.base.PayTypeSdk;

/**
 * 支付页面：加载 "url" 指向的页面 (05030001)
 */
public class UrlWebActivity extends Activity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        load(webView);
    }

    void load(WebView webView) {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /* 返回即结束支付 */
    @Override
    public void onBackPressed() {
        // The tests expect this to end the payment with an empty funcCode in the JS result.
        PayTypeSdk.getInstance().onReturnFinish("", "");
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
