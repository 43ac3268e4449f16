package com.mopub.mobileads;

import android.app.Activity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The part of MoPub that its ad server drives, which the example does itself: it sits in MoPub's
 * package, so it can drive the adapters the way MoPub does.
 */
public class ExampleHost {

    /**
     * The Fyber adapters read the spot id from the server extras under "spotid".
     */
    private static Map<String, String> spot(String spotId) {
        return Collections.singletonMap("spotid", spotId);
    }

    public static void loadBanner(Activity activity, String spotId, CustomEventBanner.CustomEventBannerListener listener) {
        // Local extras are empty; only the spot id is passed.
        new FyberBanner().loadBanner(activity, listener, new HashMap<String, Object>(), spot(spotId));
    }

    /** Loads the interstitial and shows it once it is loaded. */
    public static void loadAndShowInterstitial(Activity activity, String spotId, final CustomEventInterstitial.CustomEventInterstitialListener listener) {
        final FyberInterstitial interstitial = new FyberInterstitial();
        // Every event is forwarded unchanged; only the load event also triggers the show.
        interstitial.loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() {
                listener.onInterstitialLoaded();
                // The listener hears "loaded" before the show starts, so it prints before "shown".
                interstitial.showInterstitial();
            }

            public void onInterstitialFailed(MoPubErrorCode errorCode) {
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

            public void onInterstitialImpression() {
                listener.onInterstitialImpression();
            }

            public void onLeaveApplication() {
                listener.onLeaveApplication();
            }
        }, new HashMap<String, Object>(), spot(spotId));
    }

    /**
     * Loads the rewarded video under the ad unit the way the host does once its ad server has
     * named the adapter.
     */
    public static FyberRewardedVideo loadRewardedVideo(Activity activity, String adUnitId, String spotId) {
        FyberRewardedVideo video = new FyberRewardedVideo();
        video.loadCustomEvent(activity, new HashMap<String, Object>(), spot(spotId));
        // Registered under the ad unit after the load call, so the rewarded listener reports that
        // ad unit id.
        MoPubRewardedVideoManager.getRewardedAdData().updateAdUnitCustomEventMapping(adUnitId, video, video.getAdNetworkId());
        return video;
    }
}
