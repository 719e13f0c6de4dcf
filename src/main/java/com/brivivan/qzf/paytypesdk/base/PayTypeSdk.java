/*
 * Runs a cashier payment as a chain of encrypted HTTP calls that ends in one report to the
 * caller's CallBack. cashierPay takes a token from the URL and posts it to the record-info
 * endpoint. FuncListCallback then reads the returned function codes: several codes or 06030003
 * open SandWebActivity, 02010005 finishes at once, and any other single code is posted to the pay
 * endpoint. PrepayCallback passes the returned prepay data to aliPay, unionPay, sandBaoPay or a
 * web activity. Every outcome goes through the onReturn methods, which share the singleton's
 * mCallBack and clear it after the first report, so later reports are dropped.
 */
package com.brivivan.qzf.paytypesdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brivivan.paytypesdk.http.HttpCallback;
import com.brivivan.paytypesdk.http.HttpManager;
import com.brivivan.paytypesdk.http.HttpTask;
import com.brivivan.qzf.paytypesdk.activity.H5KjWebActivity;
import com.brivivan.qzf.paytypesdk.activity.SandWebActivity;
import com.brivivan.qzf.paytypesdk.activity.UrlWebActivity;
import com.brivivan.qzf.paytypesdk.spinkit.animation.RequestEncryptor;
import com.brivivan.qzf.paytypesdk.utils.DebugLog;
import com.brivivan.sandbao.spsdock.ISpsListener;
import com.brivivan.sandbao.spsdock.SpsDock;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayTypeSdk {
    private static final String TAG = "PayTypeSdk";
    /**
     * The gateway URL can be replaced through the paytypesdk.baseUrl system property. Both
     * endpoint paths below are appended to it.
     */
    private static final String BASE_URL = System.getProperty("paytypesdk.baseUrl", "https://cashapi.pay.example/gateway/trade");
    private static final String URL_TRADE_PAY = "/pay";
    private static final String URL_TRADE_INFO = "/record/info";
    private static final String SDK_VERSION = "1.0.0";
    private static final String SDK_DATE = "20240105";

    /**
     * Callback of the current payment. cashierPay sets it, and whichever onReturn method fires
     * first nulls it, so each payment reports at most once.
     */
    private CallBack mCallBack;
    /**
     * Time in milliseconds of the last accepted cashierPay call. It lives on the singleton, so the
     * one-second guard covers all callers together.
     */
    private long lastCallTime = 0;

    /**
     * Returns the single instance, which is created when SingletonHolder is first loaded.
     */
    public static PayTypeSdk getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * If the call comes within 1000 ms of the last accepted one, it returns before storing the
     * callback. For example, calls at t=5000 and t=5600 leave the second caller's callback never
     * invoked.
     */
    public void cashierPay(Activity activity, String url, final CallBack callBack) {
        long currentTime = System.currentTimeMillis();
        // ignore repeated calls within one second
        if (currentTime - lastCallTime < 1000) {
            return;
        }
        lastCallTime = currentTime;

        // The callback is stored before any request, so that errors from the encryption step and
        // from the async callbacks reach this caller. It replaces any callback still pending from
        // an earlier payment.
        this.mCallBack = callBack;
        try {
            // The token is the text after the last slash, so a URL ending in /abc123 gives abc123.
            // With no slash, lastIndexOf returns -1 and the whole URL becomes the token.
            String tokenId = url.substring(url.lastIndexOf("/") + 1);
            HashMap<String, Object> paramMap = new HashMap<>();
            paramMap.put("tokenId", tokenId);
            // A fresh key is made for each request. The params are encrypted with it, and the key
            // itself is sent under "key" after passing through encryptKey.
            String aesKey = RequestEncryptor.generateKey();
            String aesParam = RequestEncryptor.encryptParams(aesKey, paramMap);
            if (aesKey != null && aesParam != null) {
                JSONObject requestJson = new JSONObject();
                requestJson.put("data", aesParam);
                requestJson.put("key", RequestEncryptor.encryptKey(aesKey));
                // The request runs on HttpManager's executor, so this method returns before the
                // response arrives. FuncListCallback carries the activity, URL and token into the
                // next step.
                HttpManager.EXECUTOR.execute(new HttpTask(BASE_URL + URL_TRADE_INFO, requestJson.toString(), activity,
                        new FuncListCallback(this, activity, url, tokenId)));
            } else {
                onReturnError(ErrorEnum.ERR_DATA_ENCRYPT.getMsg());
            }
        } catch (Exception e) {
            // Any exception here, including one from a null url, reports the data error with the
            // exception message.
            e.printStackTrace();
            onReturnError(ErrorEnum.ERR_DATA.getMsg(), e.getMessage());
        }
    }

    /**
     * Listener handed to PayResultRouter. It carries this outer instance, which lets the router
     * call the package-private payment methods.
     */
    public class OrderPayListener implements PayResultRouter.PayListener {
        final PayTypeSdk payTypeSdk = PayTypeSdk.this;

        public PayTypeSdk getPayTypeSdk() {
            return payTypeSdk;
        }
    }

    /**
     * Each call makes a new listener, but every one of them points at the same outer instance.
     */
    public OrderPayListener getOrderPayListener() {
        return new OrderPayListener();
    }

    /**
     * Parses the prepay data as an intent: URI and launches it. Finish is reported as soon as
     * startActivity returns, not when the payment itself completes. Parse or launch failures
     * report the install error.
     */
    final void aliPay(final Context context, final String intentUri) {
        try {
            final Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
            // Adding the browsable category and clearing the component and selector makes the
            // system resolve the intent by its action and data, not by a target class named inside
            // the URI.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            context.startActivity(intent);
            // The finish code is 02020004 even when the route came from 02020006, and the token
            // argument is the literal "aliPay".
            onReturnFinish("02020004", "aliPay");
        } catch (Exception e) {
            e.printStackTrace();
            onReturnError(ErrorEnum.ERR_INSTALL_ZFB.getMsg(), e.getMessage());
        }
    }

    /**
     * Passes the trade number to UPPayAssistEx.startPay with mode "00". This method calls no
     * success or finish method; it reports only a launch failure.
     */
    final void unionPay(Context context, String tn) {
        try {
            UPPayAssistEx.startPay(context, null, null, tn, "00");
        } catch (Exception e) {
            e.printStackTrace();
            onReturnError(ErrorEnum.ERR_FAIL.getMsg(), e.getMessage());
        }
    }

    /**
     * Passes the prepay string to SpsDock.callSps and maps the listener's errorCode. 0000 reports
     * success with 02040001, 0001 reports a cancel message, and any other code reports a failure
     * message.
     */
    final void sandBaoPay(final Context context, final String spsResp) {
        try {
            SpsDock spsDock = new SpsDock(context);
            spsDock.callSps(spsResp, new ISpsListener() {
                @Override
                public void spsReturn(String controlFlag, String errorCode) {
                    // When launched from SandWebActivity, that page is closed before the result is
                    // reported.
                    if (context instanceof SandWebActivity) {
                        ((SandWebActivity) context).finish();
                    }
                    if ("0000".equals(errorCode)) {
                        onReturnSuccess("02040001");
                    } else if ("0001".equals(errorCode)) {
                        onReturnError("用户取消支付");
                    } else {
                        onReturnError("支付失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onReturnError(ErrorEnum.ERR_FAIL.getMsg(), e.getMessage());
        }
    }

    /**
     * Each onReturn method delivers to mCallBack once and then clears it. With no pending
     * callback, the report is dropped.
     */
    public final void onReturnSuccess(String funcCode) {
        if (mCallBack != null) {
            mCallBack.onSuccess(funcCode);
            mCallBack = null;
        }
    }

    public final void onReturnFinish(String funcCode, String tokenId) {
        if (mCallBack != null) {
            mCallBack.onFinish(funcCode, tokenId);
            mCallBack = null;
        }
    }

    /**
     * The single-argument form sends an empty detail string.
     */
    final void onReturnError(String errMsg) {
        if (mCallBack != null) {
            mCallBack.onError(errMsg, "");
            mCallBack = null;
        }
    }

    public final void onReturnError(String errMsg, String errDetail) {
        if (mCallBack != null) {
            mCallBack.onError(errMsg, errDetail);
            mCallBack = null;
        }
    }

    /**
     * Private, so the instance in SingletonHolder stays the only one.
     */
    private PayTypeSdk() {

    }

    public interface OnPayCallBack {
        void onCallBack(String errMsg, String errDetail);
    }

    public static class SingletonHolder {
        public static PayTypeSdk instance = new PayTypeSdk();
    }

    /**
     * Handles the record-info response and picks the next step from funcCodeList. It also supplies
     * the SDK, activity, URL and token to PrepayCallback.
     */
    public static class FuncListCallback implements HttpCallback {
        final PayTypeSdk payTypeSdk;
        final Activity activity;
        final String url;
        final String tokenId;

        public FuncListCallback(PayTypeSdk payTypeSdk, Activity activity, String url, String tokenId) {
            this.payTypeSdk = payTypeSdk;
            this.activity = activity;
            this.url = url;
            this.tokenId = tokenId;
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject resJson = new JSONObject(response);
                // Any code other than P00000 reports the server's msg. A missing code, msg, data
                // or funcCodeList makes getString or getJSON throw, and the catch below reports
                // the data error.
                if (!"P00000".equals(resJson.getString("code"))) {
                    payTypeSdk.onReturnError(resJson.getString("msg"));
                    return;
                }
                JSONObject dataJson = resJson.getJSONObject("data");
                JSONArray funcCodeList = dataJson.getJSONArray("funcCodeList");
                if (funcCodeList.length() == 0) {
                    payTypeSdk.onReturnError(ErrorEnum.ERR_FUNC_CODE_EMPTY.getMsg());
                    return;
                }
                Intent intent;
                // With more than one code, the choice is left to SandWebActivity, which gets the
                // original cashier URL. No callback is reported at this point.
                if (funcCodeList.length() > 1) {
                    intent = new Intent(activity, SandWebActivity.class);
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                    return;
                }
                // Exactly one code remains here.
                String funcCode = funcCodeList.getString(0);
                // 02010005 finishes without a pay request and passes the token instead of payment
                // data.
                if ("02010005".equals(funcCode)) {
                    payTypeSdk.onReturnFinish("02010005", tokenId);
                    return;
                }
                // 06030003 opens SandWebActivity, the same as the multi-code case.
                if ("06030003".equals(funcCode)) {
                    intent = new Intent(activity, SandWebActivity.class);
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                    return;
                }
                // Any other single code builds a second encrypted request to the pay endpoint,
                // this time with funcCode as well as tokenId.
                HashMap<String, Object> paramMap = new HashMap<>();
                paramMap.put("tokenId", tokenId);
                paramMap.put("funcCode", funcCode);
                String aesKey = RequestEncryptor.generateKey();
                String aesParam = RequestEncryptor.encryptParams(aesKey, paramMap);
                if (aesKey != null && aesParam != null) {
                    JSONObject payReqJson = new JSONObject();
                    payReqJson.put("data", aesParam);
                    payReqJson.put("key", RequestEncryptor.encryptKey(aesKey));
                    HttpManager.EXECUTOR.execute(new HttpTask(BASE_URL + URL_TRADE_PAY, payReqJson.toString(), activity, new PrepayCallback(this, funcCode)));
                } else {
                    payTypeSdk.onReturnError(ErrorEnum.ERR_DATA_ENCRYPT.getMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
                payTypeSdk.onReturnError(ErrorEnum.ERR_DATA.getMsg(), e.getMessage());
            }
        }

        @Override
        public void onError(Exception e) {
            // The message is also kept in DebugLog.lastMessage before it is reported as a network
            // error.
            Log.i("paytypesdk", DebugLog.lastMessage = "onError:" + e.getMessage());
            payTypeSdk.onReturnError(ErrorEnum.ERR_NET_REQUEST.getMsg(), e.getMessage());
        }

        /**
         * Turns the pay response's prepayData into the launch step for the funcCode chosen in
         * FuncListCallback.
         */
        public static class PrepayCallback implements HttpCallback {
            final FuncListCallback funcListCallback;
            final String funcCode;

            public PrepayCallback(FuncListCallback funcListCallback, String funcCode) {
                this.funcListCallback = funcListCallback;
                this.funcCode = funcCode;
            }

            @Override
            public void onResponse(String response) {
                Intent intent;
                try {
                    JSONObject resJson = new JSONObject(response);
                    if (!"P00000".equals(resJson.getString("code"))) {
                        funcListCallback.payTypeSdk.onReturnError(resJson.getString("msg"));
                        return;
                    }
                    JSONObject dataJson = resJson.getJSONObject("data");
                    String prepayData = dataJson.getString("prepayData");
                    // An unknown code reports the not-supported error. The two web-activity
                    // branches only start a page and report nothing here.
                    switch (funcCode) {
                        case "02020006":
                        case "02020004":
                            funcListCallback.payTypeSdk.aliPay(funcListCallback.activity, prepayData);
                            break;
                        case "02030001":
                            funcListCallback.payTypeSdk.unionPay(funcListCallback.activity, prepayData);
                            break;
                        case "02040001":
                            // strip the SAND_TN prefix before handing the data over
                            if (prepayData.startsWith("SAND_TN")) {
                                prepayData = prepayData.substring(7);
                            }
                            funcListCallback.payTypeSdk.sandBaoPay(funcListCallback.activity, prepayData);
                            break;
                        case "05030001":
                            intent = new Intent(funcListCallback.activity, UrlWebActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", prepayData);
                            intent.putExtras(bundle);
                            funcListCallback.activity.startActivity(intent);
                            break;
                        case "06030001":
                            intent = new Intent(funcListCallback.activity, H5KjWebActivity.class);
                            intent.putExtra("data", prepayData);
                            funcListCallback.activity.startActivity(intent);
                            break;
                        default:
                            funcListCallback.payTypeSdk.onReturnError(ErrorEnum.ERR_FUNC_CODE_NOT_SUPPORT.getMsg());
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    funcListCallback.payTypeSdk.onReturnError(ErrorEnum.ERR_DATA.getMsg(), e.getMessage());
                }
            }

            @Override
            public void onError(Exception e) {
                Log.i("paytypesdk", DebugLog.lastMessage = "onError:" + e.getMessage());
                funcListCallback.payTypeSdk.onReturnError(ErrorEnum.ERR_NET_REQUEST.getMsg(), e.getMessage());
            }
        }
    }
}
