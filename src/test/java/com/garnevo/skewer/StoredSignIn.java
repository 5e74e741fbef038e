package com.garnevo.skewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.garnevo.account.shared.ObfuscatedSigner;
import com.garnevo.account.shared.jwt.TokenUtil;
import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.account.internal.AccountPreferences;
import com.garnevo.skewer.net.Environment;
import com.garnevo.skewer.token.SignatureAlgorithm;
import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.XflagTokenHeader;
import com.garnevo.skewer.unity.platformwrapper.XFlagControl;
import com.garnevo.stubs.StandInServer;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.Robolectric;

/**
 * Test helper: signs USER_ID in through the stored-account path (an account from an id token made
 * as the sign-in stand-in makes it, reloaded by initializeFromUnity) against the stand-ins.
 */
public final class StoredSignIn {
    public static final String CLIENT_ID = "test-client";
    public static final byte[] CLIENT_SECRET = "test-client-secret-bytes-0123456789".getBytes();
    public static final String USER_ID = "user-1";

    /** Started stand-ins with the SDK signed in; with issued false the account's token_id is unknown to them. */
    public static StandInServer signIn(boolean issued) throws Exception {
        // Robolectric keeps the sandbox, and so these singletons, from one test to the next
        for (Class<?> singleton : new Class<?>[]{XFlagControl.class, XflagAccountProvider.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        UnityPlayer.takeMessages();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInServer server = new StandInServer(CLIENT_ID, CLIENT_SECRET, USER_ID, "user@example.com");
        server.start();
        TextCodec codec = new TextCodec();
        String tokenId = UUID.randomUUID().toString();
        String tokenSecret = codec.encode(UUID.randomUUID().toString());
        if (issued) {
            server.tokens().add(tokenId, USER_ID, tokenSecret);
        }
        JsonObject claims = claims(CLIENT_ID, USER_ID);
        claims.addProperty("token_id", tokenId);
        claims.addProperty("token_secret", tokenSecret);
        claims.addProperty("login_email", "user@example.com");
        String signed = TokenUtil.join(codec.encode(XflagTokenHeader.getDefault().toJson()), codec.encode(claims.toString()));
        ObfuscatedSigner signer = new ObfuscatedSigner(CLIENT_SECRET);
        String idToken = TokenUtil.join(signed, signer.getEncodedSignature(SignatureAlgorithm.HS256, signed));
        new AccountPreferences(UnityPlayer.currentActivity).saveXflagAccount(XflagAccount.fromToken(idToken, signer));
        XFlagControl.initializeFromUnity("Receiver", CLIENT_ID, "scheme", CLIENT_SECRET, 1, 30, 30);
        Environment.setEndpoint(server.endpoint());
        return server;
    }

    /** An id token's iss, sub, aud, iat, exp (seconds) and jti. */
    public static JsonObject claims(String clientId, String userId) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", "https://accounts.test");
        claims.addProperty("sub", userId);
        claims.addProperty("aud", clientId);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        claims.addProperty("jti", UUID.randomUUID().toString());
        return claims;
    }

    /** Starts server on 127.0.0.1 and points the SDK's API calls at it. */
    public static MockWebServer useApi(MockWebServer server) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Environment.setEndpoint(new Environment.EndpointProvider() {
            @Override
            public String getApiEndpoint() {
                return server.url("/").toString();
            }

            @Override
            public String getAuthEndpoint() {
                return server.url("/oauth2/auth").toString();
            }
        });
        return server;
    }

    /** The Unity messages sent within 10 s, waiting until there are count of them. */
    public static List<String> awaitMessages(int count) throws InterruptedException {
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < 1000 && messages.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            messages.addAll(UnityPlayer.takeMessages());
            Thread.sleep(10);
        }
        return messages;
    }
}
