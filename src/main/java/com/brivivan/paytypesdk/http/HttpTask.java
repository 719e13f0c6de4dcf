/*
 * Runs one blocking HTTP POST on whatever thread calls run(), then turns the outcome into exactly
 * one Message sent to the HttpResultHandler's handler, which passes it on to the HttpCallback.
 */
package com.brivivan.paytypesdk.http;

import android.content.Context;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs a JSON body and hands the response text (what 0) or the Exception (what 1) to the
 * callback on the main thread.
 */
public class HttpTask implements Runnable {
    private final String url;
    private final String body;
    private final HttpResultHandler resultHandler;

    public HttpTask(String url, String body, Context context, HttpCallback callback) {
        this.url = url;
        this.body = body;
        // The result handler is made here, on the constructing thread, so it exists before run()
        // executes elsewhere.
        this.resultHandler = new HttpResultHandler(context, callback);
    }

    @Override
    public void run() {
        Message msg;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 15 seconds; a timeout throws and becomes a what-1 message.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // HttpURLConnection throws an IOException here for a 4xx or 5xx status, so such
            // replies arrive as what 1, not as text.
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    text.write(buf, 0, n);
                }
            }
            // Decoding only after all chunks are joined keeps a multi-byte UTF-8 character that
            // was split across two reads intact.
            msg = resultHandler.handler.obtainMessage(0, text.toString("UTF-8"));
        } catch (Exception e) {
            msg = resultHandler.handler.obtainMessage(1, e);
        }
        resultHandler.handler.sendMessage(msg);
    }
}
