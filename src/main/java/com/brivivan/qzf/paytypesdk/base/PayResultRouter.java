/*
 * Routes a function code and its data to the matching payment step on the PayTypeSdk behind the
 * registered listener, and forwards error messages to it. The listener must be a
 * PayTypeSdk.OrderPayListener, because both methods cast it to reach its payTypeSdk. While
 * listener is null, every call does nothing.
 */
package com.brivivan.qzf.paytypesdk.base;

import android.content.Context;

public class PayResultRouter {
    public PayListener listener;

    public PayResultRouter() {
    }

    public void dispatchPay(Context context, String funcCode, String data) {
        if (listener != null) {
            PayTypeSdk.OrderPayListener orderPayListener = (PayTypeSdk.OrderPayListener) listener;
            // Codes 02020004 and 02020006 share one branch. A code not listed is dropped, so no
            // callback fires for it.
            switch (funcCode) {
                case "02010005":
                    orderPayListener.payTypeSdk.onReturnFinish(funcCode, data);
                    break;
                case "02020004":
                case "02020006":
                    orderPayListener.payTypeSdk.aliPay(context, data);
                    break;
                case "02030001":
                    orderPayListener.payTypeSdk.unionPay(context, data);
                    break;
                case "02040001":
                    orderPayListener.payTypeSdk.sandBaoPay(context, data);
                    break;
                default:
                    break;
            }
        }
    }


    public void reportError(String errMsg) {
        if (listener != null) {
            PayTypeSdk.OrderPayListener orderPayListener = (PayTypeSdk.OrderPayListener) listener;
            orderPayListener.payTypeSdk.onReturnError(errMsg, "");
        }
    }

    public interface PayListener {
    }
}
