package com.android.billingclient.api;

/* Stand-in for Play Billing 3.x (billing service, not served): called members only; see BillingClient. */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
