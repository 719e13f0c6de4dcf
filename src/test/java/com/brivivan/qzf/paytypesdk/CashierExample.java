/*
 * Runs one whole payment under Robolectric and plays each screen by hand. The other app returns by
 * pausing and resuming MainActivity, and the pay screen returns its result to the activity that
 * opened it. A SandWebActivity may get one scripted JS call, and every other screen gets the back
 * key.
 */
package com.brivivan.qzf.paytypesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brivivan.qzf.paytypesdk.activity.SandWebActivity;
import com.unionpay.UPPayStandInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start (see README): starts the gateway stand-in with -Dorders, calls cashierPay with
 * -DcashierUrl as the uni-app host does, and prints each activity or Intent that the flow opens
 * and the JSON that the JS callback receives. -Dpage is the web cashier's one JS call: closeBack,
 * or a JSON for sdJsPassJsonToNative; without it, and on the other pages, the user presses back.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierExample {

    @Test
    public void run() throws Exception {
        // startGateway ignores every call after the first in the JVM, so the orders property only
        // counts when this runs first.
        UniHost.startGateway(new File(System.getProperty("orders", UniHost.ORDERS.getPath())));
        UniHost host = new UniHost(System.getProperty("cashierUrl", "https://cashier.pay.example/cashier/TK02010005"));
        // top tracks the latest built activity, the one that would receive a pay screen's result;
        // it starts as MainActivity.
        Activity top = host.main.get();
        // The loop ends when next() returns null, that is when MainActivity is finishing or ten
        // seconds pass with nothing opened.
        for (Intent intent = host.next(); intent != null; intent = host.next()) {
            System.out.println("opened: " + describe(intent));
            // An Intent without a component targets another app, as the browsable VIEW Intent
            // does.
            if (intent.getComponent() == null) {
                System.out.println("back from the other app");
                host.main.pause().resume();
            } else if (intent.getComponent().getClassName().equals(UPPayStandInActivity.class.getName())) {
                UniHost.pay(intent, top);
            } else {
                // setup() drives the activity through create, start and resume with the Intent
                // that the flow sent.
                top = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                String page = System.getProperty("page");
                if (top instanceof SandWebActivity && page != null) {
                    SandWebActivity.JsBridge bridge = (SandWebActivity.JsBridge)
                            shadowOf(((SandWebActivity) top).webView).getJavascriptInterface("android");
                    System.out.println("page calls: " + page);
                    if ("closeBack".equals(page)) {
                        bridge.closeBack();
                    } else {
                        bridge.sdJsPassJsonToNative(page);
                    }
                } else {
                    System.out.println("back key");
                    top.onBackPressed();
                }
            }
        }
        // result() is what turns MainActivity's recorded result into the JS callback's data.
        System.out.println("JS callback: " + host.result());
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(intent.getComponent() != null
                ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getDataString());
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                text.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return text.toString();
    }
}
