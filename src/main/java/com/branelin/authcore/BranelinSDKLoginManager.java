/*
 * Exposes login, link and linked-account lookup as one lazily created instance. Most methods start
 * an asynchronous task by class through BaseTask.runTask, passing a start-info object. They then
 * map the task's TaskResult onto the caller's BranelinSDKCallback. A success becomes a result
 * wrapping the access token parsed from the returned CommonAccount, and a failure passes the
 * task's error through unchanged. fetchCurrentLinkedAccount and lastLoginType instead read stored
 * account state directly and answer on the calling thread without a task.
 */
package com.branelin.authcore;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.base.IPublic;
import com.base.util.StringUtil;
import com.branelin.authcore.info.FetchLinkedAccountRequest;
import com.branelin.authcore.info.FetchLinkedAccountResult;
import com.branelin.authcore.info.LinkRequest;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.authcore.info.LoginWithGooglePlayGameRequest;
import com.branelin.authcore.info.LoginWithOppoNetRequest;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.transform.BranelinTransMaker;
import com.branelin.sdk.commond.Info.LoginInfo;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.commond.task.CmdLinkGooglePlayGame;
import com.branelin.sdk.commond.task.CmdLogin;
import com.branelin.sdk.commond.task.CmdLoginDevice;
import com.branelin.sdk.commond.task.CmdLoginGoogle;
import com.branelin.sdk.commond.task.CmdLoginOppoNet;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

public class BranelinSDKLoginManager implements IPublic {

    private BranelinSDKLoginManager() {

    }

    /**
     * The instance is created the first time getInstance touches InstanceHolder, and JVM class
     * initialization runs that creation once.
     */
    private static class InstanceHolder {
        static BranelinSDKLoginManager instance = new BranelinSDKLoginManager();
    }

    public static BranelinSDKLoginManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A null request counts as not creating an account, so ifCreate is false. With a null callback
     * the task still runs and its outcome is dropped.
     */
    public void loginWithGooglePlayGame(Context context, LoginWithGooglePlayGameRequest request, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        boolean ifCreate=request==null?false:request.isCreateAccount();
        BaseTask.runTask(CmdLoginGoogle.class, new SingleLoginTypeStartInfo(context,ifCreate), new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> result) {
                if (callback!=null){
                    if (result.isSuccess()){
                        callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(result.getData())) );
                    }else {
                        callback.failure(result.getError());
                    }
                }
            }
        });
    }

    /**
     * Same flow as the Google Play Games login, but it starts CmdLoginOppoNet with the same
     * create-account flag handling.
     */
    public void loginWithOppoNet(Context context, LoginWithOppoNetRequest request, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        boolean ifCreate=request==null?false:request.isCreateAccount();
        BaseTask.runTask(CmdLoginOppoNet.class, new SingleLoginTypeStartInfo(context,ifCreate), new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> result) {
                if (callback!=null){
                    if (result.isSuccess()){
                        callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(result.getData())) );
                    }else {
                        callback.failure(result.getError());
                    }
                }
            }
        });
    }

    /**
     * Same flow again with CmdLoginDevice; only the task class differs between these three
     * single-type logins.
     */
    public void loginWithDevice(Context context, LoginWithDeviceRequest request, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        boolean ifCreate=request==null?false:request.isCreateAccount();
        BaseTask.runTask(CmdLoginDevice.class, new SingleLoginTypeStartInfo(context,ifCreate), new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> result) {
                if (callback!=null){
                    if (result.isSuccess()){
                        callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(result.getData())) );
                    }else {
                        callback.failure(result.getError());
                    }
                }
            }
        });
    }

    /**
     * Convenience overload that passes a null LinkRequest.
     */
    public void linkGooglePlayGame(Context context, final BranelinSDKCallback<LinkResult> callback) {
        linkGooglePlayGame(context,null,callback);
    }

    /**
     * The request argument is not read here. The start info is a plain BaseTaskStartInfo, so no
     * create-account flag is sent. On success the callback gets a new empty LinkResult, not the
     * linked account data.
     */
    public void linkGooglePlayGame(Context context, LinkRequest request, final BranelinSDKCallback<LinkResult> callback) {
        BaseTask.runTask(CmdLinkGooglePlayGame.class, new BaseTaskStartInfo(context), new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> result) {
                if (callback!=null){
                    if (result.isSuccess()){
                        callback.success(new LinkResult()) ;
                    }else {
                        callback.failure(result.getError());
                    }
                }
            }
        });
    }



    /**
     * Convenience overload that passes a null FetchLinkedAccountRequest.
     */
    public void fetchCurrentLinkedAccount(Context context, final BranelinSDKCallback<FetchLinkedAccountResult> callback) {
        fetchCurrentLinkedAccount(context,null,callback);
    }

    /**
     * Works synchronously on the stored current account instead of running a task. The
     * linked-account list comes from transforming that account into a new
     * BranelinSDKLinkedAccount.
     */
    public void fetchCurrentLinkedAccount(Context context,FetchLinkedAccountRequest request, final BranelinSDKCallback<FetchLinkedAccountResult> callback) {
        CommonAccount account = CommonAccountManager.getInstance(context).getCurrentAccount();
        if (account!=null){
            // A new BranelinSDKLinkedAccount is made on each call, so results from separate calls
            // never share a list.
            BranelinSDKLinkedAccount linkedAccount=new BranelinSDKLinkedAccount();
            BranelinTransMaker.transform(linkedAccount,account);
            callback.success(new FetchLinkedAccountResult(linkedAccount));
        }else {
            // When no current account is stored, the failure carries code 10021 and the client
            // message "notLogin".
            callback.failure(BranelinSDKError.newBuilder(10021).setClientMessage("notLogin").build());
        }
    }

    public void autoLoginAndLink(Activity activity, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // Passes BranelinSDKAccountType.Unknow as the type. The Google-priority variant below
        // passes Google instead.
        autoLoginAndLink(activity,BranelinSDKAccountType.Unknow,callback);
    }

    /**
     * Logs under the "LManager" tag, then delegates with BranelinSDKAccountType.Google as the
     * preferred type.
     */
    public void autoLoginAndLinkWithGooglePlayPriority(Activity activity, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        Log.i("LManager","autoLoginAndLinkWithGooglePlayPriority");
        autoLoginAndLink(activity,BranelinSDKAccountType.Google,callback);
    }

    /**
     * The type is turned into its name for LoginInfo, so a null accountType fails here before any
     * task starts. Unlike the single-type logins, no create-account flag is passed.
     */
    public void autoLoginAndLink(Activity activity,BranelinSDKAccountType accountType,  final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        BaseTask.runTask(CmdLogin.class, new LoginInfo(activity).setLoginType(accountType.getName()), new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> result) {
                // Branches on isFailed rather than isSuccess; each branch checks the callback for
                // null on its own, so a null callback drops the result either way.
                if (result.isFailed()) {
                    if (callback!=null){
                        callback.failure(result.getError());
                    }
                } else {
                    if (callback!=null){
                        callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(result.getData())));
                    }
                }
            }
        });
    }

    /**
     * Returns null when no last login type is stored or when its name is blank. Otherwise the name
     * is parsed into BranelinSDKAccountType.
     */
    public BranelinSDKAccountType lastLoginType(Context context){
        // A null stored type leads to a null name, which the blank check below turns into a null
        // return.
        BaseAdditionAccount.AccountType type=CommonLoginManager.getInstance().getLastLoginType(context);
        String loginType=type==null?null:type.getName();
        if (!StringUtil.isBlank(loginType)){
            return BranelinSDKAccountType.parse(loginType);
        }
        return null;
    }



}
