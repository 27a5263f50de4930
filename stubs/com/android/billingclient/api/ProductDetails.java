// Stand-in for Google Play Billing (no Play Store here): see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public final class ProductDetails {
    public static final class OneTimePurchaseOfferDetails {
        private final PricingPhase price;

        OneTimePurchaseOfferDetails(PricingPhase price) {
            this.price = price;
        }

        public String getPriceCurrencyCode() {
            return price.getPriceCurrencyCode();
        }

        public String getFormattedPrice() {
            return price.getFormattedPrice();
        }
    }

    public static final class PricingPhase {
        private final String priceCurrencyCode;
        private final String formattedPrice;

        PricingPhase(String priceCurrencyCode, String formattedPrice) {
            this.priceCurrencyCode = priceCurrencyCode;
            this.formattedPrice = formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    private final String productId;
    private final String productType;
    private final PricingPhase price;
    private final String offerToken;

    ProductDetails(String productId, String productType, String currencyCode, String formattedPrice, String offerToken) {
        this.productId = productId;
        this.productType = productType;
        this.price = new PricingPhase(currencyCode, formattedPrice);
        this.offerToken = offerToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /** One-time price of an in-app product; null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return productType.equals(BillingClient.ProductType.INAPP) ? new OneTimePurchaseOfferDetails(price) : null;
    }

    /** A subscription's one offer; null for an in-app product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        // Always exactly one offer with one pricing phase, built anew on each call; the library's
        // subscriptions can carry several offers and phases.
        return productType.equals(BillingClient.ProductType.SUBS)
                ? List.of(new SubscriptionOfferDetails(offerToken, new PricingPhases(List.of(price)))) : null;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", productType=" + productType + "}";
    }
}
