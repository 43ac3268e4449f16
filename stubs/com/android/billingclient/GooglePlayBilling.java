package com.android.billingclient;

import android.content.Context;

import com.branelin.stubs.BillingStandIn;

/**
 * Stand-in for Google Play billing: a purchase is unpaid unless a test pays it.
 */
public class GooglePlayBilling {

    public static final BillingStandIn STORE = new BillingStandIn();

    public static void launchBillingFlow(Context context, String productId, String obfuscatedOrderId, boolean subscription, BillingStandIn.Callback callback) {
        STORE.purchase(obfuscatedOrderId, productId, subscription, callback);
    }
}
