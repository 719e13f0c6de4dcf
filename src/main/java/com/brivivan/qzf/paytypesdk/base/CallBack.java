/*
 * Success gives a funcCode, error a message and exception text, finish a funcCode and token.
 */
package com.brivivan.qzf.paytypesdk.base;

/**
 * Receives the outcome of one PayTypeSdk.cashierPay call.
 */
public interface CallBack {
    void onSuccess(String funcCode);

    void onError(String errorMsg, String exception);

    void onFinish(String funcCode, String tokenId);
}
