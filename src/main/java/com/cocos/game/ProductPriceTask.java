/*
 * Carries a price query's result as a Runnable, so it can run later on whatever thread it is
 * handed to; run calls the matching GooglePayHelper price callback.
 */
package com.cocos.game;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Sends the price query's result to the game: type 0 in-app prices, 1 subscription prices.
 */
public class ProductPriceTask implements Runnable {
    private final List<ProductDetails> list;

    private final boolean isSuccess;

    private final int type;

    public ProductPriceTask(List<ProductDetails> list, boolean isSuccess, int type) {
        this.list = list;
        this.isSuccess = isSuccess;
        this.type = type;
    }

    @Override
    public void run() {
        // Only 0 picks the in-app callback; every other value goes to the subscription one.
        if (type == 0) {
            GooglePayHelper.runProductPriceCb(list, isSuccess);
        } else {
            GooglePayHelper.runProductPriceCbSubs(list, isSuccess);
        }
    }
}
