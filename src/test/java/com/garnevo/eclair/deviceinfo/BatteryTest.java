/*
 * Drives Battery with sticky ACTION_BATTERY_CHANGED broadcasts sent in the test application. The
 * static getters read the latest sticky broadcast. RegisterCallback sends the current level and
 * state to the named Unity object, and after that only values that changed are sent, until
 * UnregisterCallback stops them.
 */
package com.garnevo.eclair.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Drains messages left over from earlier tests, so each assertion sees only its own.
        UnityPlayer.takeMessages();
        // Level 45 of scale 100 is reported as 0.45, and the charging status as state 1.
        send(45, BatteryManager.BATTERY_STATUS_CHARGING);
    }

    @Test
    public void readsTheStickyBroadcastAndSendsItOnRegister() {
        assertEquals(1, Battery.GetBatteryState());
        assertEquals(0.45f, Battery.GetBatteryLevel(), 0f);
        new Battery().RegisterCallback("Battery");
        // Idles the main looper so that work posted by registration has run before the messages
        // are taken.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("OnBatteryLevelChange 0.45", "OnBatteryStateChange 1"), UnityPlayer.takeMessages());
    }

    @Test
    public void sendsOnlyChangedValuesAndNothingAfterUnregister() {
        Battery battery = new Battery();
        battery.RegisterCallback("Battery");
        send(45, BatteryManager.BATTERY_STATUS_CHARGING);
        // Discards what registration and this broadcast sent, leaving 45 and charging as the last
        // reported pair.
        UnityPlayer.takeMessages();
        send(45, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(Collections.emptyList(), UnityPlayer.takeMessages());
        // Only the level changed, so only OnBatteryLevelChange is expected; the FULL status that
        // follows is reported as state 2.
        send(44, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(Collections.singletonList("OnBatteryLevelChange 0.44"), UnityPlayer.takeMessages());
        send(44, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(Collections.singletonList("OnBatteryStateChange 2"), UnityPlayer.takeMessages());
        battery.UnregisterCallback();
        // Both values differ from the last pair, so any message here would show the receiver still
        // listening.
        send(43, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(Collections.emptyList(), UnityPlayer.takeMessages());
    }

    private static void send(int level, int status) {
        UnityPlayer.currentActivity.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        // Sticky broadcasts reach receivers through the main looper, so it is idled before the
        // caller checks messages.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
