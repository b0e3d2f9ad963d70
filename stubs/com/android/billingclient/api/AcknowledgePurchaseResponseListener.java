package com.android.billingclient.api;

/* Stand-in for Play Billing 3.x (billing service, not served): called members only; see BillingClient. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
