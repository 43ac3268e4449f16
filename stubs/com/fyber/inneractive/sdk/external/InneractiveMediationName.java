package com.fyber.inneractive.sdk.external;

/**
 * Stand-in for the Fyber SDK's mediation names.
 */
public enum InneractiveMediationName {
    DFP
}
