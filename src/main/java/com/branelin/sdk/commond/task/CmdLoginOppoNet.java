/*
 * Single-type login task whose type is OPPO_NET; the whole flow lives in CmdLoginSingleType.
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.login.BaseAdditionAccount;

public class CmdLoginOppoNet extends CmdLoginSingleType {

    @Override
    protected BaseAdditionAccount.AccountType getLoginType() {
        return BaseAdditionAccount.AccountType.OPPO_NET;
    }

    @Override
    public String getTaskName() {
        return "CmdLoginOppoNet";
    }
}
