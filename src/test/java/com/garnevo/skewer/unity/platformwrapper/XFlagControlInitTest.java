package com.garnevo.skewer.unity.platformwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garnevo.skewer.net.Environment;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XFlagControlInitTest {

    @Test
    public void initFromUnityChoosesStagingForOne() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        XFlagControl.initializeFromUnity("Receiver", "client", "scheme", new byte[32], 1, 30, 30);
        assertTrue(XFlagControl.checkInitializeFromUnity());
        assertEquals(Environment.Endpoint.STAGING.getApiEndpoint(), Environment.getApiEndpoint());
    }
}
