package com.lansania.common;

/**
 * Stand-in for the mediation host's activity-lifecycle listener of an adapter.
 */
public interface LifecycleListener {
}
