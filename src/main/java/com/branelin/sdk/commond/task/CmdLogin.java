/*
 * Runs the SDK login once SDK initialization has finished. It checks the context and a
 * disable-login config flag, then picks an account type from three inputs: the configured
 * distributor, the last login type, and whether Google Play services are present. It tries that
 * login through CommonLoginManager and falls back to device login if the login fails or is
 * cancelled. A device login that followed a failure may also bind the chosen bind type. Each path
 * ends in a succeed or fail on the task callback, and binding results only reach the log.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;
import android.util.Log;

import com.base.util.LogUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.LoginInfo;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.task.BaseTask;

/**
 * The type arguments make LoginInfo the task input and CommonAccount the result handed to the
 * callback.
 */
public class CmdLogin extends SdkinitDependentSingleTask<LoginInfo , CommonAccount> {

    /**
     * Works out two types. The first is the type used for the first login attempt. The second is
     * the type used for binding after a device-login fallback. Later code reads them from
     * listeners, so they are copied into final locals.
     */
    @Override
    protected void onSdkinitFinish(final LoginInfo loginInfo, final BaseTask<LoginInfo, CommonAccount>.CallbackHelper callback) {
        LogUtil.e("testLog CmdLogin start");

        // The context is cast to Activity further down and passed to the login manager, so a null
        // or non-Activity context fails with code 4 "contextError" before any config is read.
        if(loginInfo.getContext() == null || !(loginInfo.getContext() instanceof Activity)){
            callback.fail(BranelinSDKError.newBuilder(4)
                    .description("contextError").domain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }

        // When login is disabled by config the task ends with error code 4, "loginDisabled".
        if(SDKConfigManager.getBoolean(SDKConfigManager.ConfigName.KEY_DISABLE_LOGIN, false, loginInfo.getContext())){
            LogUtil.d("testLog CmdLogin---disable login");
            callback.fail(BranelinSDKError.newBuilder(4)
                    .description("loginDisabled").domain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }

        // Computed once and captured as final, because the bind check inside the nested listener
        // needs the same answer later.
        final boolean googleserviceFlag = (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(loginInfo.getContext()) == ConnectionResult.SUCCESS);
        Log.i("LManager","googleserviceFlag:"+googleserviceFlag);
        final Activity activity = (Activity)loginInfo.getContext();
        // The last login type is kept only when the distributor type is not available.
        BaseAdditionAccount.AccountType loginType = CommonLoginManager.getInstance().getLastLoginType(activity);
        Log.i("LManager","startLoginType:" + loginInfo.getStartLoginType());

        String distributor = SDKConfigManager.getString(SDKConfigManager.ConfigName.KEY_DISTRIBUTOR,
                loginInfo.getContext());

        BaseAdditionAccount.AccountType distributorType;
        // Maps the distributor config. Null, empty or "GOOGLE_PLAY" become GOOGLE, "OPPO" and
        // "VIVO" become their own types, and any other value becomes DEFAULT.
        if (distributor == null || distributor.length() == 0 || distributor.equals("GOOGLE_PLAY")) {
            distributorType = BaseAdditionAccount.AccountType.GOOGLE;
        } else if (distributor.equals("OPPO")) {
            distributorType = BaseAdditionAccount.AccountType.OPPO;
        }else if (distributor.equals("VIVO")) {
            distributorType = BaseAdditionAccount.AccountType.VIVO;
        } else {
            distributorType = BaseAdditionAccount.AccountType.DEFAULT;
        }

        // distributor type with Google replaced by DEFAULT when Google Play services are missing
        BaseAdditionAccount.AccountType availableDistributorType = distributorType;
        if(!googleserviceFlag && (distributorType == BaseAdditionAccount.AccountType.GOOGLE)){
            availableDistributorType = BaseAdditionAccount.AccountType.DEFAULT;
        }

        // Picks the login type in priority order: the distributor if its Play-adjusted type is
        // available, then the last login type, then the Play-adjusted distributor type if the raw
        // one is available, else DEFAULT. For example, with distributor "VIVO" and
        // isAvailable(VIVO) true, the login uses VIVO whatever the last login was.
        BaseAdditionAccount.AccountType finalBindLoginType;
        if( BaseAdditionAccount.AccountType.isAvailable(availableDistributorType)){
            // This copies the raw distributorType, which can still be GOOGLE when Play services
            // are missing.
            loginType = distributorType;
        }else if( BaseAdditionAccount.AccountType.isAvailable(loginType)){
            //do nothing, use default loginType
        }else if( BaseAdditionAccount.AccountType.isAvailable(distributorType)){
            loginType = availableDistributorType;
        }else {
            loginType = BaseAdditionAccount.AccountType.DEFAULT;
        }
        // Catches the GOOGLE value that the first branch above can assign without Play services,
        // and any GOOGLE last login type, and turns it into DEFAULT.
        if(!googleserviceFlag && (loginType == BaseAdditionAccount.AccountType.GOOGLE)){
            loginType = BaseAdditionAccount.AccountType.DEFAULT;
        }

        final BaseAdditionAccount.AccountType additionLoginType = loginType;
        Log.i("LManager","additionLoginType:" + additionLoginType);
        // Chooses the bind type. A DEFAULT login binds the raw distributor type if it is
        // available, otherwise the Play-adjusted one. A NON_BINDABLE login also binds the
        // Play-adjusted type, and any other login binds its own type. For example,
        // additionLoginType DEFAULT with isAvailable(OPPO) true gives bindType OPPO.
        if(BaseAdditionAccount.AccountType.DEFAULT == additionLoginType
                && BaseAdditionAccount.AccountType.isAvailable(distributorType)){
            finalBindLoginType = distributorType;
        } else if((BaseAdditionAccount.AccountType.DEFAULT == additionLoginType
                && BaseAdditionAccount.AccountType.isAvailable( availableDistributorType))
                || additionLoginType == BaseAdditionAccount.AccountType.NON_BINDABLE){
            finalBindLoginType = availableDistributorType;
        } else {
            finalBindLoginType = additionLoginType;
        }
        Log.i("LManager","finalBindLoginType:" + finalBindLoginType);
        Log.i("LManager","additionLoginType:" + additionLoginType);

        final BaseAdditionAccount.AccountType bindType = finalBindLoginType;

        // First attempt, with the chosen type. Its failure and cancel paths both fall back to
        // device login.
        CommonLoginManager.getInstance().loginAdditionAccount(activity, additionLoginType, false, new CommonLoginManager.LoginListener() {
            @Override
            public void onLoginSucceed(CommonAccount account) {
                Log.i("LManager","l--1--s");
                callback.succeed(account);
            }

            @Override
            public void onLoginFail(BranelinSDKError error) {
                Log.i("LManager","l--1--f:" + error.toString());
                // Fallback after a failed login. This is the only path that may bind an account
                // afterwards.
                CommonLoginManager.getInstance().loginWithDevice(activity, new CommonLoginManager.LoginListener() {
                    @Override
                    public void onLoginSucceed(CommonAccount account) {
                        Log.i("LManager","ld--2--s");
                        // The task succeeds before binding starts, so the bind outcome never
                        // changes the task result.
                        callback.succeed(account);

                        // Binds only GOOGLE when Play services are present, or OPPO or VIVO.
                        // DEFAULT, NON_BINDABLE and any other type skip binding.
                        if((googleserviceFlag && (bindType == BaseAdditionAccount.AccountType.GOOGLE))||
                            (bindType == BaseAdditionAccount.AccountType.OPPO)||
                                (bindType == BaseAdditionAccount.AccountType.VIVO)) {
                            CommonLoginManager.getInstance().bindAdditionAccount(activity, bindType, new CommonLoginManager.BindAccountListener() {
                                @Override
                                public void onBindSucceed() {
                                    Log.e("LManager","l--3--s-bindAdditionAccount success");
                                }

                                @Override
                                public void onBindFail(BranelinSDKError error) {
                                    Log.e("LManager","l--3--f-bindAdditionAccount fail:" + error.toString());
                                }

                                @Override
                                public void onBindCancel() {
                                    Log.e("LManager","l--3--c-bindAdditionAccount cancel");
                                }
                            });
                        }
                    }

                    @Override
                    public void onLoginFail(BranelinSDKError error) {
                        Log.i("LManager","ld--2--f");
                        // The device-login error is passed on as is, and the first login's error
                        // is only logged.
                        callback.fail(error);
                    }

                    @Override
                    public void onLoginCancel() {
                        Log.i("LManager","ld--2--c");
                        // A cancelled device login is reported as a failure with code 2 "cancel".
                        callback.fail(BranelinSDKError.newBuilder(2).description("cancel")
                                .domain("SDKErrorDomainSDKClient")
                                .build());
                    }
                });
            }

            @Override
            public void onLoginCancel() {
                Log.i("LManager","l--1--c");
                // Fallback after a cancelled first login. Unlike the failure path, it never tries
                // to bind.
                CommonLoginManager.getInstance().loginWithDevice(activity, new CommonLoginManager.LoginListener() {
                    @Override
                    public void onLoginSucceed(CommonAccount account) {
                        callback.succeed(account);
                    }

                    @Override
                    public void onLoginFail(BranelinSDKError error) {
                        callback.fail(error);
                    }

                    @Override
                    public void onLoginCancel() {
                        callback.fail(BranelinSDKError.newBuilder(2).description("cancel")
                                .domain("SDKErrorDomainSDKClient")
                                .build());
                    }
                });
            }
        });
    }

    /**
     * Returns false for every input and error.
     */
    @Override
    protected boolean onSdkinitError(final LoginInfo loginInfo, final BranelinSDKError e) {
        return false;
    }

    /**
     * Fixed task name, independent of input.
     */
    @Override
    public String getTaskName() {
        return "CmdLogin";
    }
}
