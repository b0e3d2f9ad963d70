package com.android.billingclient.api;

/**
 * Test-only: makes the Play Billing stand-in complete purchases (it answers unpaid otherwise).
 */
public final class BillingTestSupport {

    private BillingTestSupport() {
    }

    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }
}
