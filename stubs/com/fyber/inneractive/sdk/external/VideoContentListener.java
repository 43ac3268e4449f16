package com.fyber.inneractive.sdk.external;

/**
 * Stand-in for the Fyber SDK's video playback events.
 */
public interface VideoContentListener {
    void onProgress(int totalDuration, int videoPosition);

    void onCompleted();

    void onPlayerError();
}
