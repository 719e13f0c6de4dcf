/*
 * Tests the web cashier screen that a multi-method order opens. The setup plays the flow up to
 * SandWebActivity. Each test then drives the page through the JS bridge, the WebChromeClient or
 * the WebViewClient that the activity registers, and checks what MainActivity and the JS callback
 * report.
 */
package com.brivivan.qzf.paytypesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brivivan.qzf.paytypesdk.activity.SandWebActivity;
import com.brivivan.qzf.paytypesdk.spinkit.SpinKitView;
import com.brivivan.sandbao.spsdock.SpsDock;
import com.unionpay.UPPayStandInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SandWebActivityTest {
    /**
     * This order has several funcCodes, so the flow opens the web cashier instead of a single
     * payment screen.
     */
    static final String CASHIER_URL = PayFlowTest.CASHIER + "TKCASHIER";

    UniHost host;
    SandWebActivity web;

    /* a trade with several funcCodes opens the web cashier with the cashier url */
    @Before
    public void openWebCashier() throws Exception {
        UniHost.startGateway(UniHost.ORDERS);
        host = new UniHost(CASHIER_URL);
        Intent intent = host.next();
        assertEquals(SandWebActivity.class.getName(), intent.getComponent().getClassName());
        web = Robolectric.buildActivity(SandWebActivity.class, intent).setup().get();
        // The page loads the same cashier url that was passed to cashierPay.
        assertEquals(CASHIER_URL, shadowOf(web.webView).getLastLoadedUrl());
    }

    SandWebActivity.JsBridge bridge() {
        // The activity registers the bridge under the JavaScript name android.
        return (SandWebActivity.JsBridge) shadowOf(web.webView).getJavascriptInterface("android");
    }

    @Test
    public void spinnerRunsUntilProgressReaches70() {
        SpinKitView spinKit = web.findViewById(R.id.spin_kit);
        assertEquals(View.VISIBLE, spinKit.getVisibility());
        // Robolectric ends endless animations at the first frame: start it again as a frame would
        spinKit.getIndeterminateDrawable().start();
        // At 69 percent the spinner still runs; 70 is where it hides and stops.
        shadowOf(web.webView).getWebChromeClient().onProgressChanged(web.webView, 69);
        assertTrue(spinKit.getIndeterminateDrawable().isRunning());
        shadowOf(web.webView).getWebChromeClient().onProgressChanged(web.webView, 70);
        assertEquals(View.GONE, spinKit.getVisibility());
        assertFalse(spinKit.getIndeterminateDrawable().isRunning());
    }

    @Test
    public void pageRoutesAUnionPayPickAndItsResult() throws Exception {
        UPPayStandInActivity.answerForTest("success");
        try {
            // The page's JSON names the chosen funcCode, and for this funcCode the prepayData is
            // the tn handed to the pay screen.
            bridge().sdJsPassJsonToNative("{\"status\":\"success\",\"funcCode\":\"02030001\",\"prepayData\":\"861215000000202603\"}");
            Intent payScreen = host.next();
            assertEquals("861215000000202603", payScreen.getStringExtra("tn"));
            // web is the requester because the pay screen was started for result from the cashier
            // page.
            UniHost.pay(payScreen, web);
        } finally {
            // Restores the default cancel answer for the other tests.
            UPPayStandInActivity.answerForTest("cancel");
        }
        assertTrue(web.isFinishing());
        PayFlowTest.assertPaid(host, "02030001");
    }

    @Test
    public void pageHandsAWalletPickItsPayloadWithoutThePrefix() {
        bridge().sdJsPassJsonToNative("{\"status\":\"success\",\"funcCode\":\"02040001\",\"prepayData\":\"SAND_TN5521000456\"}");
        // The letters-and-underscore prefix before the digits is dropped before the wallet gets
        // the payload.
        assertEquals("5521000456", SpsDock.lastSpsResp);
    }

    @Test
    public void closeBackReportsUserBack() throws Exception {
        // closeBack finishes the page and reports the ERR_USER_BACK text.
        bridge().closeBack();
        assertTrue(web.isFinishing());
        assertNull(host.next());
        assertEquals("用户返回", host.result().getString("failReason"));
    }

    @Test
    public void badJsonFromThePageIsShownAndThePaymentGoesOn() {
        bridge().sdJsPassJsonToNative("{status:");
        // Malformed JSON only shows the ERR_DATA text as a toast; neither screen finishes.
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());
        assertFalse(host.main.get().isFinishing());
    }

    @Test
    public void finishingSchemeEndsThePayment() throws Exception {
        // An ordinary https link stays in the WebView (false), while the result scheme is taken
        // over (true) and ends the payment.
        assertFalse(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "https://bank.pay.example/next"));
        assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "sandh5payres://result"));
        assertTrue(web.isFinishing());
        assertNull(host.next());
        assertTrue(host.main.get().isFinishing());
    }

    @Test
    public void backKeyEndsThePayment() throws Exception {
        // Back ends the payment with an empty funcCode, as it does on the url and H5 pages.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        assertNull(host.next());
        assertEquals("", host.result().getString("funcCode"));
    }
}
