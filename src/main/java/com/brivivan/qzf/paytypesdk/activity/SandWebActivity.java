/*
 * Shows the cashier web page in a WebView and passes its outcomes to the PayTypeSdk order-pay
 * listener captured in onCreate. The page talks back in two ways. One is the JsBridge exposed as
 * "android", whose sdJsPassJsonToNative picks a route by funcCode and either hands prepay data to
 * PayResultRouter.dispatchPay or opens another web activity. The other is the custom URL schemes
 * caught in shouldOverrideUrlLoading. Back presses, those schemes and request-10 activity results
 * report to the SDK through onReturnFinish, onReturnSuccess or onReturnError. orderPayHolder is
 * created in onCreate and must exist before any of these paths run, because each one reads its
 * listener.
 */
package com.brivivan.qzf.paytypesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brivivan.qzf.paytypesdk.R;
import com.brivivan.qzf.paytypesdk.base.ErrorEnum;
import com.brivivan.qzf.paytypesdk.base.PayResultRouter;
import com.brivivan.qzf.paytypesdk.base.PayTypeSdk;
import com.brivivan.qzf.paytypesdk.spinkit.SpinKitView;
import com.brivivan.qzf.paytypesdk.spinkit.style.SpinKitStyle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>功能描述：内部WebView
 */
public class SandWebActivity extends Activity {
    /**
     * Kept as a field so onResume and onDestroy can reach it; onDestroy sets it to null, and both
     * check for null first.
     */
    public WebView webView;

    /**
     * Holds the listener taken from PayTypeSdk in onCreate; every report to the SDK goes through
     * its listener and is skipped when it is null.
     */
    public PayResultRouter orderPayHolder;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null == data) {
            return;
        }
        // Results other than RESULT_OK with request code 10 are ignored, and the page stays open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                /* 支付结果 支付成功：success 支付失败：fail 支付取消：cancel */
                Bundle bundle = data.getExtras();
                if (bundle == null) return;
                String resultStr = bundle.getString("pay_result");
                Log.i(">", "result:" + resultStr);
                // The message is used only for the error report; "success" needs none. Any unknown
                // value, such as "pending", becomes "支付异常".
                String resultMsg = "";
                if (resultStr != null) {
                    if (resultStr.equalsIgnoreCase("success")) {
                        resultMsg = "支付成功";
                    } else if (resultStr.equalsIgnoreCase("fail")) {
                        resultMsg = "支付失败";
                    } else if (resultStr.equalsIgnoreCase("cancel")) {
                        resultMsg = "用户取消支付";
                    } else {
                        resultMsg = "支付异常";
                    }
                    if (resultStr.equalsIgnoreCase("success")) {
                        if (orderPayHolder.listener != null) {
                            ((PayTypeSdk.OrderPayListener) orderPayHolder.listener)
                                    .getPayTypeSdk().onReturnSuccess("02030001");
                        }
                    } else {
                        if (orderPayHolder.listener != null) {
                            ((PayTypeSdk.OrderPayListener) orderPayHolder.listener)
                                    .getPayTypeSdk().onReturnError(resultMsg, "");
                        }
                    }
                    // Closes only when a pay_result string was present; a bundle without one
                    // leaves the page open.
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reports a finish with empty funcCode and tokenId before the default back handling closes
        // the activity.
        if (orderPayHolder.listener != null) {
            ((PayTypeSdk.OrderPayListener) orderPayHolder.listener).getPayTypeSdk()
                    .onReturnFinish("", "");
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 改变状态栏颜色，android M 起同时改变icon颜色
        getWindow().setStatusBarColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View
                    .SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.sand_activity_web);
        //隐藏title布局
        findViewById(R.id.title_ll).setVisibility(View.GONE);
        //加载布局向上移动一个像素
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.root_rl)
                .getLayoutParams();
        // The negative top margin shifts the root layout up by one pixel.
        layoutParams.setMargins(0, -1, 0, 0);

        orderPayHolder = new PayResultRouter();
        orderPayHolder.listener = PayTypeSdk.getInstance().getOrderPayListener();
        final SpinKitView spinKit = findViewById(R.id.spin_kit);
        SpinKitStyle spinKitStyle = new SpinKitStyle();
        spinKit.setIndeterminateDrawable(spinKitStyle);

        String webUrl = getIntent().getStringExtra("url");//页面加载URL

        webView = findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Appends a marker to the default user agent rather than replacing it, so the page can
        // detect this container.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "; sandsdkpayandroid");

        JsBridge bridge = new JsBridge();
        // The page calls the bridge methods as window.android.closeBack() and
        // window.android.sdJsPassJsonToNative(json).
        webView.addJavascriptInterface(bridge, "android");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The spinner is hidden at 70% so the page shows before it is fully loaded. The
                // visibility check stops and hides it only once, even though progress events keep
                // arriving.
                if (newProgress >= 70) {
                    if (spinKit.getVisibility() == View.VISIBLE) {
                        spinKit.getIndeterminateDrawable().stop();
                        spinKit.setVisibility(View.GONE);
                    }
                }
                // When progress reaches 100, the status bar colour changes after a 300 ms delay on
                // the main looper.
                if (newProgress == 100) {
                    //延迟处理
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    SandWebActivity.this.getWindow().setStatusBarColor(Color
                                            .parseColor("#6F82C7"));
                                }
                            },
                            300);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // The two custom schemes and any "about:blank" URL all report onReturnFinish with
                // empty values and close the activity. Every other URL returns false, so the
                // WebView loads it itself.
                if ("sandh5payres".equals(uri.getScheme())) {
                    if (orderPayHolder.listener != null) {
                        ((PayTypeSdk.OrderPayListener) orderPayHolder.listener)
                                .getPayTypeSdk().onReturnFinish("", "");
                    }
                } else if ("sandcashiers".equals(uri.getScheme())) {
                    if (orderPayHolder.listener != null) {
                        ((PayTypeSdk.OrderPayListener) orderPayHolder.listener)
                                .getPayTypeSdk().onReturnFinish("", "");
                    }
                } else if (url.contains("about:blank")) {
                    if (orderPayHolder.listener != null) {
                        ((PayTypeSdk.OrderPayListener) orderPayHolder.listener)
                                .getPayTypeSdk().onReturnFinish("", "");
                    }
                } else {
                    return false;
                }
                // Reached only by the three intercepted cases; returning true stops the WebView
                // from loading the intercepted URL.
                SandWebActivity.this.finish();
                return true;
            }
        });
        webView.loadUrl(webUrl);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {

            // Teardown order: the client is cleared first so no more callbacks reach this
            // activity, then the view is detached from its parent before destroy().
            webView.clearHistory();

            webView.setWebViewClient(null);
            webView.removeAllViews();
            if (webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // resumeTimers restarts JavaScript timers for every WebView in the process, not just
            // this one.
            webView.resumeTimers();
            webView.onResume();
        }
    }

    /**
     * js接口
     */
    public class JsBridge {
        /**
         * H5关闭返回时，调用此接口
         */
        @JavascriptInterface
        public void closeBack() {
            /* 用户返回，报错 */
            orderPayHolder.reportError(ErrorEnum.ERR_USER_BACK.getMsg());
            // Closes after reporting the ERR_USER_BACK message through the router.
            SandWebActivity.this.finish();
        }

        /* 接收H5传过来的json参数 */
        @JavascriptInterface
        public void sdJsPassJsonToNative(String json) {
            // Any missing key, such as "status", "funcCode" or "prepayData", makes getString throw
            // JSONException, which lands in the catch and shows the ERR_DATA toast.
            try {
                JSONObject jsonObject = new JSONObject(json);
                String status = jsonObject.getString("status");
                // A status other than "success" is ignored: nothing is reported and the page stays
                // open.
                if ("success".equals(status)) {
                    String funcCode = jsonObject.getString("funcCode");

                    Intent intent;
                    switch (funcCode) {
                        case "02020004":
                        case "02020006":
                            String data = jsonObject.getString("prepayData");
                            orderPayHolder
                                    .dispatchPay(SandWebActivity.this, funcCode, data);
                            // These routes close the web page straight after dispatching.
                            finish();
                            break;
                        case "02010005":
                            /* 传入完整的json字符串 */
                            orderPayHolder
                                    .dispatchPay(SandWebActivity.this, funcCode, json);
                            finish();
                            break;
                        case "02030001":
                            String tn = jsonObject.getString("prepayData");
                            orderPayHolder
                                    .dispatchPay(SandWebActivity.this, funcCode, tn);
                            // Unlike most routes, "02030001" and "02040001" dispatch without
                            // finishing, so this activity stays open.
                            break;
                        case "02040001":
                            String token = jsonObject.getString("prepayData");
                            /* 去掉 SAND_TN 前缀 */
                            if (token.startsWith("SAND_TN")) {
                                // substring(7) removes exactly the seven characters of "SAND_TN";
                                // for example, "SAND_TNabc" becomes "abc".
                                token = token.substring(7);
                            }
                            orderPayHolder.dispatchPay(SandWebActivity.this, funcCode, token);
                            break;
                        case "05030001":
                            String url = jsonObject.getString("prepayData");
                            // Opens the prepayData URL in UrlWebActivity and closes this page.
                            intent = new Intent(SandWebActivity.this, UrlWebActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putString("url", url);
                            intent.putExtras(mBundle);
                            SandWebActivity.this.startActivity(intent);
                            SandWebActivity.this.finish();
                            break;
                        case "06030001":
                            // Passes prepayData to H5KjWebActivity under the key "data" and closes
                            // this page.
                            intent = new Intent(SandWebActivity.this, H5KjWebActivity.class);
                            intent.putExtra("data", jsonObject.getString("prepayData"));
                            SandWebActivity.this.startActivity(intent);
                            SandWebActivity.this.finish();
                            break;
                        case "06030003":
                            // "06030003" is accepted with no action: no toast, no dispatch, and
                            // the page stays open.
                            break;
                        default:
                            // Unknown funcCodes only show a toast; the page stays open and nothing
                            // is reported to the SDK.
                            Toast.makeText(SandWebActivity.this, ErrorEnum
                                    .ERR_FUNC_CODE_NOT_SUPPORT.getMsg(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(SandWebActivity.this, ErrorEnum.ERR_DATA.getMsg(), Toast
                        .LENGTH_SHORT).show();
            }
        }
    }
}
