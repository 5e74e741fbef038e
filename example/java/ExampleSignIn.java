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

import com.garnevo.skewer.account.internal.LoginActivity;
import com.garnevo.skewer.net.Environment;
import com.garnevo.skewer.unity.platformwrapper.LoginStepActivity;
import com.garnevo.skewer.unity.platformwrapper.XFlagControl;
import com.garnevo.stubs.StandInServer;
import com.unity3d.player.UnityPlayer;

import net.openid.appauth.XflagRedirectUriReceiverActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Unity signs in through the browser, reads the ids and signs out; then it signs in
 * once more and the user backs out of the browser. The device's part (its browser, launching the
 * activities the code starts) is played here, against the server stand-ins.
 */
class ExampleSignIn {
    static final String USER_ID = "example-user-1";
    static final String LOGIN_EMAIL = "player@example.com";

    /** The server stand-ins, left running for the later parts of the example. */
    static StandInServer server;

    static void run() throws Exception {
        server = new StandInServer(ExampleInit.CLIENT_ID, ExampleInit.CLIENT_SECRET, USER_ID, LOGIN_EMAIL);
        server.start();
        Environment.setEndpoint(server.endpoint());
        Example.print("auth endpoint (stand-in): " + Environment.getAuthEndpoint());
        installBrowser();

        signIn();
        printSignedIn();
        Example.print("requestSignOutFromUnity: " + XFlagControl.requestSignOutFromUnity());
        printSignedIn();

        signIn(false);
        printSignedIn();
    }

    /** Unity signs in, the browser shows the sign-in page and redirects back to the app. */
    static void signIn() throws Exception {
        signIn(true);
    }

    /**
     * Unity asks to sign in; the activities the code starts are launched; the browser follows the
     * sign-in page's redirect to the app, or the user backs out of it; LoginActivity's result goes
     * back to LoginStepActivity. Prints the Unity messages.
     */
    private static void signIn(boolean redirect) throws Exception {
        Example.print("requestSignInFromUnity(ja, JP): " + XFlagControl.requestSignInFromUnity("ja", "JP"));
        Activity step = Robolectric.buildActivity(LoginStepActivity.class,
                shadowOf(UnityPlayer.currentActivity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult loginRequest = shadowOf(step).getNextStartedActivityForResult();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, loginRequest.intent).setup();
        Intent tab = shadowOf(login.get()).getNextStartedActivity();
        Example.print("tab opens in " + tab.getPackage() + ": " + tab.getDataString());
        login.pause().stop();

        if (redirect) {
            Response page = new OkHttpClient.Builder().followRedirects(false).build()
                    .newCall(new Request.Builder().url(tab.getDataString()).build()).execute();
            String location = page.header("Location");
            page.close();
            Example.print("browser: " + page.code() + " to " + location);
            Activity receiver = Robolectric.buildActivity(XflagRedirectUriReceiverActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(location))).create().get();
            login.newIntent(shadowOf(receiver).getNextStartedActivity());
        } else {
            Example.print("browser: the user backs out");
        }
        login.restart().resume();
        // The code is exchanged for the token on OkHttp's thread, which then finishes LoginActivity.
        for (int i = 0; i < 500 && !login.get().isFinishing(); i++) {
            Thread.sleep(20);
        }
        shadowOf(step).callOnActivityResult(loginRequest.requestCode,
                shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Example.print("Unity messages: " + UnityPlayer.takeMessages());
    }

    private static void printSignedIn() {
        Example.print("checkSignInFromUnity: " + XFlagControl.checkSignInFromUnity()
                + ", requestGetUserIdFromUnity: " + XFlagControl.requestGetUserIdFromUnity()
                + ", requestGetAccountIdFromUnity: " + XFlagControl.requestGetAccountIdFromUnity());
    }

    /** A browser on the device: a VIEW activity for BROWSABLE http and https links. */
    private static void installBrowser() {
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.BrowserActivity");
        PackageInfo browserPackage = new PackageInfo();
        browserPackage.packageName = browser.getPackageName();
        browserPackage.signatures = new Signature[]{new Signature("01")};
        shadowOf(packageManager).installPackage(browserPackage);
        shadowOf(packageManager).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(packageManager).addIntentFilterForActivity(browser, filter);
    }
}
