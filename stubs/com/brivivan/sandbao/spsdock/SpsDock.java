// Stand-in for the wallet app's SDK: answers on the main thread, unpaid ("0001", cancelled) unless a test says otherwise.
package com.brivivan.sandbao.spsdock;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

public class SpsDock {
    private static String answer = "0001";
    /* The payload of the last call, for a test to read. */
    public static String lastSpsResp;
    private final Context context;

    /* Only a test calls this, to make the next payments succeed ("0000") or not. */
    public static void answerForTest(String errorCode) {
        answer = errorCode;
    }

    public SpsDock(Context context) {
        this.context = context;
    }

    public void callSps(String spsResp, final ISpsListener listener) {
        lastSpsResp = spsResp;
        final String errorCode = TextUtils.isEmpty(spsResp) ? "0002" : answer;
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.spsReturn("0000".equals(errorCode) ? "1" : "0", errorCode);
            }
        });
    }
}
