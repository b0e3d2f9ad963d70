/*
 * A purchase here holds only a token, SKU, package and type; Play Billing's also carries state,
 * signature and acknowledgement.
 */
package com.android.billingclient.api;

import java.util.List;

/* Stand-in for Play Billing 3.x (billing service, not served): called members only; see BillingClient. */
public final class Purchase {
    private final String purchaseToken;
    private final String sku;
    private final String packageName;
    final String type;

    Purchase(String purchaseToken, String sku, String packageName, String type) {
        this.purchaseToken = purchaseToken;
        this.sku = sku;
        this.packageName = packageName;
        this.type = type;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPackageName() {
        return packageName;
    }

    public static final class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
