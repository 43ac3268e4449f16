package com.fyber.inneractive.sdk.external;

/**
 * Stand-in for the Fyber SDK's ad request errors.
 */
public enum InneractiveErrorCode {
    CONNECTION_ERROR,
    CONNECTION_TIMEOUT,
    NO_FILL,
    SDK_NOT_INITIALIZED
}
