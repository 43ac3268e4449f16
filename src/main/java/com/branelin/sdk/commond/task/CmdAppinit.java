/*
 * One-time SDK startup task. If an earlier run completed, it succeeds at once; otherwise it checks
 * the Context, starts a distributor-specific SDK for "OPPO" or "VIVO", sets up request headers,
 * reads a device fingerprint and logs a launch event. The static hadInit flag is set only at the
 * very end, so a run that stops on a missing Context leaves it false and can be run again. The
 * event name depends on whether the current process name equals the package name, which separates
 * the main process from any other.
 */
package com.branelin.sdk.commond.task;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.base.device.FingerInfo;
import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.nearme.game.sdk.GameCenterSDK;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.AppinitFinishMessage;
import com.branelin.sdk.commond.Info.AppinitInfo;
import com.branelin.sdk.config.DeviceConfigManager;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.login.vivoNet.VivoNetAccount;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmdAppinit extends SingleTask<AppinitInfo, AppinitFinishMessage> {

    /**
     * Shared by all instances and exposed through isHadInit; it turns true only when onStart
     * reaches its last step.
     */
    static boolean hadInit = false;

    /**
     * Device fingerprint UID; it stays null if the lookup throws on the first run.
     */
    public static String Puid;

    static boolean useOppoSdk = false;

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void onStart(AppinitInfo info, BaseTask<AppinitInfo, AppinitFinishMessage>.CallbackHelper callback) {
        Log.i("LManager","CmdAppinit-onStart-1");

        // Repeated runs report success with "alreadyInit" instead of repeating the side effects
        // below.
        if(hadInit) {
            callback.succeed(new AppinitFinishMessage("alreadyInit"));
            return;
        }

        Log.i("LManager","CmdAppinit-onStart-2");

        Context context = info.getContext();
        if (context == null) {
            callback.fail(BranelinSDKError.newBuilder(10009)
                    .setMessage("Context empty")
                    .setDomain("SDKErrorDomainSDKClient")
                    .build());
            return ;
        }
        //判断默认渠道是否特殊渠道，初始化其它sdk
        String distributor = SDKConfigManager.getString(SDKConfigManager.ConfigName.KEY_DISTRIBUTOR, info.getContext());
        Log.e("LManager","distributor:"+distributor);
        // A null distributor, or any value other than "OPPO" and "VIVO", skips third-party SDK
        // setup.
        if(distributor!=null){
            if(distributor.equals("OPPO"))
            {
                GameCenterSDK.init(SDKConfigManager.getString(SDKConfigManager.ConfigName.KEY_OPPO_APPAPPSECRET, info.getContext()), context);
            }
            else if(distributor.equals("VIVO"))
            {
                // The same VIVO app ID goes to VivoNetAccount and to VivoUnionSDK.initSdk.
                String appID=SDKConfigManager.getString(SDKConfigManager.ConfigName.KEY_VIVO_APPID, info.getContext());
                VivoNetAccount.setAppId(appID);
                VivoUnionSDK.initSdk(info.getContext(),appID, false);
            }
        }

        //初始化系统参数
        String game_id = SDKConfigManager.getString(SDKConfigManager.ConfigName.KEY_GAMEID, context);

        BranelinSDKEvents.setContextHolder(context);
        HeaderManager.getInstance().init(context, game_id);
        // The sdk_version header is always the string "1".
        HeaderManager.getInstance().putHeader("sdk_version", Integer.toString(1));

        //获取指纹
        try {
            // A failure here is ignored and leaves Puid unchanged.
            Puid = FingerInfo.getFinger(context).getUid(context);
        } catch (Exception ex) {
        }
        //上报appinit日志
        Map map = new HashMap<>();
        String eventName="";
        // Keeps "unknow" if the lookup cannot find this process; map entries added before a later
        // exception are still sent.
        String processName="unknow";
        try {
            processName=getProcessName(info.getContext(), "unknow");
            Log.i("LManager","ProcessName:"+processName);
            map.put("process_name", processName);
            map.put("device_info", DeviceConfigManager.getInstance().getDeviceInfo(context));
            map.put("pub_info", SDKConfigManager.getPublisherInfo(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: a process named exactly like the package logs game_launch_client, while a
        // process named like the package plus ":push" logs process_launch_client.
        if(processName.equals(info.getContext().getPackageName())){
            eventName="game_launch_client";
        }else{
            eventName="process_launch_client";
        }
        Log.i("LManager","eventName:"+eventName);
        BranelinSDKEvents.logSDKInfo(eventName, map, new BranelinSDKModuleInfo("sdk", "appinit"));

        LogUtil.e("testLog CmdAppinit start:"+ ((info == null) ? "null" : info.getDescription()));

        // Set last, so earlier failures never mark the SDK as initialised.
        hadInit=true;

        callback.succeed(new AppinitFinishMessage("testFinish"));

    }

    public static boolean isHadInit() {
        return hadInit;
    }

    /**
     * Finds this process's name by matching its own pid against the running app processes; returns
     * the default when the list is null, no entry matches, or any exception occurs.
     */
    public static String getProcessName(Context context, String defaultProcessName) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if(processes == null){
                return defaultProcessName;
            }
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return defaultProcessName;
    }
}
