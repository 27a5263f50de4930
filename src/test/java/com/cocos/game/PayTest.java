/*
 * Tests Play billing through SdkManager, using a BillingClient whose products and purchase
 * outcomes each test sets up. Answers are read from the payCb and price lines sent to the script.
 * A pay line holds a success flag, a token or status word, the order id, two numbers and a
 * message; the second number is the billing response code.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/** Google Play billing through SdkManager, answers read from what reaches the script. */
public class PayTest extends AppStarted {
    private static final String INAPP = BillingClient.ProductType.INAPP;
    private static final String SUBS = BillingClient.ProductType.SUBS;

    @Before
    public void noPayHelperYet() throws Exception {
        // A fresh process: the pay helper is made by the first pay call.
        java.lang.reflect.Field helper = SdkManager.class.getDeclaredField("m_googlePayHelper");
        // The field is private, static and outlives a test, so reflection clears it. The two tests
        // that call this mid-test use it to start again from an unconnected store.
        helper.setAccessible(true);
        helper.set(null, null);
    }

    private static List<String> payCbs() {
        return toScript().stream().filter(line -> line.startsWith("window.androidBridge.payCb(")).collect(Collectors.toList());
    }

    /** The token of a successful payCb for this order id. */
    private static String paidToken(String orderId) {
        List<String> paid = payCbs().stream().filter(line -> line.startsWith("window.androidBridge.payCb(true, '")
                && line.endsWith("', '" + orderId + "', 3, 0, '')")).collect(Collectors.toList());
        // Exactly one match is required, so a purchase reported twice also fails.
        assertEquals(paid.toString(), 1, paid.size());
        // Splitting on quotes puts the token at index 1: "payCb(true, 'tk', 'order-1', 3, 0, '')"
        // splits into "payCb(true, ", "tk", ", ", "order-1" and so on.
        return paid.get(0).split("'")[1];
    }

    @Test
    public void pricesAskedBeforeTheStoreConnected() throws Exception {
        BillingClient.addProduct("vip.week", SUBS, "USD", "$1.99", "offer-week");
        BillingClient.addProduct("coins.100", INAPP, "USD", "$0.99", null);
        BillingClient.addProduct("coins.500", INAPP, "EUR", "4,99 €", null);
        SdkManager.requestProductPriceSubs("vip.week");
        idle();
        // Prices come back as JSON keyed by product id; each value is the currency code and the
        // formatted price joined by |||.
        assertEquals(List.of("window.androidBridge.productPriceCbSubs(true, '{\"vip.week\":\"USD|||$1.99\"}')"), toScript());

        // Clearing the helper again makes the in-app query also run before a fresh store
        // connection.
        noPayHelperYet();
        toScript().clear();
        // Several products are asked for in one comma-separated string.
        SdkManager.requestProductPrice("coins.100,coins.500");
        idle();
        assertEquals(List.of("window.androidBridge.productPriceCb(true, '{\"coins.100\":\"USD|||$0.99\",\"coins.500\":\"EUR|||4,99 €\"}')"),
                toScript());
    }

    @Test
    public void payPaidUnpaidAndUnknownProduct() {
        BillingClient.addProduct("gems.10", INAPP, "USD", "$2.99", null);
        BillingClient.payNextFlow();
        SdkManager.googlePay("gems.10", "order-1", false);
        idle();
        paidToken("order-1");
        SdkManager.verifySuccess("order-1");
        SdkManager.googlePay("gems.10", "order-2", false);
        idle();
        SdkManager.googlePay("gems.none", "order-3", false);
        idle();
        // Only the flow right after payNextFlow pays. The second flow cancels with response code
        // 1, and the unknown product fails with code 4 and its own message. subList skips the paid
        // line.
        assertEquals(List.of("window.androidBridge.payCb(false, 'Cancel', 'order-2', 1, 1, 'User canceled')",
                "window.androidBridge.payCb(false, 'Error', 'order-3', 2, 4, 'No such product')"), payCbs().subList(1, 3));
    }

    @Test
    public void subscriptionPayCarriesItsOfferToken() {
        BillingClient.addProduct("vip.month", SUBS, "USD", "$4.99", "offer-month");
        BillingClient.payNextFlow();
        SdkManager.googlePay("vip.month", "order-sub", true);
        idle();
        paidToken("order-sub");
    }

    @Test
    public void checkGooglePayRestoresAPurchaseThatVerifySuccessConsumes() throws Exception {
        BillingClient.addProduct("gems.50", INAPP, "USD", "$9.99", null);
        BillingClient.payNextFlow();
        SdkManager.googlePay("gems.50", "order-kept", false);
        idle();
        String token = paidToken("order-kept");

        // A new helper, as after a restart, must get the unconsumed purchase back from the store
        // query with the same token.
        noPayHelperYet();
        toScript().clear();
        SdkManager.checkGooglePay();
        idle();
        assertEquals(token, paidToken("order-kept"));
        SdkManager.verifySuccess("order-kept");
        idle();
        toScript().clear();
        SdkManager.checkGooglePay();
        idle();
        // After verifySuccess the purchase is consumed and no longer reported.
        assertTrue(payCbs().toString(), payCbs().stream().noneMatch(line -> line.contains(token)));
    }

    @Test
    public void googlePayConnectsAgainAfterEndGooglePay() {
        BillingClient.addProduct("gems.20", INAPP, "USD", "$4.99", null);
        SdkManager.checkGooglePay();
        idle();
        SdkManager.endGooglePay();
        SdkManager.googlePay("gems.20", "order-again", false);
        idle();
        // With no payNextFlow the flow cancels, and that cancel line shows the pay call still
        // reached the store after endGooglePay.
        assertEquals(List.of("window.androidBridge.payCb(false, 'Cancel', 'order-again', 1, 1, 'User canceled')"), payCbs());
    }
}
