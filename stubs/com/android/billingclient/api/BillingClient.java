package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Play Billing 3.x (the billing service cannot be had here): the called members of
 * BillingClient and its builder. It connects, lists the products asked for and the purchases owned,
 * and answers every purchase unpaid (BILLING_UNAVAILABLE, no purchase). Only test code may make it
 * pay: the package-private {@link #paid} switch, set from a test in this package. A paid flow owns a
 * new purchase (its token random) that can then be acknowledged or consumed. Results arrive on the
 * main thread, as the service's do.
 */
public class BillingClient {
    private static final int OK = 0, BILLING_UNAVAILABLE = 3, DEVELOPER_ERROR = 5, ITEM_NOT_OWNED = 8;
    /** Test-only switch: when true a billing flow completes a purchase. */
    static boolean paid;
    /** The purchases the store account owns, for the life of the process. */
    static final List<Purchase> owned = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(OK)));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.type.equals(skuType)) {
                    purchases.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.skuDetails == null) {
            return new BillingResult(DEVELOPER_ERROR);
        }
        if (!paid) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BILLING_UNAVAILABLE), null));
            return new BillingResult(BILLING_UNAVAILABLE);
        }
        Purchase purchase = new Purchase(UUID.randomUUID().toString(), params.skuDetails.getSku(),
                context.getPackageName(), params.skuDetails.type);
        synchronized (owned) {
            owned.add(purchase);
        }
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(OK), purchases));
        return new BillingResult(OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = find(params.purchaseToken);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(purchase != null ? OK : ITEM_NOT_OWNED)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = find(params.purchaseToken);
        synchronized (owned) {
            owned.remove(purchase);
        }
        main.post(() -> responseListener.onConsumeResponse(new BillingResult(purchase != null ? OK : ITEM_NOT_OWNED),
                params.purchaseToken));
    }

    private static Purchase find(String purchaseToken) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    return purchase;
                }
            }
        }
        return null;
    }
}
