/*
 * Receives the alarm broadcasts scheduled by LocalNotificationManager and turns each into a
 * notification that opens the app's launch activity when tapped. onReceive reads the title,
 * message and channel id extras and chooses one of two paths. The pre-Oreo path sets sound,
 * vibration and lights on the notification itself, while the channel path needs the channel to be
 * registered already. Both paths take the large icon from the app's icon and the small icon from a
 * drawable looked up by name.
 */
package com.callabex.localnotification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String message = intent.getStringExtra("message");
        String title = intent.getStringExtra("title");
        String channelId = intent.getStringExtra("channelId");
        // Below API 26 the channel id extra is not used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            SetNotification(context, title, message);
        } else
        {
            SetNotificationChannel(context, channelId, title, message);
        }
    }

    public void SetNotification(Context context, String title, String message)
    {
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = pm.getLaunchIntentForPackage(context.getPackageName());

        // Notification id in 1..10000, so most deliveries show as separate notifications; for
        // example, Math.random() = 0.4321 gives 1 + 4321 = 4322. Drawing the same value twice
        // makes the later notification replace the earlier one.
        int random = 1 + (int) (Math.random() * 10 * 1000);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same launch
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity( context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(pendingIntent);
        ApplicationInfo info=null;
        try
        {
            info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            // Without the application info there is no icon to use, so nothing is posted.
            return;
        }
        int iconId =info.icon;
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId));
        builder.setContentTitle(title);
        builder.setContentText(message);
        // getIdentifier returns 0 if the app has no drawable named ic_stat_notify.
        builder.setSmallIcon(context.getResources().getIdentifier("ic_stat_notify", "drawable", context.getPackageName()));
        builder.setWhen(System.currentTimeMillis());
        // Only this path sets defaults; from API 26, sound, vibration and lights come from the
        // channel.
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(random, builder.build());
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void SetNotificationChannel(Context context, String channelId, String title, String message)
    {
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = pm.getLaunchIntentForPackage(context.getPackageName());

        int random = 1 + (int) (Math.random() * 10 * 1000);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(context, channelId);
        builder.setContentIntent(pendingIntent);
        ApplicationInfo info=null;
        try
        {
            info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return;
        }
        int iconId =info.icon;
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId));
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(context.getResources().getIdentifier("ic_stat_notify", "drawable", context.getPackageName()));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The result is null for an id not registered through registerNotificationChannel, and
        // then the notification is logged and dropped.
        NotificationChannel notificationChannel = nm.getNotificationChannel(channelId);
        if (notificationChannel == null)
        {
            Log.d("NotificationChannel", "Failed in getNotificationChannel : channelId[" + channelId + "]");
            return;
        }
        builder.setChannelId(channelId);
        nm.notify(random, builder.build());
    }


}
