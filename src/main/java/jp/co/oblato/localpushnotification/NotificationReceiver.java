/*
 * Builds and posts a local notification from the extras of an alarm broadcast. The title, text,
 * ticker and optional sound come from the intent. The integer PRIMARY_KEY serves both as the
 * PendingIntent request code and as the notification id, so a later alarm with the same key
 * replaces the earlier notification and its tap target.
 */
package jp.co.oblato.localpushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.garnevo.fightleagueGL.resources.R;

/**
 * Posts the notification that NotificationHelper scheduled, when its alarm goes off. The
 * notification id is the alarm's PRIMARY_KEY, and tapping it opens the app's launch activity.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the alarm has no PRIMARY_KEY extra, the key falls back to 0, so every such alarm
        // shares one notification id.
        int primaryKey = intent.getIntExtra("PRIMARY_KEY", 0);
        String soundPath = intent.getStringExtra("SOUND_PATH");

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT makes a PendingIntent with the same request code keep its identity
        // but take the new intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, primaryKey, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // From API 26 the builder takes a channel id; older releases use the constructor without
        // one.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, NotificationHelper.NOTIFICATION_CHANNEL_ID)
                : new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.app_icon)
                .setTicker(intent.getStringExtra("TICKER"))
                .setContentTitle(intent.getStringExtra("CONTENT_TITLE"))
                .setContentText(intent.getStringExtra("CONTENT_TEXT"))
                .setContentIntent(contentIntent);
        // A null or empty SOUND_PATH leaves the sound unset on the builder.
        if (!TextUtils.isEmpty(soundPath)) {
            builder.setSound(Uri.parse(soundPath));
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(primaryKey, builder.build());
    }
}
