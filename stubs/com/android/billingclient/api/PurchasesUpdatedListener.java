package com.android.billingclient.api;

import java.util.List;

/* Stand-in for Play Billing 3.x (billing service, not served): called members only; see BillingClient. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
