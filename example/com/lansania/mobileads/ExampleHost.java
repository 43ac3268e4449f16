package com.lansania.mobileads;

import android.app.Activity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The example's part of the mediation host: it sits in the host's package, so it can drive the
 * adapters the way the host does.
 */
public class ExampleHost {

    private static Map<String, String> spot(String spotId) {
        return Collections.singletonMap("spotid", spotId);
    }

    public static void loadBanner(Activity activity, String spotId, CustomEventBanner.CustomEventBannerListener listener) {
        new FyberBanner().loadBanner(activity, listener, new HashMap<String, Object>(), spot(spotId));
    }

    /** Loads the interstitial and shows it once it is loaded. */
    public static void loadAndShowInterstitial(Activity activity, String spotId, final CustomEventInterstitial.CustomEventInterstitialListener listener) {
        final FyberInterstitial interstitial = new FyberInterstitial();
        interstitial.loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() {
                listener.onInterstitialLoaded();
                interstitial.showInterstitial();
            }

            public void onInterstitialFailed(LansaNiaErrorCode errorCode) {
                listener.onInterstitialFailed(errorCode);
            }

            public void onInterstitialShown() {
                listener.onInterstitialShown();
            }

            public void onInterstitialClicked() {
                listener.onInterstitialClicked();
            }

            public void onInterstitialDismissed() {
                listener.onInterstitialDismissed();
            }
        }, new HashMap<String, Object>(), spot(spotId));
    }

    public static void loadRewardedVideo(Activity activity, String spotId) throws Exception {
        FyberRewardedVideo video = new FyberRewardedVideo();
        if (video.checkAndInitializeSdk(activity, new HashMap<String, Object>(), spot(spotId))) {
            video.loadWithSdkInitialized(activity, new HashMap<String, Object>(), spot(spotId));
        }
    }
}
