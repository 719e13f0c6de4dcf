/*
 * Reuses its parent's WebView setup and back handling, but shows the HTML string in the "data"
 * extra with no base URL.
 */
package com.brivivan.qzf.paytypesdk.activity;

import android.webkit.WebView;

/**
 * 快捷支付页面：显示 "data" 中的 H5 文档 (06030001)
 */
public class H5KjWebActivity extends UrlWebActivity {

    @Override
    void load(WebView webView) {
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("data"), "text/html", "UTF-8", null);
    }
}
