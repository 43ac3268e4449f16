/*
 * Wraps one paid subscription parsed from JSON: its order id, store item id, state, and the
 * seconds at which it starts and stops being valid, for the subscription-updated callback.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paid subscription: {"game_order_id","item_id","valid_time","invalid_time","state"}, times in
 * seconds.
 */
public class BranelinSDKSubscriptionItem implements IPublic {

    private final String sdkOrderID;
    private final String itemID;
    private final long validTime;
    private final long invalidTime;
    private final int state;

    /**
     * Every key except item_id is required and throws JSONException when absent or not a number;
     * the times are read as long, so second values past the int range still fit.
     */
    public BranelinSDKSubscriptionItem(JSONObject json) throws JSONException {
        sdkOrderID = json.getString("game_order_id");
        itemID = json.optString("item_id");
        validTime = json.getLong("valid_time");
        invalidTime = json.getLong("invalid_time");
        state = json.getInt("state");
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public String getItemID() {
        return itemID;
    }

    public long getValidTime() {
        return validTime;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        // Leaves out the two times, e.g. order "a1", item "vip", state 1 gives "a1:vip:1".
        return sdkOrderID + ":" + itemID + ":" + state;
    }
}
