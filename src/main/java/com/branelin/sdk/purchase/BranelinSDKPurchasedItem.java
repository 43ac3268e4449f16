/*
 * Wraps one paid consumable order parsed from JSON, so callers of the unconsumed-item callback can
 * read its order id, store item id and consume state.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paid consumable order: {"game_order_id","item_id","consume_state"}; consume state 0 is
 * unconsumed.
 */
public class BranelinSDKPurchasedItem implements IPublic {

    private final String sdkOrderID;
    private final String itemID;
    private final int consumeState;

    /**
     * The order id and consume state are required and throw JSONException when missing or of the
     * wrong type; a missing item_id becomes the empty string through optString.
     */
    public BranelinSDKPurchasedItem(JSONObject json) throws JSONException {
        sdkOrderID = json.getString("game_order_id");
        itemID = json.optString("item_id");
        consumeState = json.getInt("consume_state");
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public String getItemID() {
        return itemID;
    }

    public int getConsumeState() {
        return consumeState;
    }

    @Override
    public String toString() {
        // Joins the three fields with colons, e.g. order "a1", item "gem", state 0 gives
        // "a1:gem:0".
        return sdkOrderID + ":" + itemID + ":" + consumeState;
    }
}
