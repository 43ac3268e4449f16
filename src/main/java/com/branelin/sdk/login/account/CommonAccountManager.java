package com.branelin.sdk.login.account;

import android.content.Context;

import com.base.util.io.PreferencesUtil;

/**
 * The account logged in now (in memory) and the last one (kept in preferences, so it survives a
 * restart).
 */
public class CommonAccountManager {

    static final String PREFS_NAME = "PrefAccount";
    static final String LAST_ACCOUNT_KEY = "lastAccount";

    private static class InstanceHolder {
        /**
         * Created on first use, when the holder class is loaded.
         */
        static CommonAccountManager instance = new CommonAccountManager();
    }

    private Context context;
    private CommonAccount currentAccount;

    private CommonAccountManager() {
    }

    public static CommonAccountManager getInstance(Context context) {
        CommonAccountManager manager = InstanceHolder.instance;
        // Every call rebinds to the application context, so no Activity is held. getInstance must
        // run before getLastAccount or saveAccount.
        manager.context = context.getApplicationContext();
        return manager;
    }

    /**
     * Null until a login succeeds in this run.
     */
    public CommonAccount getCurrentAccount() {
        return currentAccount;
    }

    public CommonAccount getLastAccount() {
        // Null when nothing was saved or the saved text does not parse as an account.
        return CommonAccount.parse(PreferencesUtil.getString(context, PREFS_NAME, LAST_ACCOUNT_KEY, ""));
    }

    public void saveAccount(CommonAccount account) {
        currentAccount = account;
        // The memory field is set before the write, so after a normal call both hold the same
        // account.
        PreferencesUtil.putString(context, PREFS_NAME, LAST_ACCOUNT_KEY, account.toString());
    }
}
