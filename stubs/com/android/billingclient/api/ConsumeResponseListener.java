package com.android.billingclient.api;

/* Stand-in for Play Billing 3.x (billing service, not served): called members only; see BillingClient. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
