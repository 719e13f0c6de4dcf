/*
 * Receives one request outcome: the response text or the failing Exception.
 */
package com.brivivan.paytypesdk.http;

/**
 * 请求结果回调，在主线程执行
 */
public interface HttpCallback {
    void onResponse(String response);

    void onError(Exception e);
}
