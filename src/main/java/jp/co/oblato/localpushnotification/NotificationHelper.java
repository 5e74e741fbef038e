/*
 * Schedules and cancels local notifications from a Unity-hosted app. It sets AlarmManager alarms
 * whose broadcast goes to NotificationReceiver, carrying the notification text and sound path as
 * intent extras. It also creates the notification channel for Android O and later. Each alarm is
 * keyed by primaryKey as the PendingIntent request code, so scheduling and cancelling with one key
 * address the same alarm. Every method reads the context from UnityPlayer.currentActivity, which
 * must be set when they run.
 */
package jp.co.oblato.localpushnotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class NotificationHelper {

    /** Notification channel id. */
    public static final String NOTIFICATION_CHANNEL_ID = "channel_1";

    public static void scheduleNotification(int primaryKey, String ticker, String contentTitle, String contentText, String soundPath, long unixTimeSeconds) {
        Context context = UnityPlayer.currentActivity.getApplicationContext();

        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        notificationIntent.putExtra("PRIMARY_KEY", primaryKey);
        notificationIntent.putExtra("TICKER", ticker);
        notificationIntent.putExtra("CONTENT_TITLE", contentTitle);
        notificationIntent.putExtra("CONTENT_TEXT", contentText);
        notificationIntent.putExtra("SOUND_PATH", soundPath);

        // FLAG_CANCEL_CURRENT drops any pending intent already held under this key, so scheduling
        // again with the same primaryKey replaces the earlier extras rather than keeping them.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, primaryKey,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager takes milliseconds, so seconds are scaled: 1700000000 becomes
        // 1700000000000, and RTC_WAKEUP wakes the device at that wall-clock time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, unixTimeSeconds * 1000, pendingIntent);
    }

    public static void cancelNotification(int primaryKey) {
        Context context = UnityPlayer.currentActivity.getApplicationContext();

        // Pending intents are matched ignoring extras, so the same receiver component and request
        // code primaryKey are enough to reach the alarm set by scheduleNotification.
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        notificationIntent.putExtra("PRIMARY_KEY", primaryKey);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, primaryKey,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    public static void registerNotificationChannel(String name) {
        // Notification channels exist only from API 26, so older versions return without doing
        // anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Context context = UnityPlayer.currentActivity.getApplicationContext();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
        notificationChannel.setLightColor(Color.WHITE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // The pattern alternates off and on durations in milliseconds: wait 0, vibrate 1, pause 1.
        notificationChannel.setVibrationPattern(new long[]{0, 1, 1});
        notificationChannel.enableVibration(true);

        notificationManager.createNotificationChannel(notificationChannel);
    }
}
