// Stand-in for UnionPay's payment screen: answers RESULT_OK with "pay_result", "cancel" (unpaid) unless a test says otherwise.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class UPPayStandInActivity extends Activity {
    private static String answer = "cancel";

    /* Only a test calls this, to make the next payments succeed ("success") or not. */
    public static void answerForTest(String payResult) {
        answer = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tn = getIntent().getStringExtra("tn");
        // Finishes at once with a preset result; UnionPay's screen waits for the user.
        setResult(RESULT_OK, new Intent().putExtra("pay_result", TextUtils.isEmpty(tn) ? "fail" : answer));
        finish();
    }
}
