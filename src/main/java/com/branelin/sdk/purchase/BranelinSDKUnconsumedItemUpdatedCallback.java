package com.branelin.sdk.purchase;

import com.base.IPublic;

import java.util.List;

/**
 * Newly paid orders for the game to grant, then consume.
 */
public interface BranelinSDKUnconsumedItemUpdatedCallback extends IPublic {

    /**
     * Each item arrives with consume state 0; grant it before consuming it.
     */
    void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> items);
}
