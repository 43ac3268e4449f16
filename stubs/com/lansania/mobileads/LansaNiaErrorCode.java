package com.lansania.mobileads;

/**
 * Stand-in for the mediation host's ad result codes.
 */
public enum LansaNiaErrorCode {
    ADAPTER_INITIALIZATION_SUCCESS(0),
    INTERNAL_ERROR(1),
    NETWORK_TIMEOUT(2),
    NO_FILL(3),
    NO_CONNECTION(4),
    VIDEO_PLAYBACK_ERROR(5);

    private final int intCode;

    LansaNiaErrorCode(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}
