/*
 * Single-type login task whose type is DEVICE; the whole flow lives in CmdLoginSingleType.
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.login.BaseAdditionAccount;

public class CmdLoginDevice extends CmdLoginSingleType {

    @Override
    protected BaseAdditionAccount.AccountType getLoginType() {
        return BaseAdditionAccount.AccountType.DEVICE;
    }

    @Override
    public String getTaskName() {
        return "CmdLoginDevice";
    }
}
