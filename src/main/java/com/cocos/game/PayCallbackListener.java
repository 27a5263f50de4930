/*
 * Adapts Play Billing's three listener interfaces onto GooglePayHelper. One object is made per
 * request and bound to the helper that made it. Each callback calls the helper's static handler
 * and passes that helper back in. The purchase callbacks forward whatever the type is; only the
 * product-details callback looks at it.
 */
package com.cocos.game;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Billing listener that hands each result to GooglePayHelper's static entry points. type picks
 * the handler: 0 purchase history, 1 in-app prices, 2 purchase updates, 3 product to pay for,
 * 4 subscription prices.
 */
public class PayCallbackListener implements PurchasesUpdatedListener, ProductDetailsResponseListener, PurchasesResponseListener {
    private final GooglePayHelper helper;

    /**
     * Read only by onProductDetailsResponse. There 1, 3 and 4 each pick a handler, and any other
     * value, 0 and 2 included, drops the details reply without calling anything.
     */
    private final int type;

    public PayCallbackListener(GooglePayHelper helper, int type) {
        this.helper = helper;
        this.type = type;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        GooglePayHelper.onQueryPurchasesResponse(helper, billingResult, purchases);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        GooglePayHelper.onPurchasesUpdated(helper, billingResult, purchases);
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (type == 1) {
            GooglePayHelper.onProductPriceResponse(helper, billingResult, productDetailsList);
        } else if (type == 3) {
            GooglePayHelper.onSkuDetailsResponse(helper, billingResult, productDetailsList);
        } else if (type == 4) {
            GooglePayHelper.onProductPriceSubsResponse(helper, billingResult, productDetailsList);
        }
    }
}
