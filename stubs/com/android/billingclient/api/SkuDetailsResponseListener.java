package com.android.billingclient.api;

import java.util.List;

/* Stand-in for Play Billing 3.x (billing service, not served): called members only; see BillingClient. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
