package com.android.billingclient.api;

/* Stand-in for Play Billing 3.x (billing service, not served): called members only; see BillingClient. */
public final class SkuDetails {
    private final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }
}
