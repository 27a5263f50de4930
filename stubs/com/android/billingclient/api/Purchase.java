// Stand-in for Google Play Billing (no Play Store here): see BillingClient.
package com.android.billingclient.api;

import java.util.List;
import java.util.UUID;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    final String productType;
    private final String productId;
    private final String purchaseToken = UUID.randomUUID().toString();
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String productId, String productType, String obfuscatedAccountId) {
        this.productId = productId;
        this.productType = productType;
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId);
    }

    public List<String> getProducts() {
        return List.of(productId);
    }

    public String getOrderId() {
        return "GPA." + purchaseToken.substring(0, 8);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Always PURCHASED here; the library can also report a pending purchase.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }
}
