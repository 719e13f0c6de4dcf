/*
 * One process-wide cached thread pool, shared by every caller that submits background network
 * work.
 */
package com.brivivan.paytypesdk.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求线程池
 */
public class HttpManager {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
}
