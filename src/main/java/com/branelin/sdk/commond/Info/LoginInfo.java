package com.branelin.sdk.commond.Info;

import android.app.Activity;

import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * The start of auto login: the activity and the login type the game asked for.
 */
public class LoginInfo extends BaseTaskStartInfo {

    /**
     * Null until setLoginType is called. It is read through getStartLoginType, whose name differs
     * from the setter's.
     */
    private String loginType;

    public LoginInfo(Activity activity) {
        super(activity);
    }

    public LoginInfo setLoginType(String loginType) {
        this.loginType = loginType;
        return this;
    }

    public String getStartLoginType() {
        return loginType;
    }
}
