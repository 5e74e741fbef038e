/*
 * Checks XFlagControl.initializeFromUnity: the environment number picks the endpoints, a later
 * init is ignored, a bad number throws and leaves nothing set, and a stored account is loaded.
 * setUp clears both singletons and makes a new activity current, so each test starts
 * uninitialised. The last test checks that resources resolve through the different R classes.
 */
package com.garnevo.skewer.unity.platformwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.account.internal.AccountPreferences;
import com.garnevo.skewer.net.Environment;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class XFlagControlInitTest {
    private static final byte[] SECRET = new byte[32];

    @Before
    public void setUp() {
        // The sandbox keeps statics between tests: start each one without the singletons.
        resetSingletons();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void resetSingletons() {
        ReflectionHelpers.setStaticField(XFlagControl.class, "instance", null);
        ReflectionHelpers.setStaticField(XflagAccountProvider.class, "provider", null);
    }

    private static void init(int environment) {
        // The fifth argument is the environment number.
        XFlagControl.initializeFromUnity("Receiver", "client", "scheme", SECRET, environment, 30, 30);
    }

    @Test
    public void initFromUnityChoosesStagingAndIgnoresALaterInit() {
        init(1);
        assertTrue(XFlagControl.checkInitializeFromUnity());
        assertEquals(Environment.Endpoint.STAGING.getApiEndpoint(), Environment.getApiEndpoint());
        assertEquals(Environment.Endpoint.STAGING.getAuthEndpoint(), Environment.getAuthEndpoint());

        // The instance already exists, so this init with 2 changes nothing and staging stays.
        init(2);
        assertEquals(Environment.Endpoint.STAGING.getApiEndpoint(), Environment.getApiEndpoint());
    }

    @Test
    public void zeroAndTwoChooseProductionAndSandbox() {
        init(0);
        assertEquals(Environment.Endpoint.PRODUCTION.getAuthEndpoint(), Environment.getAuthEndpoint());
        // Without the reset the second init would be ignored, as the test above shows.
        resetSingletons();
        init(2);
        assertEquals(Environment.Endpoint.SANDBOX.getAuthEndpoint(), Environment.getAuthEndpoint());
    }

    @Test
    public void unknownEnvironmentThrowsAndLeavesItUninitialised() {
        try {
            init(3);
            fail("env 3 was accepted");
        } catch (IllegalArgumentException expected) {
        }
        // The failed init left no instance, so sign-in is refused and a later valid init succeeds.
        assertFalse(XFlagControl.checkInitializeFromUnity());
        assertFalse(XFlagControl.requestSignInFromUnity("ja", "JP"));

        init(1);
        assertTrue(XFlagControl.checkInitializeFromUnity());
    }

    @Test
    public void initReloadsTheStoredAccount() {
        // Saved before init so init has to read it from storage; sub becomes the user id and
        // login_email the account id.
        new AccountPreferences(UnityPlayer.currentActivity)
                .saveXflagAccount(XflagAccount.fromJson("{\"sub\":\"user-1\",\"login_email\":\"user@example.com\"}"));
        init(1);
        assertTrue(XFlagControl.checkSignInFromUnity());
        assertEquals("user-1", XFlagControl.requestGetUserIdFromUnity());
        assertEquals("user@example.com", XFlagControl.requestGetAccountIdFromUnity());
    }

    @Test
    public void resourcesResolveThroughGeneratedAndFirstCommitIds() {
        Context context = UnityPlayer.currentActivity;
        String scheme = context.getString(com.garnevo.skewer.account.R.string.xflag_account_scheme);
        assertEquals(scheme, context.getString(com.garnevo.wrapper.unity.R.string.xflag_account_scheme));
        assertNotNull(context.getString(com.garnevo.wrapper.unity.R.string.xflag_account_scheme_for_unity));
        assertNotNull(context.getDrawable(com.garnevo.fightleagueGL.resources.R.drawable.app_icon));
        // getColor throws if the colour is missing, so the call alone is the check.
        context.getColor(com.garnevo.skewer.account.R.color.colorChromeToolbar);

        // XflagAccountProvider takes its redirect scheme from that string.
        XflagAccountProvider.init(context, new XflagAccountProvider.ClientInfo("client", SECRET));
        assertNotNull(XflagAccountProvider.getInstance());
    }
}
