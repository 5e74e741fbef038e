package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player class, which the game hands to the plug-ins at run time.
 * It holds the current activity and records each UnitySendMessage call, so that the example and
 * the tests can read what would have reached the Unity objects.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    private static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
        synchronized (messages) {
            messages.add(method + " " + message);
        }
    }

    /**
     * Returns the messages sent since the last call, each as "method message", and forgets them.
     */
    public static List<String> takeMessages() {
        synchronized (messages) {
            List<String> taken = new ArrayList<>(messages);
            messages.clear();
            return taken;
        }
    }
}
