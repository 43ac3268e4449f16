package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;

import com.branelin.stubs.BillingStandIn;
import com.branelin.stubs.SignInStandIn;

/**
 * Stand-in for the OPPO game SDK's entry point: keeps the app secret given at init; its login
 * answers not signed in unless a test signs a player in, and a payment is unpaid unless a test
 * pays it.
 */
public class GameCenterSDK {

    public static final SignInStandIn PLAYER = new SignInStandIn();
    public static final BillingStandIn STORE = new BillingStandIn();

    private static String appSecret;

    public static void init(String secret, Context context) {
        appSecret = secret;
    }

    public static void doLogin(Activity activity, SignInStandIn.Callback callback) {
        PLAYER.answer(callback);
    }

    /**
     * Takes an amount in cents; a payment without one is not made.
     */
    public static void doPay(Context context, String orderNo, int amount, String productName, BillingStandIn.Callback callback) {
        if (amount <= 0) {
            callback.onUnpaid("no amount");
            return;
        }
        STORE.purchase(orderNo, productName, false, callback);
    }
}
