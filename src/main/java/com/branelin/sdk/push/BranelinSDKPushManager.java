/*
 * Wraps the Tencent XG push library as one shared instance. init registers the device for push and
 * binds it to the account from Puid, with FCM and debug mode on, but only when the config flag
 * KEY_ENABLE_START_PUSH is set. addLocalNotification checks a BranelinSDKLocalMsg, clamps its time
 * and schedules it as an XG local notification.
 */
package com.branelin.sdk.push;

import android.content.Context;
import android.util.Log;

import com.base.IPublic;
import com.base.id.Puid;
import com.base.util.StringUtil;
import com.branelin.sdk.config.SDKConfigManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class BranelinSDKPushManager implements IPublic {

    private BranelinSDKPushManager(){}

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        static BranelinSDKPushManager instance = new BranelinSDKPushManager();
    }

    public static BranelinSDKPushManager getInstance() {
        return SingletonHolder.instance;
    }

    public void init(final Context applicationContext) {

        // A missing key counts as false, so push stays off unless the config turns it on.
        if (!SDKConfigManager.getBoolean(SDKConfigManager.ConfigName.KEY_ENABLE_START_PUSH, false, applicationContext)) {
            return;
        }

        Log.i("LManager", "XGPush---start init push.");
        XGPushConfig.enableFcmPush(applicationContext, true);
        XGPushConfig.enableDebug(applicationContext, true);

        // Registration is asynchronous and both callbacks only log, so init's caller never learns
        // the outcome. The account binding below is issued straight away, without waiting for this
        // result.
        XGPushManager.registerPush(applicationContext, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("LManager", "XGPush---推送注册成功：" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("LManager", "XGPush---推送注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });

        //账号绑定
        XGPushManager.bindAccount(applicationContext, Puid.getPuid(applicationContext));
    }

    /**
     * Returns false when the title, date, hour or minute is blank, or when the hour or minute is
     * not an integer; content may be blank. Valid input is changed in place: hour "25" becomes
     * "23" and minute "-5" becomes "00".
     */
    public boolean addLocalNotification(Context context, BranelinSDKLocalMsg msg) {

        if (StringUtil.isBlank(msg.getTitle()) || StringUtil.isBlank(msg.getDate()) || StringUtil.isBlank(msg.getHour()) || StringUtil.isBlank(msg.getMin())) {
            return false;
        }

        try {
            // A value like "7a" throws NumberFormatException, and the method returns false. An
            // in-range value such as "7" is kept as given, without padding.
            int number = Integer.valueOf(msg.getHour());
            if (number < 0) {
                msg.setHour("00");
            } else if (number > 23) {
                msg.setHour("23");
            }
            number = Integer.valueOf(msg.getMin());
            if (number < 0) {
                msg.setMin("00");
            } else if (number > 59) {
                msg.setMin("59");
            }
        } catch (NumberFormatException e) {
            return false;
        }


        XGLocalMessage localMessage = new XGLocalMessage();

        localMessage.setType(1);
        localMessage.setTitle(msg.getTitle());
        localMessage.setContent(msg.getContent());
        localMessage.setDate(msg.getDate());
        localMessage.setHour(msg.getHour());
        localMessage.setMin(msg.getMin());


        XGPushManager.addLocalNotification(context, localMessage);


        // True only means the checks passed and the request was handed to XGPushManager.
        return true;
    }
}
