package com.lansania.common;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the mediation host's network adapter configuration base.
 */
public abstract class BaseAdapterConfiguration {

    public abstract String getAdapterVersion();

    public abstract String getBiddingToken(Context context);

    public abstract String getLansaNiaNetworkName();

    public abstract String getNetworkSdkVersion();

    public abstract void initializeNetwork(Context context, Map<String, String> configuration,
                                           OnNetworkInitializationFinishedListener listener);
}
