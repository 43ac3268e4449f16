/*
 * Robolectric tests for BranelinSDKPushManager, all sharing the instance that getInstance returns.
 * One test checks that init gets an XGPushManager token and binds the Puid as the account only
 * while the enable_start_push setting is on. Another checks that addLocalNotification clamps the
 * hour and minute, schedules an AlarmManager alarm at the clamped time, and that the alarm's
 * intent, handed to XGLocalMessageReceiver, posts the notification. A third checks that bad input
 * is refused and nothing is scheduled.
 */
package com.branelin.sdk.push;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.base.id.Puid;
import com.branelin.sdk.TestHelper;
import com.tencent.android.tpush.XGLocalMessageReceiver;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BranelinSDKPushManager push = BranelinSDKPushManager.getInstance();

    @Test
    public void initRegistersAndBindsPuidOnlyWhenEnabled() throws Exception {
        // With the default settings, init must leave both the token and the account unset.
        push.init(app);
        assertNull(XGPushManager.getToken(app));
        assertNull(XGPushManager.getAccount(app));

        // The finally block puts the settings back even if init throws, so other tests see the
        // defaults.
        try {
            TestHelper.setSdkSetting("enable_start_push", true);
            push.init(app);
        } finally {
            TestHelper.restoreSdkSettings();
        }
        assertTrue(XGPushManager.getToken(app) != null);
        // The account that init binds must be the app's Puid.
        assertEquals(Puid.getPuid(app), XGPushManager.getAccount(app));
    }

    @Test
    public void localNotificationIsClampedScheduledAndPosted() {
        // The hour 25 and minute -5 are out of range, to exercise clamping.
        BranelinSDKLocalMsg msg = new BranelinSDKLocalMsg("Gift", "Come back for a gift", "20270101", "25", "-5");
        assertTrue(push.addLocalNotification(app, msg));
        // The message itself is changed: hour 25 becomes "23" and minute -5 becomes "00", both two
        // digits.
        assertEquals("23", msg.getHour());
        assertEquals("00", msg.getMin());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // clear() zeroes the seconds and milliseconds, so the expected time is exactly 23:00 local
        // time on the message's day.
        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(2027, Calendar.JANUARY, 1, 23, 0);
        assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());

        // The saved intent is passed straight to the receiver, which stands in for the alarm
        // firing.
        new XGLocalMessageReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Gift", shadowOf(posted).getContentTitle());
    }

    @Test
    public void blankTitleOrNonNumberHourIsRefused() {
        // A title that is only whitespace counts as blank.
        assertFalse(push.addLocalNotification(app, new BranelinSDKLocalMsg(" ", "c", "20270101", "7", "5")));
        assertFalse(push.addLocalNotification(app, new BranelinSDKLocalMsg("t", "c", "20270101", "7a", "5")));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Neither refused message may leave an alarm behind.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
