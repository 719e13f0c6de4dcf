/*
 * Wraps an Android Handler bound to the context's main looper, so messages sent from any thread
 * reach the HttpCallback on the UI thread. Senders post what 0 with a payload that is passed on
 * through toString to onResponse, or what 1 with an Exception for onError.
 */
package com.brivivan.paytypesdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Class name：HttpResultHandler
 * Class function：结果Handler
 */
public class HttpResultHandler {
    /**
     * 定义handler ,用于处理返回结果
     */
    public Handler handler;

    /**
     * 构造函数
     *
     * @param context
     * @param handResultLisenner
     */
    public HttpResultHandler(Context context,
                             final HttpCallback handResultLisenner) {
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any other what value matches no case and is ignored.
                switch (msg.what) {
                    /**
                     *  正常返回  0
                     */
                    case 0:
                        handResultLisenner.onResponse(msg.obj.toString());
                        break;
                    /**
                     * 异常返回  1
                     */
                    case 1:
                        // obj must be an Exception here, or the cast throws ClassCastException.
                        handResultLisenner.onError((Exception) (msg.obj));
                        break;
                }
            }
        };
    }

}
