/*
 * Single-type login task whose type is GOOGLE; the whole flow lives in CmdLoginSingleType.
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.login.BaseAdditionAccount;

public class CmdLoginGoogle extends CmdLoginSingleType {

    @Override
    protected BaseAdditionAccount.AccountType getLoginType() {
        return BaseAdditionAccount.AccountType.GOOGLE;
    }

    @Override
    public String getTaskName() {
        return "CmdLoginGoogle";
    }
}
