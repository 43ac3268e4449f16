package com.tencent.android.tpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the XG push service, doing on the device what can be done there: registering gives
 * the device's token (made once and kept), binding keeps the account, and a local notification is
 * scheduled with AlarmManager for its date, hour and minute; XGLocalMessageReceiver posts it.
 */
public class XGPushManager {

    static final String PREFS = "xg_push_stand_in";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Calls back at once on the caller's thread, with a token made on the device rather than one
     * from the push server.
     */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        String token = getToken(context);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("token", token).apply();
        }
        callback.onSuccess(token, 0);
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }

    public static void bindAccount(Context context, String account) {
        prefs(context).edit().putString("account", account).apply();
    }

    public static String getAccount(Context context) {
        return prefs(context).getString("account", null);
    }

    /**
     * A message whose date is not yyyyMMdd is not scheduled.
     */
    public static void addLocalNotification(Context context, XGLocalMessage message) {
        Calendar when = Calendar.getInstance();
        try {
            when.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(message.date));
        } catch (Exception e) {
            return;
        }
        when.set(Calendar.HOUR_OF_DAY, Integer.parseInt(message.hour));
        when.set(Calendar.MINUTE, Integer.parseInt(message.min));
        int requestCode = (int) (System.nanoTime() & 0x7fffffff);
        Intent intent = new Intent(context, XGLocalMessageReceiver.class)
                .putExtra(XGLocalMessageReceiver.EXTRA_TITLE, message.title)
                .putExtra(XGLocalMessageReceiver.EXTRA_CONTENT, message.content);
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pending);
    }
}
