package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

import com.branelin.stubs.BillingStandIn;
import com.branelin.stubs.SignInStandIn;

/**
 * Stand-in for the vivo game SDK's entry point: keeps the app id given at init; its login answers
 * not signed in unless a test signs a player in, and a payment is unpaid unless a test pays it.
 */
public class VivoUnionSDK {

    public static final SignInStandIn PLAYER = new SignInStandIn();
    public static final BillingStandIn STORE = new BillingStandIn();

    private static String appId;

    public static void initSdk(Context context, String id, boolean debug) {
        appId = id;
    }

    public static void login(Activity activity, SignInStandIn.Callback callback) {
        PLAYER.answer(callback);
    }

    /**
     * Takes the order's amount in cents and the server's vivo signature; a payment without them is
     * not made.
     */
    public static void payV2(Context context, String orderNumber, int amount, String vivoSignature, BillingStandIn.Callback callback) {
        // The signature is only checked for being non-empty, never verified.
        if (amount <= 0 || vivoSignature == null || vivoSignature.isEmpty()) {
            callback.onUnpaid("no amount or signature");
            return;
        }
        STORE.purchase(orderNumber, orderNumber, false, callback);
    }
}
