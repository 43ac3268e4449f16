package com.branelin.authcore.info;

/**
 * The result of a successful SDK init.
 */
public class BranelinSDKInitResult {
}
