/*
 * Wraps a Google Play BillingClient so callers can query products and owned purchases, launch a
 * purchase flow, and acknowledge or consume purchases, with each result forwarded to one
 * PurchaseListener. The constructor builds the client with a purchase-update listener and starts
 * connecting at once; a successful setup reports its response code through onServiceConnected.
 * Query and launch calls go through runWhenConnected. It runs them at once when the static
 * connected flag is set. Otherwise it starts a new connection and runs them only after a
 * successful setup. Acknowledge and consume call the client directly without that check.
 */
package com.sb.sdk.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class PurchaseHelper {
    /**
     * Set to null by endConnection once a ready connection has been closed.
     */
    private BillingClient billingClient;
    private Context context;
    private PurchaseListener listener;
    /**
     * Static, so the flag is shared by every PurchaseHelper instance; set on a successful setup
     * and cleared when the service disconnects.
     */
    private static boolean connected;
    private String tag = "PurchaseHelper";
    /**
     * Response code of the most recent setup attempt, successful or not, readable without an
     * instance through getLastResponseCode.
     */
    private static int lastResponseCode;
    /**
     * Assigned only after a successful setup, so onServiceConnected always receives 0 (OK).
     */
    private int resultCode;

    public PurchaseHelper(Context context, PurchaseListener listener) {
        this.context = context;
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.setListener(createPurchasesUpdatedListener());
        builder.enablePendingPurchases();
        billingClient = builder.build();
        this.listener = listener;
        // Setup finishes asynchronously, so the listener hears onServiceConnected some time after
        // the constructor returns.
        connect(createServiceConnectedRunnable());
    }

    private void connect(final Runnable runnable) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(tag, "onBillingSetupFinished: "+billingResult.getResponseCode());
                lastResponseCode = billingResult.getResponseCode();
                // 0 is BillingResponseCode.OK; on any other code the runnable is dropped and never
                // runs, and the connected flag is left as it was.
                if (billingResult.getResponseCode() == 0) {
                    connected = true;
                    resultCode = billingResult.getResponseCode();
                    if (runnable != null){
                        runnable.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is cleared; no reconnect starts here, the next runWhenConnected
                // call issues one.
                connected = false;
                Log.d(tag, "onBillingServiceDisconnected: ");
            }
        });
    }

    private Runnable createServiceConnectedRunnable(){
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null){
                    listener.onServiceConnected(resultCode);
                }
            }
        };
    }

    public static int getLastResponseCode() {
        return lastResponseCode;
    }

    public void consumePurchase(final String purchaseToken) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchaseToken);
        ConsumeParams consumeParams = builder.build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                Log.d("morgan","consumePurchase");
                // PurchaseHelper.this is needed because the local variable named listener shadows
                // the field; the token reported is the one passed in, not outToken.
                PurchaseHelper.this.listener.onConsume(billingResult.getResponseCode(), purchaseToken);
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    public void queryPurchaseHistory(final String skuType){
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // queryPurchases answers synchronously from the client, so the listener is called
                // on whichever thread runs this runnable: the caller's, or the setup callback's.
                Purchase.PurchasesResult purchase = billingClient.queryPurchases(skuType);
                if (listener != null){
                    listener.onPurchasehistoryResponse(purchase.getPurchasesList());
                }
            }
        });
    }

    public void endConnection(){
        // A client that is not ready is neither closed nor cleared.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    private PurchasesUpdatedListener createPurchasesUpdatedListener() {
        return new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (listener != null){
                    // Fires for flows started by launchBillingFlow; the response code is passed
                    // through unfiltered and the purchase list may be null.
                    listener.onPurchasesUpdated(billingResult.getResponseCode(), purchases);
                }
            }
        };
    }

    public void querySkuDetails(final List<String> skuList, final String skuType) {
        Log.d(tag, "skuList: "+skuList.toString());
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setType(skuType);
                params.setSkusList(skuList);
                SkuDetailsParams skuDetailsParams = params.build();
                if (skuDetailsParams != null) {
                    billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // A failed query or null list is dropped, so the listener hears
                            // nothing on error.
                            if (billingResult.getResponseCode()==0 && skuDetailsList != null && listener != null) {
                                listener.onSkuQueryResponse(skuDetailsList);
                            }
                        }
                    });
                }
            }
        });
    }

    public void launchBillingFlow(final SkuDetails skuInfo) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(skuInfo);
                BillingFlowParams params = builder.build();
                // context must be an Activity or the cast throws; the purchase outcome arrives
                // later through onPurchasesUpdated, not here.
                billingClient.launchBillingFlow((Activity) context, params);
                Log.d(tag, "launchBillingFLow");
            }
        });
    }

    public void acknowledgePurchase(final String purchaseToken) {
        AcknowledgePurchaseParams.Builder params = AcknowledgePurchaseParams.newBuilder();
        params.setPurchaseToken(purchaseToken);
        AcknowledgePurchaseParams acknowledgePurchaseParams = params.build();
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                PurchaseHelper.this.listener.onAcknowledge(billingResult.getResponseCode(), purchaseToken);
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    /**
     * With connected false each call issues its own startConnection, so two queries made before
     * setup finishes start two connection attempts, and each runnable runs only inside its own
     * successful setup callback.
     */
    private void runWhenConnected(Runnable toRun){
        if (connected) {
            toRun.run();
        } else {
            connect(toRun);
        }
    }
}
