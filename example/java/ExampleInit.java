/*
 * Sets a Robolectric activity as UnityPlayer.currentActivity, then initialises the SDK through
 * XFlagControl as Unity would. It tries environment 7 first, catching and printing the
 * IllegalArgumentException, and then environment 1, printing checkInitializeFromUnity around each
 * attempt. It then prints the endpoints, the sign-in state and the Unity messages. The later parts
 * reuse these constants.
 */
import android.app.Activity;

import com.garnevo.skewer.net.Environment;
import com.garnevo.skewer.unity.platformwrapper.XFlagControl;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

/**
 * Unity initialises the SDK.
 */
class ExampleInit {
    static final String RECEIVER = "XFlagReceiver";
    static final String CLIENT_ID = "example-client";
    static final String SCHEME = "com.garnevo.fightleaguegl.unity";
    /** The client's secret bytes as the game passes them to initializeFromUnity. */
    static final byte[] CLIENT_SECRET = "example-client-secret-bytes-0123456789".getBytes();

    static void run() throws Exception {
        // Must come first, since every later part reads UnityPlayer.currentActivity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Example.print("checkInitializeFromUnity before init: " + XFlagControl.checkInitializeFromUnity());
        try {
            XFlagControl.initializeFromUnity(RECEIVER, CLIENT_ID, SCHEME, CLIENT_SECRET, 7, 30, 30);
        } catch (IllegalArgumentException e) {
            Example.print("initializeFromUnity(env 7) threw " + e.getMessage());
        }
        Example.print("checkInitializeFromUnity after env 7: " + XFlagControl.checkInitializeFromUnity());
        XFlagControl.initializeFromUnity(RECEIVER, CLIENT_ID, SCHEME, CLIENT_SECRET, 1, 30, 30);
        Example.print("checkInitializeFromUnity after env 1: " + XFlagControl.checkInitializeFromUnity());
        Example.print("API endpoint: " + Environment.getApiEndpoint());
        Example.print("auth endpoint: " + Environment.getAuthEndpoint());
        Example.print("signed in: " + XFlagControl.checkSignInFromUnity());
        Example.print("Unity messages: " + UnityPlayer.takeMessages());
    }
}
