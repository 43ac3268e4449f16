package com.branelin.sdk.task;

import android.content.Context;

/**
 * What a task starts with; every task's start info extends it.
 */
public class BaseTaskStartInfo {

    private final Context context;

    /**
     * The context is stored as passed, with no null check; subclasses read it through getContext.
     */
    public BaseTaskStartInfo(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
