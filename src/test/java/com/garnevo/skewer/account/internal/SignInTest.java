/*
 * Runs the whole browser sign-in under Robolectric and checks the messages Unity receives. setUp
 * starts a local sign-in server, registers a browser package that answers http and https VIEW
 * intents, clears the singletons and makes a plain Activity the current Unity activity. A test
 * calls init, then openTab to launch the activities up to the tab intent, then fetchRedirect to
 * act as the browser over OkHttp, then returnFromBrowser to hand the redirect back and collect the
 * Unity messages. The fields step, loginRequest and login carry the controllers from openTab to
 * returnFromBrowser, so openTab has to run first.
 */
package com.garnevo.skewer.account.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;

import com.garnevo.skewer.account.R;
import com.garnevo.skewer.account.XflagAccount;

import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.net.Environment;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.unity.platformwrapper.LoginStepActivity;
import com.garnevo.skewer.unity.platformwrapper.XFlagControl;
import com.garnevo.stubs.StandInServer;
import com.unity3d.player.UnityPlayer;

import net.openid.appauth.XflagRedirectUriReceiverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Unity signs in through the browser against the sign-in stand-in, as the program
 * joins the classes: XFlagControl → LoginStepActivity → LoginActivity → the tab → the redirect
 * receiver → LoginActivity → LoginStepActivity → Unity message.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String CLIENT_ID = "client-1";
    /**
     * The server is given this secret too; a test that passes init a different secret makes the
     * code exchange fail with 102.
     */
    private static final byte[] SECRET = "client-1-secret-bytes-0123456789abcdef".getBytes();
    /**
     * Passed to init as the redirect scheme; the tests that build error redirects by hand start
     * them with SCHEME + ":/oauth2redirect".
     */
    private static final String SCHEME = "com.garnevo.fightleaguegl.unity";

    private StandInServer server;
    private Activity unity;
    private ActivityController<LoginStepActivity> step;
    private ShadowActivity.IntentForResult loginRequest;
    private ActivityController<LoginActivity> login;
    /**
     * JUnit makes a new instance for each test, so this starts false; a test sets it before
     * returnFromBrowser to rotate LoginActivity while the code is exchanged.
     */
    private boolean turnDuringExchange;

    @Before
    public void setUp() throws Exception {
        // The server accepts only this client id and secret and signs in user-1 with this email,
        // which the tests later read back through XFlagControl.
        server = new StandInServer(CLIENT_ID, SECRET, "user-1", "user1@example.com");
        server.start();
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo browserPackage = new PackageInfo();
        browserPackage.packageName = browser.getPackageName();
        // The package manager is given an installed package with a signature for the browser
        // activity to belong to.
        browserPackage.signatures = new Signature[]{new Signature("01")};
        shadowOf(packageManager).installPackage(browserPackage);
        // The activity and its filter let a browsable http or https VIEW intent resolve to this
        // browser, which is why the tab's package is com.example.browser.
        shadowOf(packageManager).addActivityIfNotPresent(browser);
        shadowOf(packageManager).addIntentFilterForActivity(browser, filter);
        newProcess();
        // Called here so the message lists the tests compare hold only what this test causes.
        UnityPlayer.takeMessages();
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        // XFlagControl starts LoginStepActivity from this activity, so openTab reads the started
        // intent off unity.
        UnityPlayer.currentActivity = unity;
    }

    @After
    public void tearDown() throws Exception {
        // Clears the singletons so the next test does not begin with this test's account already
        // loaded.
        newProcess();
        server.shutdown();
    }

    @Test
    public void signInSendsUserIdAndAccountSurvivesNewInit() throws Exception {
        init(CLIENT_ID, SECRET);
        Intent tab = openTab();
        assertEquals("com.example.browser", tab.getPackage());
        // The hl parameter is built from the "ja" and "JP" that openTab passes to
        // requestSignInFromUnity.
        assertEquals("ja-JP", tab.getData().getQueryParameter("hl"));

        assertEquals(Arrays.asList("OnSignInSuccess user-1"), returnFromBrowser(fetchRedirect(tab)));
        assertEquals("user1@example.com", XFlagControl.requestGetAccountIdFromUnity());

        // With the in-memory state dropped, the checks after the fresh init can only pass if the
        // account was stored.
        newProcess();
        init(CLIENT_ID, SECRET);
        assertTrue(XFlagControl.checkSignInFromUnity());
        assertEquals("user-1", XFlagControl.requestGetUserIdFromUnity());
    }

    @Test
    public void turningTheDeviceWhileTheCodeIsExchangedStillSignsIn() throws Exception {
        init(CLIENT_ID, SECRET);
        String location = fetchRedirect(openTab());
        // Set after fetchRedirect so only the return to LoginActivity is rotated.
        turnDuringExchange = true;
        assertEquals(Arrays.asList("OnSignInSuccess user-1"), returnFromBrowser(location));
    }

    @Test
    public void providerWithItsDefaultsUsesTheToolbarColorAndExchangesTheCode() throws Exception {
        init(CLIENT_ID, SECRET);
        // Only client info and scheme are set, so the toolbar colour checked below is the
        // provider's default.
        ChromeTokenProvider provider = new ChromeTokenProvider.Builder(unity)
                .setClientInfo(XflagAccountProvider.getInstance().getClientInfo())
                .setRedirectUriScheme(SCHEME)
                .build();
        provider.login();
        Intent tab = shadowOf(unity).getNextStartedActivity();
        assertEquals(unity.getColor(R.color.colorChromeToolbar),
                tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));

        // Delivering the redirect to the receiver is what leaves an authorization response in
        // AccountPreferences for the exchange below.
        Robolectric.buildActivity(XflagRedirectUriReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(fetchRedirect(tab)))).create();
        // onFail puts the exception in the queue so a failure shows in the assertion; poll gives
        // null after 10 s if neither callback runs.
        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        provider.exchangeToken(new AccountPreferences(unity).getAuthorizationResponse(),
                new XflagTokenProvider.Callback() {
                    @Override
                    public void onSuccess(XflagAccount account) {
                        results.add(account.getUserId());
                    }

                    @Override
                    public void onFail(XflagTokenException err) {
                        results.add(err);
                    }
                });
        assertEquals("user-1", results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void backingOutOfTheBrowserCancels() throws Exception {
        init(CLIENT_ID, SECRET);
        openTab();
        // With no location nothing reaches LoginActivity; it just resumes, as after the user backs
        // out of the browser, and the result is a cancel.
        assertEquals(Arrays.asList("OnSignInCancel cancel"), returnFromBrowser(null));
    }

    @Test
    public void tokenErrorFailsWith102AndLeavesNoResponseForTheNextRedirect() throws Exception {
        // The authorize request still redirects with a code, but the exchange with the wrong
        // secret fails with 102.
        init(CLIENT_ID, "another-secret-bytes-0123456789abcdef".getBytes());
        assertEquals(Arrays.asList("OnSignInFailed 102"), returnFromBrowser(fetchRedirect(openTab())));

        // A second sign-in with a hand-made error redirect reports 125, not 102, so the failed
        // response was not kept for this redirect.
        String state = openTab().getData().getQueryParameter("state");
        assertEquals(Arrays.asList("OnSignInFailed 125"),
                returnFromBrowser(SCHEME + ":/oauth2redirect?error=unauthorized_client&state=" + state));
    }

    @Test
    public void errorRedirectFailsWith125OrOpensUrlWith106() throws Exception {
        // The server rejects this client and redirects with error=unauthorized_client, which maps
        // to 125.
        init("unknown-client", SECRET);
        String location = fetchRedirect(openTab());
        assertTrue(location, location.contains("error=unauthorized_client"));
        assertEquals(Arrays.asList("OnSignInFailed 125"), returnFromBrowser(location));

        String state = openTab().getData().getQueryParameter("state");
        String url = "https://help.example.com/browser";
        List<String> messages = returnFromBrowser(SCHEME + ":/oauth2redirect?error=external_browser&state="
                + state + "&url=" + Uri.encode(url));
        assertEquals(Arrays.asList("OnSignInFailed 106"), messages);
        // For external_browser LoginActivity also opens the given url in a VIEW intent.
        assertEquals(url, shadowOf(login.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void secondSignInWhilePendingFailsWith124() {
        init(CLIENT_ID, SECRET);
        openTab();
        XFlagControl.requestSignInFromUnity("ja", "JP");
        // LoginStepActivity from the second request meets the first sign-in still pending and
        // reports 124.
        Robolectric.buildActivity(LoginStepActivity.class, shadowOf(unity).getNextStartedActivity()).setup();
        assertEquals(Arrays.asList("OnSignInFailed 124"), UnityPlayer.takeMessages());
    }

    @Test
    public void resultOkWithoutAuthStateFailsWith125() {
        init(CLIENT_ID, SECRET);
        openTab();
        // RESULT_OK with an empty intent carries no auth state, so the code reports 125.
        shadowOf(step.get()).callOnActivityResult(loginRequest.requestCode, Activity.RESULT_OK, new Intent());
        // Runs work posted to the main thread so the Unity message exists before it is taken.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("OnSignInFailed 125"), UnityPlayer.takeMessages());
    }

    /** Robolectric keeps statics from test to test in one sandbox: starts the singletons anew. */
    private static void newProcess() {
        // Strings must match the private static field names in those classes.
        ReflectionHelpers.setStaticField(XFlagControl.class, "instance", null);
        ReflectionHelpers.setStaticField(XflagAccountProvider.class, "provider", null);
    }

    private void init(String clientId, byte[] secret) {
        // Environment 1 selects staging; setEndpoint must come after init so the local server
        // replaces the staging endpoint init sets.
        XFlagControl.initializeFromUnity("Receiver", clientId, SCHEME, secret, 1, 30, 30);
        Environment.setEndpoint(server.endpoint());
    }

    /** Unity asks to sign in; the activities the code starts are launched up to the open tab. */
    private Intent openTab() {
        XFlagControl.requestSignInFromUnity("ja", "JP");
        // Robolectric does not launch started activities itself, so each intent is taken and built
        // by hand.
        step = Robolectric.buildActivity(LoginStepActivity.class, shadowOf(unity).getNextStartedActivity()).setup();
        // LoginActivity is started for a result; its request code is kept so returnFromBrowser can
        // route the result back.
        loginRequest = shadowOf(step.get()).getNextStartedActivityForResult();
        login = Robolectric.buildActivity(LoginActivity.class, loginRequest.intent).setup();
        Intent tab = shadowOf(login.get()).getNextStartedActivity();
        // Pausing and stopping mirrors the tab covering LoginActivity; returnFromBrowser restarts
        // it.
        login.pause().stop();
        return tab;
    }

    /** The browser: loads the tab's URL from the stand-in and gives back where it redirects. */
    private String fetchRedirect(Intent tab) throws Exception {
        // With redirects off the server's redirect is returned as is, so its Location header is
        // the app redirect the browser would hand back.
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        return browser.newCall(new Request.Builder().url(tab.getDataString()).build()).execute().header("Location");
    }

    /**
     * The browser delivers the redirect to location (none: the user backs out), LoginActivity comes
     * back and finishes, and its result goes to LoginStepActivity. Gives the Unity messages.
     */
    private List<String> returnFromBrowser(String location) throws Exception {
        if (location != null) {
            Activity receiver = Robolectric.buildActivity(XflagRedirectUriReceiverActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(location))).create().get();
            // The receiver forwards the redirect in a new intent, which goes to the existing
            // LoginActivity through newIntent.
            login.newIntent(shadowOf(receiver).getNextStartedActivity());
        }
        login.restart().resume();
        if (turnDuringExchange) {
            // The landscape qualifier plus configurationChange rotates LoginActivity while the
            // exchange may still be running.
            RuntimeEnvironment.setQualifiers("+land");
            login.configurationChange();
        }
        // The exchange may finish after resume, so this waits up to 500 × 20 ms = 10 s for
        // LoginActivity to finish, ending early once it does.
        for (int i = 0; i < 500 && !login.get().isFinishing(); i++) {
            Thread.sleep(20);
        }
        // LoginActivity's result is given to LoginStepActivity by hand under the original request
        // code.
        shadowOf(step.get()).callOnActivityResult(loginRequest.requestCode,
                shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return UnityPlayer.takeMessages();
    }
}
