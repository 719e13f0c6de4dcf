/*
 * Gives uni-app JavaScript a cashierPay method that opens MainActivity with the cashier URL and
 * later returns a JSON result to the script callback. The callback waits in mCallback until
 * onActivityResult converts the returned PayResultInfo, and is then invoked once and cleared.
 */
package com.brivivan.qzf.paytypesdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.brivivan.qzf.paytypesdk.activity.MainActivity;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class SandPayTypeModule extends UniModule {
    private UniJSCallback mCallback;

    public SandPayTypeModule() {

    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    /**
     * Runs on the UI thread and starts MainActivity with request code 111, which onActivityResult
     * checks. If mWXSDKInstance is null or its context is not an Activity, nothing starts and the
     * stored callback gets no answer.
     */
    @UniJSMethod(uiThread = true)
    public void cashierPay(String cashierUrl, final UniJSCallback callback) {
        this.mCallback = callback;
        if (mWXSDKInstance != null) {
            if (mWXSDKInstance.getContext() instanceof Activity) {
                Context context = mUniSDKInstance.getContext();
                Intent intent = new Intent(context, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("cashierUrl", cashierUrl);
                intent.putExtras(bundle);
                ((Activity) context).startActivityForResult(intent, 111);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null data, whatever the request code, is answered with an empty PayResultInfo. Non-null
        // data is used only for request 111 and only when it holds a payResultInfo extra.
        if (data != null) {
            if (requestCode == 111) {
                PayResultInfo payResultInfo = (PayResultInfo) data.getSerializableExtra("payResultInfo");
                if (payResultInfo != null) {
                    returnUniApp(payResultInfo);
                }
            }
        } else {
            returnUniApp(new PayResultInfo());
        }
    }

    /**
     * Code 02010005 sends tokenId. Any other code sends resultCode, plus failReason when that code
     * is not 0000, plus exception only when it is non-empty.
     */
    private void returnUniApp(PayResultInfo payResultInfo) {
        JSONObject resultJson = new JSONObject();
        resultJson.put("funcCode", payResultInfo.getFuncCode());
        if ("02010005".equals(payResultInfo.getFuncCode())) {
            resultJson.put("tokenId", payResultInfo.getTokenId());
        } else {
            resultJson.put("resultCode", payResultInfo.getResultCode());
            if (!"0000".equals(payResultInfo.getResultCode())) {
                resultJson.put("failReason", payResultInfo.getFailReason());
                if (!TextUtils.isEmpty(payResultInfo.getException())) {
                    resultJson.put("exception", payResultInfo.getException());
                }
            }
        }
        if (mCallback != null) {
            mCallback.invoke(resultJson);
            mCallback = null;
        }
    }
}
