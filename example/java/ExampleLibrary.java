/*
 * Calls the library directly, as a game's own Java code would. It configures Environment,
 * HttpClientProvider, UserAgentInterceptor and XflagAccountProvider from one sandbox
 * XflagEnvironment and prints the headers a request carries. It gets the account once while stored
 * and once after logout, reads a token from the auth app through AccountManager, signs a request
 * with AuthInterceptor, and builds link text whose tap it simulates. A MockWebServer on a loopback
 * port answers the HTTP calls and records what they send; it is shut down before linkText, which
 * needs no server.
 */
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.customtabs.CustomTabsIntent;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garnevo.account.shared.ObfuscatedSigner;
import com.garnevo.account.shared.jwt.TokenUtil;
import com.garnevo.account.shared.net.AuthInterceptor;
import com.garnevo.account.shared.net.AuthorizationHeaderGenerator;
import com.garnevo.skewer.Flavor;
import com.garnevo.skewer.XflagEnvironment;
import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.account.internal.AuthAppTokenProvider;
import com.garnevo.skewer.net.Environment;
import com.garnevo.skewer.net.HttpClientProvider;
import com.garnevo.skewer.net.RequestHashGenerator;
import com.garnevo.skewer.net.UserAgentInterceptor;
import com.garnevo.skewer.token.SignatureAlgorithm;
import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.token.XflagTokenHeader;
import com.garnevo.skewer.view.ChromeCustomTabListener;
import com.garnevo.skewer.view.ClickableSpannedBuilder;
import com.garnevo.skewer.view.CustomLinkMovementMethod;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetAddress;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Calls that a game's own Java code makes into the library.
 */
class ExampleLibrary {
    /**
     * Shared encoder for token parts and for secrets placed inside claims.
     */
    static final TextCodec CODEC = new TextCodec();

    static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MockWebServer server = new MockWebServer();
        // Port 0 lets the system pick a free port; server.url(...) then builds URLs that use it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The finally block shuts the server down even when a step throws.
        try {
            setUp(app, activity, server);
            authApp(activity);
            signedRequest(server);
        } finally {
            server.shutdown();
        }
        linkText(activity);
    }

    /** Set-up from an XflagEnvironment, then getAccount. */
    static void setUp(Application app, Activity activity, MockWebServer server) throws Exception {
        // Sandbox flavour with debug on; this one env object feeds every init call below.
        XflagEnvironment env = new XflagEnvironment("library-client", new byte[32], Flavor.SANDBOX).setDebug(true);
        Environment.init(app, env);
        Example.print("Environment.init(SANDBOX): api " + Environment.getApiEndpoint()
                + ", auth " + Environment.getAuthEndpoint());
        HttpClientProvider.init(app, env);
        Example.print("HttpClientProvider.init(debug): log level " + HttpClientProvider.getLogLevel());
        // The device's part: Android sets http.agent, a plain JVM does not.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        UserAgentInterceptor.init(app, env);
        HttpClientProvider.setLocale(Locale.JAPAN);
        // A game runs this set-up before its first request; here Unity's initialisation already built the shared
        // client, so it is dropped to be built again with the set-up above.
        HttpClientProvider.setSharedClient(null);
        // One queued response per request; takeRequest then returns what the shared client sent,
        // including headers added by its interceptors.
        server.enqueue(new MockResponse().setBody("ok"));
        HttpClientProvider.getSharedHttpClient().newCall(new Request.Builder().url(server.url("/setup")).build()).execute().close();
        RecordedRequest recorded = server.takeRequest();
        Example.print("shared client User-Agent: " + recorded.getHeader("User-Agent"));
        Example.print("shared client Accept-Language: " + recorded.getHeader("Accept-Language"));

        // getInstance is read right after init, so the printed client id shows which provider
        // survived Unity's earlier initialisation.
        XflagAccountProvider.init(app, env);
        XflagAccountProvider provider = XflagAccountProvider.getInstance();
        Example.print("XflagAccountProvider.init kept the first provider: client id "
                + provider.getClientInfo().getClientId());
        // Signed in by the backup part: the stored account comes back; after sign-out, login starts.
        provider.getAccount(activity, 7, new PrintingCallback("getAccount (stored account)"));
        provider.logout();
        // Cleared so the started-activity lists hold only what the second getAccount starts.
        shadowOf(activity).clearNextStartedActivities();
        provider.getAccount(activity, 7, new PrintingCallback("getAccount (none stored)"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Null when the second call started no activity for result; then nothing is printed.
        if (started != null) {
            // Also removes that launch from the plain started-activity list, so linkText, which
            // reads that list on this same activity, finds the tap's intent first.
            shadowOf(activity).getNextStartedActivity();
            Example.print("getAccount started " + started.intent.getComponent().getClassName()
                    + " for result " + started.requestCode + ", redirect scheme "
                    + started.intent.getStringExtra("redirectScheme"));
        }
    }

    /** The account from the auth app, through AccountManager (Robolectric's here). */
    static void authApp(Activity activity) throws Exception {
        // The client's key: it signs the token stored below and is handed to ClientInfo for the
        // provider.
        byte[] key = "library-client-signing-key-0123456789".getBytes();
        AccountManager manager = AccountManager.get(activity);
        // Registers an authenticator for the auth app's account type so that AccountManager
        // accepts its accounts and tokens.
        shadowOf(manager).addAuthenticator(AuthAppTokenProvider.ACCOUNT_TYPE);
        Account account = new Account("player", AuthAppTokenProvider.ACCOUNT_TYPE);
        shadowOf(manager).addAccount(account);
        // token_secret travels encoded with CODEC, not as plain text.
        String claims = "{\"iss\":\"auth-app\",\"sub\":\"user-42\",\"aud\":\"library-client\","
                + "\"token_id\":\"tid-1\",\"token_secret\":\"" + CODEC.encode("user-secret") + "\"}";
        // Stored under the client id as the auth token type, signed HS256 with the key through
        // jws.
        manager.setAuthToken(account, "library-client", jws(claims, new ObfuscatedSigner(key)));
        new AuthAppTokenProvider(activity, new XflagAccountProvider.ClientInfo("library-client", key), true)
                .getToken(activity, new PrintingCallback("getToken (debuggable)"));
        // Lets any callback posted to the main looper print before the next part starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A game's own request signed with the user's JWT. */
    static void signedRequest(MockWebServer server) throws Exception {
        // Signed with a separate key; getPayload later reads these claims back out of the header.
        String userJwt = TokenUtil.sign(XflagTokenHeader.getDefault(),
                "{\"aud\":\"library-client\",\"sub\":\"user-42\",\"token_id\":\"tid-1\",\"token_secret\":\""
                        + CODEC.encode("user-token-secret") + "\"}", "issuer-key".getBytes());
        AuthInterceptor interceptor = new AuthInterceptor(new RequestHashGenerator());
        // The interceptor adds an Authorization header, built by this generator from the user's
        // JWT, to each request.
        interceptor.setHeaderGenerator(AuthorizationHeaderGenerator.getInstance(userJwt));
        server.enqueue(new MockResponse().setBody("ok"));
        new OkHttpClient.Builder().addInterceptor(interceptor).build()
                .newCall(new Request.Builder().url(server.url("/v1/me?x=1")).build()).execute().close();
        // Read from the recorded request, so it shows exactly what left the client.
        String authorization = server.takeRequest().getHeader("Authorization");
        Example.print("Authorization: " + authorization);
        // Drops the 7-character "Bearer " prefix to leave the bare token.
        Example.print("its claims: " + TokenUtil.getPayload(authorization.substring("Bearer ".length())));
        // Computed separately for the same method and URL, so it can be compared with the claims
        // printed above.
        Example.print("request hash of GET /v1/me?x=1: " + new RequestHashGenerator().generate("GET", server.url("/v1/me?x=1")));
    }

    /** Link text, and a tap on its link. */
    static void linkText(Activity activity) {
        // The arguments fill the %s slots in order, link first; the angle brackets and <b> tags
        // show how markup characters in them come out.
        Spanned spanned = new ClickableSpannedBuilder(activity, "%s apply when you %s.")
                .addLinkedText("Terms & <rules>", "https://example.com/terms")
                .addText("<b>play</b>")
                .build();
        // spans[0] is the first link; an ArrayIndexOutOfBoundsException follows if the builder
        // made none.
        URLSpan[] spans = spanned.getSpans(0, spanned.length(), URLSpan.class);
        Example.print("Spanned: \"" + spanned + "\", URLSpan " + spans[0].getURL() + " over \""
                + spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])) + "\"");

        TextView view = new TextView(activity);
        view.setText(spanned);
        view.setMovementMethod(new CustomLinkMovementMethod(new ChromeCustomTabListener(activity)));
        // An exact 2000×200 px measure and layout give the view a Layout to hit-test against.
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 2000, 200);
        Layout layout = view.getLayout();
        // Over the link's first letter (Robolectric's legacy text layout measures no further).
        float x = layout.getPrimaryHorizontal(spanned.getSpanStart(spans[0])) + 1 + view.getTotalPaddingLeft();
        float y = layout.getLineTop(0) + 1 + view.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, with equal down and event times.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // The tap's launch is read from this activity's started list.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Example.print("tap on the link started " + intent.getAction() + " " + intent.getData()
                + " (custom tab extras: " + intent.hasExtra(CustomTabsIntent.EXTRA_SESSION) + ")");
    }

    /**
     * Builds a compact JWS: the encoded header and claims are joined, then the signer's encoded
     * HS256 signature over that joined string is joined on.
     */
    static String jws(String claims, ObfuscatedSigner signer) throws Exception {
        String head = TokenUtil.join(CODEC.encode(XflagTokenHeader.getDefault().toJson()), CODEC.encode(claims));
        return TokenUtil.join(head, signer.getEncodedSignature(SignatureAlgorithm.HS256, head));
    }

    /**
     * Prints each outcome under the label it was given, so the two getAccount calls and getToken
     * can be told apart.
     */
    static class PrintingCallback implements XflagAccountProvider.AuthenticatorCallback {
        private final String name;

        PrintingCallback(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(XflagAccount account) {
            Example.print(name + " onSuccess: user " + account.getUserId() + ", issuer " + account.getIssuer()
                    + ", client " + account.getClientId() + ", token id " + account.getTokenId());
        }

        @Override
        public void onCancel() {
            Example.print(name + " onCancel");
        }

        @Override
        public void onFail(XflagTokenException exception) {
            Example.print(name + " onFail " + exception.getCode() + " " + exception.getMessage());
        }
    }
}
