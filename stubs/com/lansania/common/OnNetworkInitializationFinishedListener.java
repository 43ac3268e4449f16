package com.lansania.common;

import com.lansania.mobileads.LansaNiaErrorCode;

/**
 * Stand-in for the mediation host's network-init listener.
 */
public interface OnNetworkInitializationFinishedListener {

    void onNetworkInitializationFinished(Class<? extends BaseAdapterConfiguration> adapterClass, LansaNiaErrorCode code);
}
