package com.fyber.inneractive.sdk.external;

/**
 * Stand-in for the Fyber SDK's video content of a fullscreen ad.
 */
public class InneractiveFullscreenVideoContentController {

    VideoContentListener listener;

    public void setEventsListener(VideoContentListener listener) {
        this.listener = listener;
    }
}
