package com.branelin.sdk.purchase;

import com.base.IPublic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a store needs to take an order's payment: {"game_order_id","product_id","price",
 * "currency"}.
 */
public class BranelinSDKPaymentParams implements IPublic {

    private final String gameOrderId;
    private final String productId;
    private final String price;
    private final String currency;

    public BranelinSDKPaymentParams(JSONObject json) throws JSONException {
        gameOrderId = json.getString("game_order_id");
        productId = json.getString("product_id");
        price = json.optString("price");
        currency = json.optString("currency");
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
