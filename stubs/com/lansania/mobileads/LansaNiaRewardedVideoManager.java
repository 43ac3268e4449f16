package com.lansania.mobileads;

import com.lansania.common.LansaNiaReward;

/**
 * Stand-in for the mediation host's rewarded-video manager: hands each adapter event on to the
 * one listener the game set.
 */
public class LansaNiaRewardedVideoManager {

    public interface LansaNiaRewardedVideoListener {
        void onRewardedVideoLoadSuccess(String adUnitId);

        void onRewardedVideoLoadFailure(String adUnitId, LansaNiaErrorCode errorCode);

        void onRewardedVideoStarted(String adUnitId);

        void onRewardedVideoClicked(String adUnitId);

        void onRewardedVideoClosed(String adUnitId);

        void onRewardedVideoCompleted(String adUnitId, LansaNiaReward reward);

        void onRewardedVideoPlaybackError(String adUnitId, LansaNiaErrorCode errorCode);
    }

    private static LansaNiaRewardedVideoListener listener;

    public static void setRewardedVideoListener(LansaNiaRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> adapter, String adUnitId) {
        if (listener != null) {
            listener.onRewardedVideoLoadSuccess(adUnitId);
        }
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> adapter, String adUnitId, LansaNiaErrorCode errorCode) {
        if (listener != null) {
            listener.onRewardedVideoLoadFailure(adUnitId, errorCode);
        }
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> adapter, String adUnitId) {
        if (listener != null) {
            listener.onRewardedVideoStarted(adUnitId);
        }
    }

    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> adapter, String adUnitId) {
        if (listener != null) {
            listener.onRewardedVideoClicked(adUnitId);
        }
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> adapter, String adUnitId) {
        if (listener != null) {
            listener.onRewardedVideoClosed(adUnitId);
        }
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> adapter, String adUnitId, LansaNiaReward reward) {
        if (listener != null) {
            listener.onRewardedVideoCompleted(adUnitId, reward);
        }
    }

    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> adapter, String adUnitId, LansaNiaErrorCode errorCode) {
        if (listener != null) {
            listener.onRewardedVideoPlaybackError(adUnitId, errorCode);
        }
    }
}
