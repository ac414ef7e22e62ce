/*
 * Robolectric test that schedules two local notifications, cancels one by id and checks what
 * remains. The remaining alarm must fall one hour after scheduling and use an immutable
 * PendingIntent. Firing it must post exactly one notification with the given title, text and
 * channel, whose immutable tap intent opens the game's main activity.
 */
package com.callabex.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {

    @Test
    public void alarmPostsTheNotificationAndCancelRemovesItsAlarm() {
        Context context = RuntimeEnvironment.getApplication();
        // The channel is registered first because on API 26 and later a notification must name an
        // existing channel.
        LocalNotificationManager.registerNotificationChannel(context, "events", "Events", "Game events");
        long before = System.currentTimeMillis();
        // Delay is in seconds: 3600 means the alarm is due about 3,600,000 ms after the call.
        LocalNotificationManager.setLocalNotification(context, "events", "Stamina full", "Come back and play", 7, 3600);
        long after = System.currentTimeMillis();
        LocalNotificationManager.setLocalNotification(context, "events", "Event starts", "The event is open", 8, 60);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Cancelling id 8 must leave only the alarm for id 7.
        LocalNotificationManager.cancelNotifications(context, 8);
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        // Subtracting the delay gives the time the alarm was set, which must lie between the two
        // clock readings taken around the call.
        long setAt = left.get(0).triggerAtTime - 3600 * 1000L;
        assertTrue(before <= setAt && setAt <= after);
        // Android 12 and later refuse a PendingIntent that says neither mutable nor immutable
        assertTrue(left.get(0).operation.isImmutable());

        alarms.fireAlarm(left.get(0));
        // Idling the main looper lets the broadcast from the alarm be delivered before
        // notifications are counted.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Stamina full", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back and play", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("events", notification.getChannelId());
        assertEquals("com.calvotor.testidola.MainActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(notification.contentIntent.isImmutable());
    }
}
