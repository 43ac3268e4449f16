/*
 * Adds OPPO's amount and product name to the order id and product id the parent reads, all from
 * the same params JSON.
 */
package com.branelin.sdk.purchase.oppo;

import com.branelin.sdk.purchase.BranelinSDKPaymentParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OPPO's payment params: the generic ones plus {"amount" in cents, "product_name"}.
 */
public class OppoPaymentParams extends BranelinSDKPaymentParams {

    private final int amount;
    private final String productName;

    public OppoPaymentParams(JSONObject json) throws JSONException {
        // The parent reads game_order_id and product_id first. Every key here is required, so a
        // missing one throws JSONException; amount is an int in cents, e.g. 600 for 6.00.
        super(json);
        amount = json.getInt("amount");
        productName = json.getString("product_name");
    }

    public int getAmount() {
        return amount;
    }

    public String getProductName() {
        return productName;
    }
}
