/*
 * Schedules one-shot local notifications through AlarmManager and registers the channel they are
 * posted to on Android 8.0 and later. Each alarm sends a broadcast to NotificationReceiver with
 * the title, message and channel id as extras, and the receiver builds and shows the notification.
 * The notificationId given to the scheduling methods is the PendingIntent request code. That id
 * links a schedule to its cancellation, and a later schedule with the same id replaces the earlier
 * one. registerNotificationChannel must run before an alarm fires, or the receiver drops the
 * notification on API 26 and later.
 */
package com.callabex.localnotification;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import java.util.Calendar;

public class LocalNotificationManager {

    /**
     * Does nothing below API 26, where channels do not exist; the channel calls live in a separate
     * method so they are only reached on devices that have them.
     */
    public static void registerNotificationChannel(Context context, String channelId, String channelName, String description) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerNotificationChannel26(context, channelId, channelName, description);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
	private static void registerNotificationChannel26(Context context, String channelId, String channelName, String description) {
		NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

		NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
		// A channel that already exists is left as it is, so changing the settings below has no
		// effect where this id was registered before.
		if (channel == null){
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(description);
            channel.enableVibration(true);
            channel.canShowBadge();
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void setLocalNotification(Context context, String channelId, String notificationTitle, String notificationMessage,
                                            int notificationId, int second) {
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        notificationIntent.putExtra("message", notificationMessage);
        notificationIntent.putExtra("title", notificationTitle);
        notificationIntent.putExtra("channelId", channelId);
        // With FLAG_UPDATE_CURRENT, a second call with the same notificationId reuses this
        // PendingIntent and overwrites its extras. AlarmManager then replaces the earlier alarm
        // instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Calendar calender = Calendar.getInstance();
        calender.setTimeInMillis(System.currentTimeMillis());
        // The trigger time is wall-clock now plus second; for example, second = 90 at 12:00:00
        // fires at 12:01:30. RTC_WAKEUP wakes the device, and set() lets the system deliver the
        // alarm somewhat late.
        calender.add(Calendar.SECOND, second);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calender.getTimeInMillis(), pendingIntent);
    }

    public static void cancelNotifications(Context context, int notificationId) {
        // No extras are needed because PendingIntent matching ignores extras, so the same
        // component and request code find the PendingIntent made when scheduling and cancel its
        // alarm.
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }


    public static void pushNotificationDebugMessage(Context context, String channelId, String notificationTitle, String notificationMessage,
                                                    int id) {
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        notificationIntent.putExtra("message", notificationMessage);
        notificationIntent.putExtra("title", notificationTitle);
        notificationIntent.putExtra("channelId", channelId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Calendar calender = Calendar.getInstance();
        calender.setTimeInMillis(System.currentTimeMillis());
        // Works like setLocalNotification with a fixed one-second delay, keyed by id.
        calender.add(Calendar.SECOND, 1);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calender.getTimeInMillis(), pendingIntent);
    }
}
