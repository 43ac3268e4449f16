/*
 * Reports this adapter's version and network name to the mediation layer, and starts the
 * Inneractive SDK with an application id read from the server configuration. initializeNetwork
 * stores that id and the caller's listener in static fields, which initFyberSDK then reads. The
 * banner adapter calls initFyberSDK directly when the SDK is not yet initialized, so it reuses
 * whatever id and listener the last initializeNetwork left behind, or null if there were none. A
 * null or empty configuration does nothing at all, and the listener is never called.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;

import java.util.Map;

public class FyberAdapterConfiguration extends BaseAdapterConfiguration {
    private static final String ADAPTER_VERSION = "7.4.1.0";
    private static final String NETWORK_NAME = "fyber";
    private static final String ADAPTER_NAME =
            FyberAdapterConfiguration.class.getSimpleName();

    private static final String KEY_EXTRA_APPLICATION_ID = "appid";

    /**
     * Shared by initializeNetwork and initFyberSDK; it stays null until a non-empty configuration
     * arrives, and it is also null if that configuration has no "appid" key.
     */
    private static String APP_ID;
    /**
     * Set only when an Activity context is supplied; once set, it is told of success again on
     * every later initFyberSDK call, including calls made by the banner adapter.
     */
    private static OnNetworkInitializationFinishedListener listener;

    @NonNull
    @Override
    public String getAdapterVersion() {
        return ADAPTER_VERSION;
    }

    @Nullable
    @Override
    public String getBiddingToken(@NonNull Context context) {
        // Always null, so no token is produced for this network.
        return null;
    }

    @NonNull
    @Override
    public String getMoPubNetworkName() {
        return NETWORK_NAME;
    }

    @NonNull
    @Override
    public String getNetworkSdkVersion() {
        return InneractiveAdManager.getVersion();
    }

    @Override
    public void initializeNetwork(@NonNull final Context context,
                                  @Nullable final Map<String, String> configuration,
                                  @NonNull final OnNetworkInitializationFinishedListener listener) {
        // Locks on the class object because APP_ID and listener are static and shared by every
        // instance.
        synchronized (FyberAdapterConfiguration.class) {
            if (configuration != null && !configuration.isEmpty()) {
                APP_ID = configuration.get(KEY_EXTRA_APPLICATION_ID);
                // Without an Activity context the SDK is not started and the passed listener is
                // told that initialization failed.
                if (!(context instanceof Activity)) {
                    Log.e("LManager", "Fyber's initialization via " + ADAPTER_NAME +
                            " not started. An Activity Context is needed.");
                    listener.onNetworkInitializationFinished(FyberAdapterConfiguration.class, MoPubErrorCode.INTERNAL_ERROR);
                } else {
                    FyberAdapterConfiguration.listener = listener;
                    initFyberSDK(context);
                }
            }
        }
    }

    static void initFyberSDK(Context context) {
        // Destroys any earlier SDK instance first, so each call starts the SDK afresh with the
        // current APP_ID.
        InneractiveAdManager.destroy();
        InneractiveAdManager.initialize(context, APP_ID);
        InneractiveAdManager.setGdprConsent(true);
        // Success is reported as soon as initialize returns, without waiting for any SDK callback;
        // if only the banner path has run, listener is still null and nothing is reported.
        if (listener != null) {
            listener.onNetworkInitializationFinished(FyberAdapterConfiguration.class, MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
        }
    }
}
