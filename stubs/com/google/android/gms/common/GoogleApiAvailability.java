package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check: not available unless a test's own call
 * makes it available.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    private boolean available;

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** A test's own call. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Gives SERVICE_MISSING until setAvailable(true), whatever is installed on the device.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
