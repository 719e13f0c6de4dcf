/*
 * Each instance is one payment started from a fresh page Activity through SandPayTypeModule. The
 * constructor waits out PayTypeSdk's guard, calls cashierPay and launches MainActivity with the
 * Intent that the module started. next() then pumps the main looper, pay() answers the pay screen,
 * and result() feeds MainActivity's result back to the module. gateway and lastPay are static, so
 * every test in the JVM shares them.
 */
package com.brivivan.qzf.paytypesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.brivivan.qzf.paytypesdk.activity.MainActivity;
import com.brivivan.qzf.paytypesdk.base.SandPayTypeModule;
import com.unionpay.UPPayStandInActivity;

import gateway.PayGateway;
import io.dcloud.feature.uniapp.UniSDKInstance;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Plays the uni-app host under Robolectric: a page that loads SandPayTypeModule and calls
 * cashierPay, and what Android and the host do for the activities that the payment opens.
 */
public class UniHost {
    public static final File ORDERS = new File("stubs/gateway/orders.json");
    public static PayGateway gateway;
    private static long lastPay;

    public final Activity page = Robolectric.setupActivity(Activity.class);
    public final SandPayTypeModule module = new SandPayTypeModule();
    public final ActivityController<MainActivity> main;
    public Object jsResult;

    /* Starts the gateway stand-in once and points PayTypeSdk at it, before PayTypeSdk is loaded. */
    public static synchronized void startGateway(File orders) throws Exception {
        if (gateway == null) {
            gateway = new PayGateway(orders, 0);
            // This is set only once, so any later gateway must reuse this port to keep the url
            // valid.
            System.setProperty("paytypesdk.baseUrl", gateway.baseUrl());
        }
    }

    public UniHost(String cashierUrl) throws InterruptedException {
        // PayTypeSdk ignores a cashierPay within a second of the one before
        Thread.sleep(Math.max(0, lastPay + 1001 - System.currentTimeMillis()));
        // The module's two instance fields both get the same page-backed instance.
        module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(page);
        module.cashierPay(cashierUrl, data -> jsResult = data);
        // The module starts MainActivity for result from the page; that Intent is replayed through
        // Robolectric below.
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        // Drops the same start from the plain list, so next() does not return the MainActivity
        // Intent.
        shadowOf(page).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        lastPay = System.currentTimeMillis();
    }

    /* Runs the main looper until the flow opens an activity or Intent (returned) or MainActivity finishes (null). */
    public Intent next() throws InterruptedException {
        // The 10 ms sleeps give background request threads time to post their results; after ten
        // seconds it gives up with null.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Finishing is checked only after idling, so a result posted in this pass is processed
            // first.
            if (intent != null || main.get().isFinishing()) {
                return intent;
            }
        }
        return null;
    }

    /* Runs the UnionPay stand-in that requester started for result and hands its result back. */
    public static void pay(Intent intent, Activity requester) {
        Activity payScreen = Robolectric.buildActivity(UPPayStandInActivity.class, intent).setup().get();
        // The pay screen's result code and Intent reach the requester as its onActivityResult.
        shadowOf(requester).receiveResult(intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
    }

    /* Hands MainActivity's result to the module as the host does; returns what the JS callback received. */
    public JSONObject result() {
        module.onActivityResult(111, shadowOf(main.get()).getResultCode(), shadowOf(main.get()).getResultIntent());
        // Null if the JS callback has not been called.
        return (JSONObject) jsResult;
    }
}
