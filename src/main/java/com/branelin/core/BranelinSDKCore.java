/*
 * Acts as one instance that fronts SDK startup, role reporting, game exit, activity lifecycle
 * forwarding and two UI helpers. Initialization is two task runs. appInit starts CmdAppinit and
 * only logs the outcome, while SDKInit converts the configuration to a map for CmdSdkinit and
 * reports through the callback. Lifecycle hooks log and forward to the matching BraneLinSDK static
 * method. Resume, pause, configuration change and activity result also start a task with no finish
 * listener. The static addChatGroupUrl is read by openJoinChatGroup, and getPuid reads a static
 * field of CmdAppinit.
 */
package com.branelin.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.base.IPublic;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.branelin.BraneLinSDK;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.sdk.commond.Info.ActivityConfigurationChangeStartInfo;
import com.branelin.sdk.commond.Info.ActivityResultInfo;
import com.branelin.sdk.commond.Info.AppinitFinishMessage;
import com.branelin.sdk.commond.Info.AppinitInfo;
import com.branelin.sdk.commond.Info.ExitGameFinishMessage;
import com.branelin.sdk.commond.Info.RoleLoadFinishMessage;
import com.branelin.sdk.commond.Info.SdkinitFinishMessage;
import com.branelin.sdk.commond.Info.SdkinitInfo;
import com.branelin.sdk.commond.task.CmdActivityOnConfigurationChange;
import com.branelin.sdk.commond.task.CmdActivityOnPause;
import com.branelin.sdk.commond.task.CmdActivityOnResume;
import com.branelin.sdk.commond.task.CmdActivityResult;
import com.branelin.sdk.commond.task.CmdAppinit;
import com.branelin.sdk.commond.task.CmdExitGame;
import com.branelin.sdk.commond.task.CmdReportRoleInfo;
import com.branelin.sdk.commond.task.CmdSdkinit;
import com.branelin.sdk.config.GameConfigManager;
import com.branelin.sdk.rating.RatingActivity;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

public class BranelinSDKCore implements IPublic {

    /**
     * Static and shared by every caller; openJoinChatGroup returns false while this is null or
     * blank.
     */
    public static String addChatGroupUrl=null;

    private BranelinSDKCore(){

    }

    private static class InstanceHolder{
        static BranelinSDKCore instance=new BranelinSDKCore();
    }

    public static BranelinSDKCore getInstance(){
        return InstanceHolder.instance;
    }




    public void appInit(final Context context){
        // Both outcomes are only logged, so callers get no signal of whether or when app
        // initialization finished.
        BaseTask.runTask(CmdAppinit.class, new AppinitInfo(context,"CmdAppinit0"), new BaseTask.FinishListner<AppinitFinishMessage>() {
            @Override
            public void onFinish(TaskResult<AppinitFinishMessage> result) {
                if (result.isFailed()){
                    LogUtil.e("testLog appinit error:"+result.getError().getClientMessage());
                }else {
                    LogUtil.e("testLog appinit finish:"+result.getData().getMessage());
                }
            }
        });
    }

    public void SDKInit(Context context, BranelinSDKConfiguration configuration, final BranelinSDKCallback<BranelinSDKInitResult> callback) {
        // configuration is dereferenced before the task starts, so it must not be null. The
        // callback may be null, and then the outcome is only logged.
        BaseTask.runTask(CmdSdkinit.class, new SdkinitInfo(context, configuration.toMapContent()), new BaseTask.FinishListner<SdkinitFinishMessage>() {
            @Override
            public void onFinish(TaskResult<SdkinitFinishMessage> result) {
                if (result.isFailed()){
                    LogUtil.e("testLog sdkinit error:"+result.getError());
                    if (callback!=null){
                        callback.failure(result.getError());
                    }
                }else {
                    LogUtil.e("testLog sdkinit finish:"+result.getData().getMessage());
                    if (callback!=null){
                        callback.success(new BranelinSDKInitResult());
                    }
                }
            }
        });
    }


    /**
     * Stores the ID as the role ID through GameConfigManager; no task runs.
     */
    public void setGameUserID(Context context,String gameUserID){
        GameConfigManager.getInstance().setRoleId(context,gameUserID);
    }



    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // Only logs; nothing is forwarded for creation.
        LogUtil.d("onActivityCreate:"+activity);
    }

    /**
     * The lifecycle hooks forward to the matching BraneLinSDK method.
     */
    public void onActivityStart(Activity activity) {
        LogUtil.d("onActivityStart:"+activity);
        BraneLinSDK.onStart(activity);
    }

    public void onActivityResume(Activity activity) {
        LogUtil.d("onActivityResume:"+activity);
        BraneLinSDK.onResume(activity);
        // BraneLinSDK.onResume runs before the task starts, and the null listener means the task's
        // outcome is not reported back.
        BaseTask.runTask(CmdActivityOnResume.class, new BaseTaskStartInfo(activity), null);
    }

    public void onActivityPause(Activity activity) {
        LogUtil.d("onActivityPause:"+activity);
        BraneLinSDK.onPause(activity);
        // Same order as resume: the SDK is notified first, then CmdActivityOnPause starts with no
        // listener.
        BaseTask.runTask(CmdActivityOnPause.class, new BaseTaskStartInfo(activity), null);
    }

    public void onActivityStop(Activity activity) {
        LogUtil.d("onActivityStop:"+activity);
        BraneLinSDK.onStop(activity);
    }

    public void onActivityDestroy(Activity activity) {
        LogUtil.d("onActivityDestroy:"+activity);
        BraneLinSDK.onDestroy(activity);
        // Besides forwarding, this removes the AppsFlyer conversion listener on each activity
        // destroy.
        AppsFlyerLib.getInstance().unregisterConversionListener();
    }

    public void onActivityBackPressed(Activity activity) {
        // Only logs; back presses are not forwarded or consumed here.
        LogUtil.d("onActivityBackPressed:"+activity);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        LogUtil.d("onConfigurationChanged:"+activity);
        // The new configuration travels with the activity in the start info; the task outcome is
        // not reported.
        BaseTask.runTask(CmdActivityOnConfigurationChange.class, new ActivityConfigurationChangeStartInfo(activity,newConfig), null);
    }



    /**
     * Counts failed role reports over the life of this single instance and is only ever increased.
     * Failures from earlier calls therefore leave fewer retries for later ones.
     */
    private int loadTimes;
    public void onRoleLoaded(final BranelinSDKRoleInfo roleInfo) {
        BaseTask.runTask(CmdReportRoleInfo.class, roleInfo, new BaseTask.FinishListner<RoleLoadFinishMessage>() {
            @Override
            public void onFinish(TaskResult<RoleLoadFinishMessage> result) {
                if (result.isFailed()){
                    LogUtil.e("testLog onRoleLoaded error:"+result.getError());
                    // retry the report up to three times, 3 seconds apart
                    loadTimes++;
                    // Traced from zero, failures push loadTimes to 1, 2 and 3. Only 1 and 2
                    // schedule another try, so at most three attempts are made in total.
                    if (loadTimes<3){
                        // The main-looper Handler runs the retry on the main thread after 3000 ms,
                        // whatever thread the finish listener ran on.
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Re-enters onRoleLoaded with the same roleInfo, which
                                        // starts a fresh CmdReportRoleInfo task.
                                        onRoleLoaded(roleInfo);
                                    }
                                },3000);
                    }
                }else {
                    LogUtil.e("testLog onRoleLoaded finish:"+result.getData().getMessage());
                }
            }
        });
    }

    public void exitGame(Context context,final BranelinSDKCallback<String> callback){
        BaseTask.runTask(CmdExitGame.class, new BaseTaskStartInfo(context), new BaseTask.FinishListner<ExitGameFinishMessage>() {
            @Override
            public void onFinish(TaskResult<ExitGameFinishMessage> result) {
                if (result.isFailed()){
                    LogUtil.e("testLog exitGame error:"+result.getError());
                    if (callback!=null){
                        callback.failure(result.getError());
                    }
                }else {
                    LogUtil.e("testLog exitGame finish:"+result.getData().getMessage());
                    if (callback!=null){
                        // Success carries the literal string "success" rather than data from the
                        // task.
                        callback.success("success");
                    }
                }
            }
        });
    }


    public boolean openJoinChatGroup(Context context) {
        if (!StringUtil.isBlank(addChatGroupUrl)){
            // An ACTION_VIEW intent lets the system choose which installed app opens the stored
            // URL.
            Uri uri = Uri.parse(addChatGroupUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // If startActivity throws, for example when no app can handle the URI, the
                // exception is swallowed and false is returned.
                context.startActivity(intent);
                return true;
            }catch (Exception e){
            }
            return false;
        }else {
            return false;
        }
    }

    public boolean openRatingView(Context context) {
        // Passes through whatever RatingActivity.start reports.
        return RatingActivity.start(context);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        LogUtil.d("onActivityResult:"+activity+"--resultCode:"+resultCode+"---resultCode:"+resultCode);
        // Request code, result code and intent are packed into one ActivityResultInfo so
        // CmdActivityResult can route them; no listener is attached.
        ActivityResultInfo info=new ActivityResultInfo(activity);
        info.setRequestCode(requestCode);
        info.setResultCode(resultCode);
        info.setData(intent);
        BaseTask.runTask(CmdActivityResult.class, info, null);
    }


    public static String getPuid(){
        // Reads CmdAppinit.Puid as it stands; this class never sets it.
        return CmdAppinit.Puid;
    }
}
