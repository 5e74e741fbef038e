/*
 * Exposes battery level and charging state to Unity, both as on-demand static queries and as
 * change notifications. The static getters read the sticky battery broadcast by registering a null
 * receiver, which returns the last broadcast Intent without subscribing. RegisterCallback
 * subscribes a receiver and resets the remembered values. Each later broadcast sends Unity
 * messages only for the level or state that differs from the previous one. States are coded as 1
 * charging, 0 discharging or not charging, 2 full and -1 anything else.
 */
package com.garnevo.eclair.deviceinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

public class Battery {
    /**
     * An empty name suppresses all Unity messages from the receiver.
     */
    String callbackObjectName = "";

    int prevState = -1;
    float prevBatteryLevel = 0.0F;

    public Battery() {
    }

    public static int GetBatteryState() {
        // Reading the current status needs no live receiver, because the returned Intent is the
        // sticky broadcast.
        Intent intent = UnityPlayer.currentActivity.getApplicationContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        int status = intent.getIntExtra("status", -1);
        int state = -1;
        switch(status)
        {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                state = 1;
                break;

            case BatteryManager.BATTERY_STATUS_DISCHARGING:
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                state = 0;
                break;

            case BatteryManager.BATTERY_STATUS_FULL:
                state = 2;
                break;
        }

        return state;
    }

    public static float GetBatteryLevel() {
        Intent batteryIntent = UnityPlayer.currentActivity.getApplicationContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        int level = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", -1);
        // Float division, so a level of 50 on a scale of 100 gives 0.5. If both extras are
        // missing, the defaults give -1/-1 = 1.0.
        return (float)level / (float)scale;
    }

    public void RegisterCallback(String objectName) {
        callbackObjectName = objectName;
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        // Resetting the previous values means the first broadcast after registering reports any
        // non-zero level and any known state.
        prevState = -1;
        prevBatteryLevel = 0.0F;

        IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        context.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    public void UnregisterCallback() {
        // The receiver stays registered; clearing the name only stops messages from being sent.
        callbackObjectName = "";
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("android.intent.action.BATTERY_CHANGED"))
            {
                OnBatteryCallback(intent);
            }
        }
    };

    private void OnBatteryCallback(Intent intent) {
        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 0);
        // Missing extras default to 0 here, unlike the static getter's -1.
        float batteryLevel = (float)level / (float)scale;

        int status = intent.getIntExtra("status", -1);
        int state = -1;
        switch(status)
        {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                state = 1;
                break;

            case BatteryManager.BATTERY_STATUS_DISCHARGING:
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                state = 0;
                break;

            case BatteryManager.BATTERY_STATUS_FULL:
                state = 2;
                break;

            default:
                state = -1;
                break;
        }

        if(!callbackObjectName.isEmpty())
        {
            // Exact float comparison, so any change in level or scale triggers a message.
            if(prevBatteryLevel != batteryLevel)
            {
                UnityPlayer.UnitySendMessage(callbackObjectName, "OnBatteryLevelChange", String.valueOf(batteryLevel));
                prevBatteryLevel = batteryLevel;
            }

            if(prevState != state)
            {
                UnityPlayer.UnitySendMessage(callbackObjectName, "OnBatteryStateChange", String.valueOf(state));
                prevState = state;
            }
        }
    }
}
