/*
 * Start info for app init: a context plus a description naming the caller, such as CmdSdkinit.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

public class AppinitInfo extends BaseTaskStartInfo {

    private final String description;

    public AppinitInfo(Context context, String description) {
        super(context);
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
