/*
 * Start info carrying the Activity and its new Configuration; CmdActivityOnConfigurationChange
 * logs it.
 */
package com.branelin.sdk.commond.Info;

import android.app.Activity;
import android.content.res.Configuration;

import com.branelin.sdk.task.BaseTaskStartInfo;

public class ActivityConfigurationChangeStartInfo extends BaseTaskStartInfo {

    /**
     * May be null; the reader turns it into text with String.valueOf.
     */
    private final Configuration configuration;

    public ActivityConfigurationChangeStartInfo(Activity activity, Configuration configuration) {
        super(activity);
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
