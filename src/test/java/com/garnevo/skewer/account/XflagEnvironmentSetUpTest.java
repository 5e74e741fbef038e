/*
 * Checks SDK set-up from one XflagEnvironment, where Environment, HttpClientProvider,
 * UserAgentInterceptor and XflagAccountProvider each take it through init. After set-up the
 * endpoint follows the flavor, debug turns on body logging, and requests carry the User-Agent and
 * Accept-Language headers. getAccount then either returns a stored account or starts LoginActivity
 * for a result. The static settings are reset before and after each test, since tests share them.
 */
package com.garnevo.skewer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.garnevo.skewer.Flavor;
import com.garnevo.skewer.XflagEnvironment;
import com.garnevo.skewer.account.internal.AccountPreferences;
import com.garnevo.skewer.account.internal.LoginActivity;
import com.garnevo.skewer.net.Environment;
import com.garnevo.skewer.net.HttpClientProvider;
import com.garnevo.skewer.net.UserAgentInterceptor;
import com.garnevo.skewer.token.XflagTokenException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;

import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class XflagEnvironmentSetUpTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the SANDBOX flavor with debug on, used by the tests that need the full set-up.
     */
    private final XflagEnvironment env = new XflagEnvironment("client", new byte[32], Flavor.SANDBOX).setDebug(true);
    private Activity activity;

    @Before
    public void setUp() {
        // term() clears the provider singleton, so an init from an earlier test cannot leak in.
        XflagAccountProvider.term();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        XflagAccountProvider.term();
        // Puts back the production endpoint, no logging, no locale and no shared client for the
        // next test.
        Environment.setEndpoint(Environment.Endpoint.PRODUCTION);
        HttpClientProvider.setLogLevel(HttpLoggingInterceptor.Level.NONE);
        HttpClientProvider.setLocale(null);
        HttpClientProvider.setSharedClient(null);
    }

    @Test
    public void setUpFromEnvironmentThenLogin() throws Exception {
        Environment.init(app, env);
        HttpClientProvider.init(app, env);
        UserAgentInterceptor.init(app, env);
        HttpClientProvider.setLocale(Locale.JAPAN);
        HttpClientProvider.setSharedClient(null);
        XflagAccountProvider.init(app, env);

        // A SANDBOX flavor selects the SANDBOX endpoint.
        assertEquals(Environment.Endpoint.SANDBOX.getApiEndpoint(), Environment.getApiEndpoint());
        // Debug on maps to BODY logging.
        assertEquals(HttpLoggingInterceptor.Level.BODY, HttpClientProvider.getLogLevel());
        RecordedRequest request = send();
        // The User-Agent is the system http.agent value followed by the SDK tag and the client id.
        assertEquals(System.getProperty("http.agent") + " XflagX/2.3.1 clientId/client", request.getHeader("User-Agent"));
        // The chosen locale's tag comes first, then the device default; when the two are the same
        // only one tag is sent, as the last test checks.
        assertEquals("ja-JP," + Locale.getDefault().toLanguageTag(), request.getHeader("Accept-Language"));

        Result result = new Result();
        // No account is stored, so getAccount starts LoginActivity under request code 5 and does
        // not call the callback yet.
        XflagAccountProvider.getInstance().getAccount(activity, 5, result);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(5, started.requestCode);
        // The redirect scheme comes from the app's xflag_account_scheme string resource.
        assertEquals(app.getString(R.string.xflag_account_scheme), started.intent.getStringExtra("redirectScheme"));
        assertNull(result.account);
    }

    @Test
    public void everyFlavorGetsItsEndpoint() {
        for (Flavor flavor : Flavor.values()) {
            // STAGING is set first, so the assertions show that init overwrites whatever endpoint
            // was set before.
            Environment.setEndpoint(Environment.Endpoint.STAGING);
            Environment.init(app, new XflagEnvironment("client", new byte[32], flavor));
            // valueOf relies on each Flavor name matching an Endpoint constant.
            assertEquals(Environment.Endpoint.valueOf(flavor.name()).getAuthEndpoint(), Environment.getAuthEndpoint());
            assertEquals(Environment.Endpoint.valueOf(flavor.name()).getApiEndpoint(), Environment.getApiEndpoint());
        }
    }

    @Test
    public void storedAccountComesBackWithoutLogin() {
        // A saved account holding only sub is enough for init to load it.
        new AccountPreferences(app).saveXflagAccount(XflagAccount.fromJson("{\"sub\":\"user-1\"}"));
        XflagAccountProvider.init(app, env);

        Result result = new Result();
        XflagAccountProvider.getInstance().getAccount(activity, 5, result);

        assertEquals("user-1", result.account.getUserId());
        // With an account stored, no login activity is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void acceptLanguageDoesNotRepeatTheDefault() throws Exception {
        HttpClientProvider.setLocale(Locale.getDefault());
        assertEquals(Locale.getDefault().toLanguageTag(), send().getHeader("Accept-Language"));
    }

    /**
     * Sends one GET through the shared client to a fresh MockWebServer and returns what the server
     * recorded; the server is shut down even if the call throws.
     */
    private static RecordedRequest send() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        server.start();
        try {
            HttpClientProvider.getSharedHttpClient().newCall(new Request.Builder().url(server.url("/")).build()).execute().close();
            return server.takeRequest();
        } finally {
            server.shutdown();
        }
    }

    /**
     * Keeps only a successful account, so after a cancel or a failure account stays null.
     */
    private static class Result implements XflagAccountProvider.AuthenticatorCallback {
        XflagAccount account;

        @Override
        public void onSuccess(XflagAccount account) {
            this.account = account;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFail(XflagTokenException exception) {
        }
    }
}
