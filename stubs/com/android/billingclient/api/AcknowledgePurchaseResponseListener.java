// Stand-in for Google Play Billing (no Play Store here): see BillingClient.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
