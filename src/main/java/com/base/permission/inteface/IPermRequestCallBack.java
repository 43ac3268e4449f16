package com.base.permission.inteface;

/**
 * Also called at once when there is nothing to ask.
 */
public interface IPermRequestCallBack {

    /** The asking is over, whatever the player answered. */
    void onFinishPermissionAsk();
}
