package com.branelin.core;

/**
 * The module and sub-module an event comes from.
 */
public class BranelinSDKModuleInfo {

    private final String module;
    private final String subModule;

    public BranelinSDKModuleInfo(String module, String subModule) {
        this.module = module;
        this.subModule = subModule;
    }

    @Override
    public String toString() {
        // A null part prints as "null", e.g. "sdk/null".
        return module + "/" + subModule;
    }
}
