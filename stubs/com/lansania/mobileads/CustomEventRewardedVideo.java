package com.lansania.mobileads;

import android.app.Activity;

import com.lansania.common.LifecycleListener;

import java.util.Map;

/**
 * Stand-in for the mediation host's rewarded-video adapter base: the host initializes the network,
 * loads, asks whether a video is available, shows and drops it. Events go through
 * LansaNiaRewardedVideoManager.
 */
public abstract class CustomEventRewardedVideo {

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();

    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras,
                                                     Map<String, String> serverExtras) throws Exception;

    protected abstract void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras,
                                                   Map<String, String> serverExtras) throws Exception;

    protected abstract String getAdNetworkId();

    protected abstract void onInvalidate();

    protected abstract LifecycleListener getLifecycleListener();
}
