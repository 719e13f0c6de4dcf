/*
 * End-to-end payment tests. Each UniHost calls cashierPay with a cashier url whose last segment
 * names an order in the gateway's orders file. next() then runs the main thread until a screen
 * opens or MainActivity finishes, and result() returns what the JS callback got. Tests that change
 * a static answer restore it in finally, because UniHost, the gateway and those answers last
 * across tests in one JVM.
 */
package com.brivivan.qzf.paytypesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.brivivan.qzf.paytypesdk.activity.H5KjWebActivity;
import com.brivivan.qzf.paytypesdk.activity.UrlWebActivity;
import com.brivivan.qzf.paytypesdk.base.CallBack;
import com.brivivan.qzf.paytypesdk.base.PayTypeSdk;
import com.brivivan.sandbao.spsdock.SpsDock;
import com.unionpay.UPPayStandInActivity;

import gateway.PayGateway;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    /**
     * The token after the slash picks the order; in these tests the digits after TK are the
     * funcCode reported, so TK02030001 gives 02030001.
     */
    static final String CASHIER = "https://cashier.pay.example/cashier/";

    /* the flow ends and the JS callback reports funcCode paid */
    static void assertPaid(UniHost host, String funcCode) throws InterruptedException {
        // A null from next() means MainActivity finished without opening anything further.
        assertNull(host.next());
        JSONObject js = host.result();
        assertEquals(funcCode, js.getString("funcCode"));
        assertEquals("0000", js.getString("resultCode"));
    }

    @Before
    public void gateway() throws Exception {
        // Runs before every test, but only the first call in the JVM starts a gateway.
        UniHost.startGateway(UniHost.ORDERS);
    }

    @Test
    public void tokenOnlyReachesTheJsCallbackWithTheToken() throws Exception {
        UniHost host = new UniHost(CASHIER + "TK02010005");
        assertNull(host.next());
        JSONObject js = host.result();
        assertEquals("02010005", js.getString("funcCode"));
        assertEquals("TK02010005", js.getString("tokenId"));
    }

    @Test
    public void unionPayAnswersUnpaidUnlessPaid() throws Exception {
        UniHost host = new UniHost(CASHIER + "TK02030001");
        Intent payScreen = host.next();
        assertEquals(UPPayStandInActivity.class.getName(), payScreen.getComponent().getClassName());
        // The order's prepay number reaches the pay screen as its tn extra.
        assertEquals("861215000000202603", payScreen.getStringExtra("tn"));
        UniHost.pay(payScreen, host.main.get());
        // With the default cancel answer the payment is reported unpaid, with resultCode 0002.
        assertNull(host.next());
        assertEquals("0002", host.result().getString("resultCode"));

        UPPayStandInActivity.answerForTest("success");
        try {
            host = new UniHost(CASHIER + "TK02030001");
            UniHost.pay(host.next(), host.main.get());
            assertPaid(host, "02030001");
        } finally {
            // Restores the default, so later tests see a cancelled payment.
            UPPayStandInActivity.answerForTest("cancel");
        }
    }

    @Test
    public void walletCancelsOrPaysThroughItsListener() throws Exception {
        UniHost host = new UniHost(CASHIER + "TK02040001");
        assertNull(host.next());
        // With the default 0001 answer the wallet cancels, and the callback reports 用户取消支付 as
        // failReason.
        assertEquals("5521000123", SpsDock.lastSpsResp);
        assertEquals("用户取消支付", host.result().getString("failReason"));

        SpsDock.answerForTest("0000");
        try {
            assertPaid(new UniHost(CASHIER + "TK02040001"), "02040001");
        } finally {
            SpsDock.answerForTest("0001");
        }
    }

    @Test
    public void aliPayStartsTheBrowsableIntentAndClosesOnResume() throws Exception {
        UniHost host = new UniHost(CASHIER + "TK02020004");
        Intent intent = host.next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("alipays://platformapi/startapp?appId=20000067&orderId=TK02020004", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        // With no component the Intent is meant for another app, so nothing is built for it.
        assertNull(intent.getComponent());
        assertFalse(host.main.get().isFinishing());
        // Pausing and resuming plays the user coming back from that app; only then does
        // MainActivity finish.
        host.main.pause().resume();
        assertTrue(host.main.get().isFinishing());
    }

    @Test
    public void urlPageLoadsItsUrlAndBackEndsThePayment() throws Exception {
        UniHost host = new UniHost(CASHIER + "TK05030001");
        Intent intent = host.next();
        assertEquals(UrlWebActivity.class.getName(), intent.getComponent().getClassName());
        UrlWebActivity page = Robolectric.buildActivity(UrlWebActivity.class, intent).setup().get();
        // The page loads the url that the order holds for this token.
        assertEquals("https://bank.pay.example/page?order=TK05030001", shadowOf(page.webView).getLastLoadedUrl());
        // Back calls onReturnFinish with empty strings, which the JS result shows as an empty
        // funcCode.
        page.onBackPressed();
        assertNull(host.next());
        assertEquals("", host.result().getString("funcCode"));
    }

    @Test
    public void h5PageShowsItsDataAndBackEndsThePayment() throws Exception {
        UniHost host = new UniHost(CASHIER + "TK06030001");
        Intent intent = host.next();
        assertEquals(H5KjWebActivity.class.getName(), intent.getComponent().getClassName());
        H5KjWebActivity page = Robolectric.buildActivity(H5KjWebActivity.class, intent).setup().get();
        // The HTML carries the token as a value attribute.
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("value=\"TK06030001\""));
        page.onBackPressed();
        assertNull(host.next());
        assertTrue(host.main.get().isFinishing());
    }

    @Test
    public void gatewayAndRoutingErrorsReachTheCallback() throws Exception {
        // Each pair is a token and the failReason expected: an unknown order gives the gateway's
        // message, while an empty payment method and an unsupported funcCode give the ErrorEnum
        // texts.
        String[][] cases = {{"NOPE", "订单不存在"}, {"TKEMPTY", "支付方式为空"}, {"TK09990001", "不支持的支付方式"}};
        for (String[] c : cases) {
            UniHost host = new UniHost(CASHIER + c[0]);
            assertNull(host.next());
            JSONObject js = host.result();
            assertEquals("0002", js.getString("resultCode"));
            assertEquals(c[1], js.getString("failReason"));
        }
    }

    @Test
    public void unreachableGatewayIsANetworkError() throws Exception {
        // The port is kept because the gateway's base url was stored as a system property for
        // PayTypeSdk, so the replacement must listen on the same port for later tests.
        int port = URI.create(UniHost.gateway.baseUrl()).getPort();
        UniHost.gateway.stop();
        try {
            UniHost host = new UniHost(CASHIER + "TK02010005");
            assertNull(host.next());
            // A refused connection surfaces as the ERR_NET_REQUEST message.
            assertEquals("网络请求失败", host.result().getString("failReason"));
        } finally {
            UniHost.gateway = new PayGateway(UniHost.ORDERS, port);
        }
    }

    @Test
    public void secondCashierPayWithinASecondIsIgnored() throws Exception {
        // The second call below comes right after this one, well inside PayTypeSdk's one-second
        // window, since only the UniHost constructor waits.
        UniHost host = new UniHost(CASHIER + "TKEMPTY");
        final String[] second = new String[1];
        PayTypeSdk.getInstance().cashierPay(host.page, CASHIER + "TK02010005", new CallBack() {
            public void onSuccess(String funcCode) {
                second[0] = funcCode;
            }

            public void onError(String errorMsg, String exception) {
                second[0] = errorMsg;
            }

            public void onFinish(String funcCode, String tokenId) {
                second[0] = tokenId;
            }
        });
        assertNull(host.next());
        assertEquals("支付方式为空", host.result().getString("failReason"));
        // None of the second call's callbacks ever fired; the error reported is the first call's.
        assertNull(second[0]);
    }
}
