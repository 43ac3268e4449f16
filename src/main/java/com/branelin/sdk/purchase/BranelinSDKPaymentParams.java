/*
 * Holds the order id and product id that a channel's store is launched with, read once from the
 * params JSON; the OPPO and vivo params extend it with their own fields.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a store needs to take an order's payment: {"game_order_id","product_id"}.
 */
public class BranelinSDKPaymentParams implements IPublic {

    private final String gameOrderId;
    private final String productId;

    /**
     * Both keys are required: getString throws JSONException when either is missing, so no
     * half-built object exists.
     */
    public BranelinSDKPaymentParams(JSONObject json) throws JSONException {
        gameOrderId = json.getString("game_order_id");
        productId = json.getString("product_id");
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getProductId() {
        return productId;
    }
}
