/*
 * Holds one order the game places. Every field is fixed by the constructor except characterID and
 * region, which have setters so the SDK can fill them in after the game builds the order.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

/**
 * The game's order. A blank character id or region is filled in by the SDK.
 */
public class BranelinSDKPaymentInfo implements IPublic {

    private final String itemID;
    private final String cpOrderID;
    /**
     * For example 499 for a price of 4.99 in a currency with two decimal places.
     */
    private final long price;
    private final String currency;
    private String characterID;
    private final String characterName;
    private final String serverID;
    private final String serverName;
    private final String cpExtraData;
    /**
     * Not a constructor parameter, so it stays null until setRegion is called.
     */
    private String region;

    /**
     * price: in the currency's smallest unit, 0 for the catalog's price.
     */
    public BranelinSDKPaymentInfo(String itemID, String cpOrderID, long price, String currency, String characterID,
                                  String characterName, String serverID, String serverName, String cpExtraData) {
        this.itemID = itemID;
        this.cpOrderID = cpOrderID;
        this.price = price;
        this.currency = currency;
        this.characterID = characterID;
        this.characterName = characterName;
        this.serverID = serverID;
        this.serverName = serverName;
        this.cpExtraData = cpExtraData;
    }

    public String getItemID() {
        return itemID;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public long getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCharacterID() {
        return characterID;
    }

    /**
     * Replaces the id given at construction, such as a blank one the game left.
     */
    public void setCharacterID(String characterID) {
        this.characterID = characterID;
    }

    public String getCharacterName() {
        return characterName;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getCpExtraData() {
        return cpExtraData;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
