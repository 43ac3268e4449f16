/*
 * Start info for CmdActivityResult, filled by chained setters after the constructor; codes left
 * unset stay 0 and data stays null.
 */
package com.branelin.sdk.commond.Info;

import android.app.Activity;
import android.content.Intent;

import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * An activity result: request code, result code and data.
 */
public class ActivityResultInfo extends BaseTaskStartInfo {

    private int requestCode;
    private int resultCode;
    /**
     * May stay null; CmdActivityResult logs it through String.valueOf, which gives the text null.
     */
    private Intent data;

    public ActivityResultInfo(Activity activity) {
        super(activity);
    }

    /**
     * Setters return this so all three values can be set in one chain.
     */
    public ActivityResultInfo setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public ActivityResultInfo setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public ActivityResultInfo setData(Intent data) {
        this.data = data;
        return this;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
