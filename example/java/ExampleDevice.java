/*
 * Calls the device plug-ins as Unity does while Robolectric plays the device. It covers battery
 * state and change callbacks, a permission request answered once granted and once denied, local
 * notifications that are scheduled, fired and cancelled, a deep link, ProxyActivity lifecycle
 * callbacks and a memory reading. Each section drives a plug-in, then reads Robolectric shadows or
 * UnityPlayer.takeMessages to print the outcome. It relies on ExampleInit.run having set
 * UnityPlayer.currentActivity, and on the ProcessMemory shadow that Example installs.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;

import com.garnevo.eclair.deviceinfo.Battery;
import com.garnevo.eclair.proxyactivity.IAndroidCallbacks;
import com.garnevo.eclair.proxyactivity.ProxyActivity;
import com.garnevo.lib.permissioncontroller.PermissionControl;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.time.Duration;

import jp.co.oblato.localpushnotification.NotificationHelper;
import sydarel.mixi.com.customdeeplink.CustomDeepLinkActivity;

/**
 * Unity calls the device plug-ins, and the device answers.
 */
class ExampleDevice {
    /**
     * Unity object name given to the battery and permission plug-ins as their message target.
     */
    static final String OBJECT = "DeviceReceiver";

    static void run() throws Exception {
        Activity activity = UnityPlayer.currentActivity;
        Application app = activity.getApplication();

        // Battery
        app.sendStickyBroadcast(battery(45, BatteryManager.BATTERY_STATUS_CHARGING));
        Example.print("GetBatteryState: " + Battery.GetBatteryState() + ", GetBatteryLevel: " + Battery.GetBatteryLevel());
        Battery battery = new Battery();
        battery.RegisterCallback(OBJECT);
        // Runs the work that registering posted to the main looper before the messages are read.
        idle();
        Example.print("after RegisterCallback, Unity messages: " + UnityPlayer.takeMessages());
        // A new sticky broadcast replaces the previous one; this change is what the registered
        // callback has to report.
        app.sendStickyBroadcast(battery(44, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle();
        Example.print("after a change to 44 discharging, Unity messages: " + UnityPlayer.takeMessages());

        // Permissions
        Example.print("checkPermission(0): " + PermissionControl.checkPermission(0)
                + ", shouldShowRationale(0): " + PermissionControl.shouldShowRationale(0));
        // The same request flow runs twice: first answered granted, then denied.
        for (int answer : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            // Robolectric records started activities without launching them, so the intent is
            // taken from the shadow and built into a PermissionControl by hand.
            PermissionControl.requestPermission(OBJECT, 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            PermissionControl control = Robolectric.buildActivity(PermissionControl.class, started).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(control).getLastRequestedPermission();
            Example.print("started " + started.getComponent().getClassName() + ", it requests "
                    + request.requestedPermissions[0] + " with code " + request.requestCode);
            // Feeds the answer back as the system would; the print then shows the Unity messages
            // and whether the activity finishes.
            control.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
            Example.print("answered " + (answer == PackageManager.PERMISSION_GRANTED ? "granted" : "denied")
                    + ": Unity messages " + UnityPlayer.takeMessages() + ", finishing " + control.isFinishing());
        }

        // Local notifications
        NotificationHelper.registerNotificationChannel("Notices");
        // scheduleNotification takes seconds, one hour ahead here; the alarm is read back in
        // milliseconds, so at = 5000 s would show as 5000000 ms.
        long at = System.currentTimeMillis() / 1000 + 3600;
        NotificationHelper.scheduleNotification(7, "ticker", "Title", "Text", "content://sounds/1", at);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Example.print("scheduleNotification for " + at + " s: alarm at " + alarm.triggerAtTime + " ms");
        // Firing delivers the alarm's intent; idle() then lets it run so that notification 7 is
        // posted.
        alarms.fireAlarm(alarm);
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id given to scheduleNotification is also the id under which the notification is
        // posted and looked up.
        Notification posted = shadowOf(notifications).getNotification(7);
        Example.print("posted notification 7: channel " + posted.getChannelId() + " ("
                + notifications.getNotificationChannel(posted.getChannelId()).getName() + "), ticker "
                + posted.tickerText + ", title " + shadowOf(posted).getContentTitle() + ", text "
                + shadowOf(posted).getContentText() + ", sound " + posted.sound + ", tap opens "
                + shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // Same time, with a null sound; used only to compare the alarm count before and after
        // cancelNotification(8).
        NotificationHelper.scheduleNotification(8, "ticker", "Later", "Text", null, at);
        Example.print("scheduled alarms after scheduling 8: " + alarms.getScheduledAlarms().size());
        NotificationHelper.cancelNotification(8);
        Example.print("scheduled alarms after cancelNotification(8): " + alarms.getScheduledAlarms().size());

        // Deep link
        Uri link = Uri.parse(ExampleInit.SCHEME + "://open?id=42");
        // A VIEW intent carrying the game's scheme, as a browser would send it.
        CustomDeepLinkActivity deepLink = Robolectric.buildActivity(CustomDeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // Moves the main looper 10 ms ahead so short delayed work posted by the activity runs
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Read from the SharedPreferences file named from the package plus ".v2.playerprefs",
        // under the scheme as its key; null if nothing was stored.
        Example.print("player-pref " + ExampleInit.SCHEME + ": " + app.getSharedPreferences(
                app.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).getString(ExampleInit.SCHEME, null));
        Example.print("deep link forwards to " + shadowOf(deepLink).getNextStartedActivity().getComponent().getClassName()
                + ", finishing " + deepLink.isFinishing());

        // Activity callbacks
        final StringBuilder events = new StringBuilder();
        // Records, in order, the hooks that ProxyActivity forwards during the lifecycle driven
        // below.
        ProxyActivity.SetCallback(new IAndroidCallbacks() {
            public void onCreate(Activity a, Bundle savedInstanceState) { events.append(" onCreate"); }
            public void onDestroy(Activity a) { events.append(" onDestroy"); }
            public void onStart(Activity a) { events.append(" onStart"); }
            public void onStop(Activity a) { events.append(" onStop"); }
            public void onResume(Activity a) { events.append(" onResume"); }
            public void onPause(Activity a) { events.append(" onPause"); }
            public void onRequestPermissionsResult(Activity a, int requestCode, String[] permissions, int[] results) {
                events.append(" onRequestPermissionsResult");
            }
            public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
                events.append(" onActivityResult");
            }
        });
        Robolectric.buildActivity(ProxyActivity.class).setup().pause().stop().destroy();
        // Reset to null once the lifecycle has run, so the recorder is not left installed.
        ProxyActivity.SetCallback(null);
        Example.print("ProxyActivity events:" + events);

        // Memory use, called by name as Unity does
        Method getUsedMemorySize = Class.forName(MEMORY_UTIL).getDeclaredMethod("getUsedMemorySize");
        getUsedMemorySize.setAccessible(true);
        Example.print("getUsedMemorySize: " + getUsedMemorySize.invoke(null) + " kB");
    }

    static final String MEMORY_UTIL = "memoryutil.eclair.garnevo.com.MemoryUtil";

    /**
     * The device's part for MemoryUtil: Robolectric's ActivityManager has no process memory
     * figures, so this gives the process 30000 kB Dalvik, 20000 kB native and 10000 kB other PSS.
     * Example runs with it through {@code @Config(shadows = ExampleDevice.ProcessMemory.class)}.
     */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * Returns one entry whatever pids are asked for; the three figures add up to 60000 kB.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 30000;
            info.nativePss = 20000;
            info.otherPss = 10000;
            return new Debug.MemoryInfo[]{info};
        }
    }

    /**
     * Scale is fixed at 100, so level reads as a percentage: battery(45, …) is 45 of 100.
     */
    static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    /**
     * Runs the tasks already queued on the main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
