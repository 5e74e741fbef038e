/*
 * Tests backup through XFlagControl with an account signed in by the StoredSignIn helpers, plus
 * the retry rules of CloudStorage. Each test signs in with signIn, calls a request method and
 * reads the Unity messages with awaitMessages. useApi points the API at a MockWebServer, so a test
 * can script responses and inspect the request sent. signIn(false) gives an account the server
 * rejects, which is what the 104 test relies on.
 */
package com.garnevo.skewer.backup;

import static com.garnevo.skewer.StoredSignIn.awaitMessages;
import static com.garnevo.skewer.StoredSignIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garnevo.skewer.StoredSignIn;
import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.account.internal.AccountPreferences;
import com.garnevo.skewer.unity.platformwrapper.XFlagControl;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Test
    public void uploadThenRestoreGivesBackTheSameContent() throws Exception {
        signIn(true);
        assertTrue(XFlagControl.requestUploadFromUnity("game-user-1", "level=3 coins=120", true));
        // A successful upload reports code 0.
        assertEquals(Collections.singletonList("OnUploadSuccess 0"), awaitMessages(1));
        assertTrue(XFlagControl.requestRestoreFromUnity());
        assertEquals(Collections.singletonList("OnRestoreSuccess level=3 coins=120"), awaitMessages(1));
    }

    @Test
    public void restoreWithNoBackupFailsWith201() throws Exception {
        signIn(true);
        assertTrue(XFlagControl.requestRestoreFromUnity());
        // Restoring before any upload reports 201.
        assertEquals(Collections.singletonList("OnRestoreFailed 201"), awaitMessages(1));
    }

    @Test
    public void invalidUserClearsTheSignedInAccount() throws Exception {
        signIn(false);
        assertTrue(XFlagControl.requestUploadFromUnity("game-user-1", "data", false));
        assertEquals(Collections.singletonList("OnUploadFailed 104"), awaitMessages(1));
        // After 104 the account is gone both from XFlagControl and from the stored token.
        assertFalse(XFlagControl.checkSignInFromUnity());
        assertFalse(new AccountPreferences(UnityPlayer.currentActivity).hasXflagAuthToken());
    }

    @Test
    public void bearerTokenIsBoundToTheRequestWithDatesInSeconds() throws Exception {
        signIn(true);
        MockWebServer api = StoredSignIn.useApi(new MockWebServer());
        // The 500 only makes the upload fail with 202; the test is about the request that was
        // sent.
        api.enqueue(new MockResponse().setResponseCode(500));
        // The space and plus in the user id check that request_hash covers the query exactly as
        // encoded on the wire.
        XFlagControl.requestUploadFromUnity("game user+1", "data", false);
        assertEquals(Collections.singletonList("OnUploadFailed 202"), awaitMessages(1));
        RecordedRequest request = api.takeRequest();
        String[] bearer = request.getHeader("Authorization").split(" ");
        assertEquals("Bearer", bearer[0]);
        JsonObject claims = new JsonParser().parse(
                ByteString.decodeBase64(bearer[1].split("\\.")[1]).utf8()).getAsJsonObject();
        HttpUrl url = request.getRequestUrl();
        // The hash binds method, path and query: SHA-256 hex of "PUT&/backups/main?" followed by
        // the encoded query.
        assertEquals(ByteString.encodeUtf8("PUT&/backups/main?" + url.encodedQuery()).sha256().hex(),
                claims.get("request_hash").getAsString());
        assertEquals(StoredSignIn.USER_ID, claims.get("sub").getAsString());
        assertEquals(StoredSignIn.CLIENT_ID, claims.get("iss").getAsString());
        long iat = claims.get("iat").getAsLong();
        // iat is in seconds, so it is compared with the current time in milliseconds divided by
        // 1000.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - iat) < 60);
        // The bearer token lives 900 s after iat.
        assertEquals(iat + 900, claims.get("exp").getAsLong());
        // and the stored account keeps the id token's iat/exp (3600 s apart) as seconds
        XflagAccount account = XflagAccountProvider.getInstance().getLogindAccount();
        // Date values are in milliseconds, so 3600 s apart is 3600_000.
        assertEquals(3600_000, account.getExpireAt().getTime() - account.getIssuedAt().getTime());
        api.shutdown();
    }

    @Test
    public void storageRetriesServerErrorsAndMd5MismatchThreeTimesButNotForbidden() throws Exception {
        MockWebServer storage = StoredSignIn.useApi(new MockWebServer());
        CloudStorage cloudStorage = new CloudStorage(new OkHttpClient());
        String url = storage.url("/storage/user-1").toString();
        byte[] body = "data".getBytes();
        // The ETag is the MD5 of "other" while the body is "data", so the checksum never matches.
        MockResponse badEtag = new MockResponse().setBody("data").setHeader("ETag", "\"" + ByteString.encodeUtf8("other").md5().hex() + "\"");
        // Queue: three 500s, three 400s, three bad ETags, then one 403. The first upload uses the
        // 500s (206), the second the 400s (203), the download the bad ETags (203): 9 requests. The
        // 403 then fails at once with 205, making 10.
        for (MockResponse response : Arrays.asList(
                new MockResponse().setResponseCode(500), new MockResponse().setResponseCode(400), badEtag)) {
            for (int i = 0; i < 3; i++) {
                storage.enqueue(response);
            }
        }
        storage.enqueue(new MockResponse().setResponseCode(403));
        assertEquals(206, failureOf(() -> cloudStorage.upload(url, body)));
        assertEquals(203, failureOf(() -> cloudStorage.upload(url, body)));
        assertEquals(203, failureOf(() -> cloudStorage.download(url)));
        assertEquals(9, storage.getRequestCount());
        assertEquals(205, failureOf(() -> cloudStorage.upload(url, body)));
        assertEquals(10, storage.getRequestCount());
        storage.shutdown();
    }

    private interface Transfer {
        void run() throws XflagBackupException;
    }

    /**
     * Returns the code of the XflagBackupException; fail throws when none was thrown, so the
     * trailing return is never reached.
     */
    private static int failureOf(Transfer transfer) {
        try {
            transfer.run();
        } catch (XflagBackupException e) {
            return e.getCode();
        }
        fail("no XflagBackupException");
        return 0;
    }
}
