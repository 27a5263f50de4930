// Stand-in for Google Play Billing's BillingClient. The real client talks to the Play Store's
// billing service, which no machine here has. This one keeps the store in memory: a catalog that
// starts empty and that a test fills (addProduct), and the purchases owned until consumed. It
// connects OK, answers queries from the catalog and the owned purchases, and every answer is
// posted to the main looper, as the store's are. A billing flow answers unpaid (USER_CANCELED)
// unless a test's own call (payNextFlow) makes the next flow pay.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /**
     * Only some response codes are defined, each with the library's value.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Sets nothing, unlike the library's, which enables pending purchases; purchases here are
         * never pending.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final List<ProductDetails> catalog = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean payNext = false;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored here; the library's client uses it to reach the Play Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Host: puts a product in the store's catalog (offerToken: a subscription's one offer). */
    public static void addProduct(String productId, String productType, String currencyCode, String formattedPrice, String offerToken) {
        catalog.add(new ProductDetails(productId, productType, currencyCode, formattedPrice, offerToken));
    }

    /** Host: the user pays in the next billing flow. */
    public static void payNextFlow() {
        payNext = true;
    }

    public void startConnection(BillingClientStateListener listener) {
        post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product asked : params.productList) {
            for (ProductDetails details : catalog) {
                if (details.getProductId().equals(asked.productId) && details.getProductType().equals(asked.productType)) {
                    found.add(details);
                }
            }
        }
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.productType)) {
                found.add(purchase);
            }
        }
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
    }

    /**
     * The library returns OK once its purchase screen opens and reports a cancel or a payment only
     * through the PurchasesUpdatedListener; this stub decides at once and returns that same result
     * as well.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        ProductDetails details = item.productDetails;
        BillingResult billingResult;
        List<Purchase> purchases = null;
        if (details.getSubscriptionOfferDetails() != null
                && !details.getSubscriptionOfferDetails().get(0).getOfferToken().equals(item.offerToken)) {
            billingResult = result(BillingResponseCode.DEVELOPER_ERROR, "No offer token for the subscription");
        } else if (!payNext) {
            billingResult = result(BillingResponseCode.USER_CANCELED, "User canceled");
        } else {
            payNext = false;
            Purchase purchase = new Purchase(details.getProductId(), details.getProductType(), params.obfuscatedAccountId);
            owned.add(purchase);
            purchases = List.of(purchase);
            billingResult = result(BillingResponseCode.OK, "");
        }
        List<Purchase> delivered = purchases;
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(billingResult, delivered));
        return billingResult;
    }

    /**
     * Answers OK without marking the purchase, so isAcknowledged stays false, unlike the library,
     * where an acknowledged purchase reports true.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "")));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean consumed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        int code = consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> listener.onConsumeResponse(result(code, ""), params.purchaseToken));
    }

    private BillingResult result(int responseCode, String debugMessage) {
        return ready ? new BillingResult(responseCode, debugMessage)
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
