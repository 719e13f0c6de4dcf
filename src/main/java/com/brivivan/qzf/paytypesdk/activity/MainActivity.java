/*
 * Starts the cashier payment through PayTypeSdk as soon as the activity is created, and turns
 * whatever comes back into a PayResultInfo set as this activity's result before it finishes. An
 * outcome can arrive three ways: through the CallBack given to cashierPay, through
 * onActivityResult, or through onNewIntent when an intent carries a data URI. Every path reports
 * RESULT_OK, and success or failure is carried only in the PayResultInfo codes. payFinished links
 * the callbacks and onActivityResult to onResume: once it is set, the next resume closes the page
 * without setting a result.
 */
package com.brivivan.qzf.paytypesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.brivivan.qzf.paytypesdk.base.CallBack;
import com.brivivan.qzf.paytypesdk.base.PayResultInfo;
import com.brivivan.qzf.paytypesdk.base.PayTypeSdk;

public class MainActivity extends Activity{

    /* 无错误 */
    public static final int NO_ERROR_CODE = 0;
    /* 为 true 时，onResume 中关闭页面 */
    public Boolean payFinished = false;

    /**
     * Only request code 10 with RESULT_OK is parsed as a pay_result string. Any other result code
     * is reported as "0002" with the sender's failReason extra. A null data closes nothing here
     * but leaves the close to the next onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            payFinished = true;
            return;
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                String result = data.getStringExtra("pay_result");
                if (!TextUtils.isEmpty(result)) {
                    PayResultInfo payResultInfo = new PayResultInfo();
                    payResultInfo.setFuncCode("02030001");

                    // The match ignores case, so "SUCCESS" also gives "0000". Any other non-empty
                    // value, such as "cancel", gives "0002".
                    if ("success".equalsIgnoreCase(result)) {
                        payResultInfo.setResultCode("0000");
                    } else {
                        payResultInfo.setResultCode("0002");
                    }
                    returnResult(RESULT_OK, payResultInfo);
                }
                // Runs even when pay_result is empty, in which case no result was set and the
                // caller gets the activity's default result.
                finish();
            }
        } else {
            PayResultInfo payResultInfo = new PayResultInfo();
            payResultInfo.setResultCode("0002");
            payResultInfo.setFailReason(data.getStringExtra("failReason"));
            returnResult(RESULT_OK, payResultInfo);
            finish();
        }
    }

    /**
     * 设置返回结果，返回数据类型为对象
     *
     * @param state :当前状态
     */
    public final void returnResult(int state, PayResultInfo payResultInfo) {
        Intent intent = new Intent();
        intent.putExtra("payResultInfo", payResultInfo);
        setResult(state, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String cashierUrl = getIntent().getExtras().getString("cashierUrl");

        // Posting to the handler runs cashierPay on a later main-thread message, after onCreate
        // has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                PayTypeSdk.getInstance().cashierPay(MainActivity.this, cashierUrl, new CallBack() {
                    @Override
                    public void onSuccess(String funcCode) {
                        PayResultInfo payResultInfo = new PayResultInfo();
                        payResultInfo.setFuncCode(funcCode);
                        payResultInfo.setResultCode("0000");
                        returnResult(RESULT_OK, payResultInfo);
                        finish();
                    }

                    @Override
                    public void onError(String errorMsg, String exception) {
                        PayResultInfo payResultInfo = new PayResultInfo();
                        payResultInfo.setResultCode("0002");
                        payResultInfo.setFailReason(errorMsg);
                        payResultInfo.setException(exception);
                        returnResult(RESULT_OK, payResultInfo);
                        finish();
                    }

                    @Override
                    public void onFinish(String funcCode, String tokenId) {
                        // For "aliPay" no result is set; the activity closes on its next onResume.
                        if ("aliPay".equals(tokenId)) {
                            payFinished = true;
                        } else {
                            PayResultInfo payResultInfo = new PayResultInfo();
                            payResultInfo.setFuncCode(funcCode);
                            // The tokenId is attached only for funcCode "02010005"; other codes
                            // return just the funcCode.
                            if ("02010005".equals(funcCode)) {
                                payResultInfo.setTokenId(tokenId);
                            }
                            returnResult(RESULT_OK, payResultInfo);
                            finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying a data URI count as a return; the result gets funcCode "02020004"
        // and no result code.
        if (intent.getData() != null) {
            PayResultInfo payResultInfo = new PayResultInfo();
            payResultInfo.setFuncCode("02020004");
            returnResult(RESULT_OK, payResultInfo);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (payFinished) {
            finish();
        }
    }
}
