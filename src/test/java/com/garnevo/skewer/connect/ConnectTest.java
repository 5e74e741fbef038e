/*
 * Tests Connect against the platform API with an account signed in through StoredSignIn. Results
 * implements every callback type and turns each outcome into one string in a queue; next pumps the
 * main looper until a string arrives. The first test walks through session, connect, list and
 * disconnect, and the second checks how server errors become codes, first on the real API and then
 * on a scripted MockWebServer.
 */
package com.garnevo.skewer.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garnevo.account.shared.jwt.TokenUtil;
import com.garnevo.skewer.StoredSignIn;
import com.garnevo.skewer.connect.entity.ConnectedGame;
import com.garnevo.skewer.exception.XflagException;
import com.garnevo.skewer.token.XflagTokenHeader;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void connectCallsReachThePlatformApi() throws Exception {
        StoredSignIn.signIn(true);
        Results results = new Results();
        new Connect().createSession("own-game", results);
        // The session id is 32 lowercase hex characters.
        assertTrue(results.next().matches("[0-9a-f]{32}"));
        new Connect().connect(otherGameIdToken(), false, results);
        assertEquals("other-game other-user-7", results.next());
        new Connect().findConnectedGames(results);
        assertEquals("[other-game other-user-7]", results.next());
        new Connect().disconnect("other-game", results);
        assertEquals("other-game", results.next());
    }

    @Test
    public void serverErrorsMapToConnectCodes() throws Exception {
        StoredSignIn.signIn(true);
        Results results = new Results();
        new Connect().connect(otherGameIdToken(), false, results);
        // The first connect succeeds; its result is only taken off the queue so the next one is
        // read.
        results.next();
        new Connect().connect(otherGameIdToken(), false, results);
        // Connecting the same game again with false fails with 304; with true it succeeds.
        assertEquals("fail 304", results.next());
        new Connect().connect(otherGameIdToken(), true, results);
        assertEquals("other-game other-user-7", results.next());
        new Connect().disconnect("own-game", results);
        // Disconnecting the signed-in game's own id fails with 301.
        assertEquals("fail 301", results.next());

        MockWebServer api = StoredSignIn.useApi(new MockWebServer());
        String[] bodies = {"{\"error\":\"session_expired\"}", "{\"error\":\"id_token_expired\"}",
                "{\"error\":\"something_else\"}", "{}"};
        for (String body : bodies) {
            api.enqueue(new MockResponse().setResponseCode(400).setBody(body));
        }
        api.enqueue(new MockResponse().setResponseCode(503).setBody("{\"error\":\"not_connected\"}"));
        StringBuilder codes = new StringBuilder();
        // Runs bodies.length + 1 = 5 calls, the last one getting the 503.
        for (int i = 0; i <= bodies.length; i++) {
            new Connect().findConnectedGames(results);
            codes.append(results.next()).append(';');
        }
        // Traced: session_expired 302, id_token_expired 303, something_else 305, a 400 with no
        // error 3, and the 503 with not_connected 305.
        assertEquals("fail 302;fail 303;fail 305;fail 3;fail 305;", codes.toString());
        api.shutdown();
    }

    /** An id token of another game (client id other-game) for its user other-user-7. */
    private static String otherGameIdToken() throws Exception {
        // Signed with other-game's secret so the server can check it as that game's id token.
        return TokenUtil.sign(XflagTokenHeader.getDefault(),
                StoredSignIn.claims("other-game", "other-user-7").toString(), "other-game-secret".getBytes());
    }

    /** Each callback's result as one line: the values given to onSuccess, or "fail <code>". */
    private static class Results implements CreateSessionCallback, ConnectCallback, DisconnectCallback,
            FindConnectedGamesCallback {
        /**
         * Callbacks may arrive on another thread, so results go through a blocking queue.
         */
        private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(String value) {
            results.add(value);
        }

        @Override
        public void onSuccess(String gameId, String gameUserId) {
            results.add(gameId + " " + gameUserId);
        }

        @Override
        public void onSuccess(ConnectedGame[] games) {
            StringBuilder list = new StringBuilder();
            for (ConnectedGame game : games) {
                // Games are joined with ", ", each as id, space, user id.
                list.append(list.length() == 0 ? "" : ", ").append(game.getGameId()).append(' ').append(game.getGameUserId());
            }
            results.add("[" + list + "]");
        }

        @Override
        public void onFail(XflagException e) {
            results.add("fail " + e.getCode());
        }

        /** The next result within 10 s, or null. */
        String next() throws InterruptedException {
            // Waits up to 1000 × 10 ms = 10 s, idling the main looper each round so callbacks
            // posted there run.
            for (int i = 0; i < 1000 && results.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return results.poll();
        }
    }
}
