/*
 * Drives NotificationHelper end to end under Robolectric in one test. It registers a channel and
 * schedules notification 5, then fires its AlarmManager alarm. It then checks the posted
 * notification's fields, and finally schedules and cancels notification 6. The helper's static
 * calls take no Context, so UnityPlayer.currentActivity is set before any of them.
 */
package jp.co.oblato.localpushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.garnevo.eclair.proxyactivity.ProxyActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void alarmAtTheTimePostsTheNotificationAndCancelRemovesIt() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationHelper.registerNotificationChannel("Notices");
        // The time is given in seconds: 2000000000 here becomes a trigger time of 2000000000000
        // ms.
        NotificationHelper.scheduleNotification(5, "ticker", "Title", "Text", "content://sound", 2000000000L);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(2000000000000L, alarm.triggerAtTime);
        alarms.fireAlarm(alarm);
        // The fired alarm's work is queued on the main looper; idling runs it, so notification 5
        // has been posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Notification posted = shadowOf(notifications).getNotification(5);
        assertEquals(NotificationHelper.NOTIFICATION_CHANNEL_ID, posted.getChannelId());
        assertEquals("Notices", notifications.getNotificationChannel(posted.getChannelId()).getName());
        assertEquals("ticker", posted.tickerText);
        assertEquals("Title", shadowOf(posted).getContentTitle());
        assertEquals("Text", shadowOf(posted).getContentText());
        assertEquals(Uri.parse("content://sound"), posted.sound);
        // Tapping the notification should open ProxyActivity.
        assertEquals(ProxyActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // Notification 6 has no sound and is cancelled before its alarm fires; the empty alarm
        // list shows that cancelling also removes the scheduled alarm.
        NotificationHelper.scheduleNotification(6, "ticker", "Title", "Text", null, 2000000000L);
        NotificationHelper.cancelNotification(6);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
