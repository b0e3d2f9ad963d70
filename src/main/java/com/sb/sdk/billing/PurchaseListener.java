/*
 * Callbacks through which PurchaseHelper reports billing outcomes: response codes, purchase lists,
 * product details, and the token of each acknowledge or consume call.
 */
package com.sb.sdk.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface PurchaseListener {
    void onAcknowledge(int resultCode, String purchaseToken);
    void onConsume(int resultCode, String purchaseToken);
    void onPurchasesUpdated(int resultCode, List<Purchase> purchases);
    void onPurchasehistoryResponse(List<Purchase> purchases);
    void onSkuQueryResponse(List<SkuDetails> skuList);
    void onServiceConnected(int resultCode);
}
