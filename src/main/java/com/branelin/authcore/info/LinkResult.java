package com.branelin.authcore.info;

/**
 * Carries nothing yet; kept so the API can grow.
 */
public class LinkResult {
}
