// Stand-in for UnionPay's payment SDK: starts the stand-in payment screen for result (request 10).
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
    /**
     * Ignores mode, which picks UnionPay's test or production server.
     */
    public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(context, UPPayStandInActivity.class);
        intent.putExtra("tn", tn);
        ((Activity) context).startActivityForResult(intent, 10);
    }
}
