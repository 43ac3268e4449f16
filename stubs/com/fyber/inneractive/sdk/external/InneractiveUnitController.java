package com.fyber.inneractive.sdk.external;

/**
 * Stand-in for the Fyber SDK's unit controller base.
 */
public class InneractiveUnitController {

    /** The spot the controller was added to. */
    InneractiveAdSpot spot;

    public static class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }
}
