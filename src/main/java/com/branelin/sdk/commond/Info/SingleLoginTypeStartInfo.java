/*
 * Start info for the CmdLoginSingleType subclasses; createAccount reaches loginAdditionAccount
 * unchanged.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * The start of a login with one given type.
 */
public class SingleLoginTypeStartInfo extends BaseTaskStartInfo {

    /**
     * True asks the login to create an account when none is known.
     */
    private final boolean createAccount;

    public SingleLoginTypeStartInfo(Context context, boolean createAccount) {
        super(context);
        this.createAccount = createAccount;
    }

    public boolean isCreateAccount() {
        return createAccount;
    }
}
