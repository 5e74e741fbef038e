/*
 * Drives the backup and Connect flow after a new sign-in. It asks XFlagControl to upload a save,
 * then to upload empty content, then to restore, printing the Unity messages after each call, and
 * then confirms the restore. Next it runs createSession, connect, findConnectedGames and
 * disconnect on new Connect objects, all reporting into one Results queue whose next() waits for
 * each answer in turn. The token given to connect names ExampleSignIn.server's URL as issuer, so
 * run needs ExampleSignIn.run to have started that server first.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garnevo.account.shared.jwt.TokenUtil;
import com.garnevo.skewer.connect.Connect;
import com.garnevo.skewer.connect.ConnectCallback;
import com.garnevo.skewer.connect.CreateSessionCallback;
import com.garnevo.skewer.connect.DisconnectCallback;
import com.garnevo.skewer.connect.FindConnectedGamesCallback;
import com.garnevo.skewer.connect.entity.ConnectedGame;
import com.garnevo.skewer.exception.XflagException;
import com.garnevo.skewer.token.XflagTokenHeader;
import com.garnevo.skewer.unity.platformwrapper.XFlagControl;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Signed in, Unity uploads and restores a backup, then the game makes the Connect
 * calls, against the platform API and storage stand-ins (ExampleSignIn.server).
 */
class ExampleBackup {
    /**
     * The game user id sent with both uploads and with the restore-complete notice.
     */
    static final String GAME_USER_ID = "game-user-42";
    static final String OTHER_CLIENT_ID = "other-game-client";
    /**
     * The other game's client secret; the connect token below is signed with it, not with
     * ExampleInit.CLIENT_SECRET.
     */
    static final byte[] OTHER_CLIENT_SECRET = "other-game-client-secret-bytes-0123".getBytes();

    static void run() throws Exception {
        // Signs in again because the last step of ExampleSignIn.run backed out of the browser.
        ExampleSignIn.signIn();
        Example.print("requestUploadFromUnity: "
                + XFlagControl.requestUploadFromUnity(GAME_USER_ID, "stage=12;coins=3400", true));
        // The upload answers asynchronously, so its messages are awaited rather than taken at
        // once.
        Example.print("Unity messages: " + awaitMessages());
        Example.print("requestUploadFromUnity(empty content): "
                + XFlagControl.requestUploadFromUnity(GAME_USER_ID, "", true));
        // Taken without waiting, so only messages already posted when the call returned are
        // printed.
        Example.print("Unity messages: " + UnityPlayer.takeMessages());
        Example.print("requestRestoreFromUnity: " + XFlagControl.requestRestoreFromUnity());
        Example.print("Unity messages: " + awaitMessages());
        XFlagControl.requestRestoreCompleteNotifyFromUnity(GAME_USER_ID);

        // One Results instance serves all four Connect calls; each next() takes the oldest queued
        // answer, so each call is awaited before the next starts.
        Results results = new Results();
        new Connect().createSession(ExampleInit.CLIENT_ID, results);
        Example.print("createSession: " + results.next());
        // an id token that the other game got for its own user, signed with that game's key
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", ExampleSignIn.server.url(""));
        claims.addProperty("sub", "other-game-user-7");
        claims.addProperty("aud", OTHER_CLIENT_ID);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        claims.addProperty("jti", UUID.randomUUID().toString());
        String idToken = TokenUtil.sign(XflagTokenHeader.getDefault(), claims.toString(), OTHER_CLIENT_SECRET);
        new Connect().connect(idToken, false, results);
        Example.print("connect: " + results.next());
        new Connect().findConnectedGames(results);
        Example.print("findConnectedGames: " + results.next());
        // The game is named by OTHER_CLIENT_ID, the aud of the token connected above.
        new Connect().disconnect(OTHER_CLIENT_ID, results);
        Example.print("disconnect: " + results.next());
    }

    /** The Unity messages that arrive within 10 s, once there is one. */
    private static List<String> awaitMessages() throws InterruptedException {
        List<String> messages = new ArrayList<>();
        // At most 1000 rounds of 10 ms, about 10 s. The loop stops after the first round that
        // yields any message, so messages posted later are left for the next takeMessages.
        for (int i = 0; i < 1000 && messages.isEmpty(); i++) {
            // Runs the main-looper tasks so callbacks posted there can deliver their Unity
            // messages.
            shadowOf(Looper.getMainLooper()).idle();
            messages.addAll(UnityPlayer.takeMessages());
            Thread.sleep(10);
        }
        return messages;
    }

    /** What each Connect callback receives, as one line. */
    private static class Results implements CreateSessionCallback, ConnectCallback, DisconnectCallback,
            FindConnectedGamesCallback {
        /**
         * A LinkedBlockingQueue can be added to from any thread while next() polls it on the test
         * thread.
         */
        private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(String codeOrGameId) {
            // One method serves every implemented callback interface that declares
            // onSuccess(String), so their answers print alike.
            results.add("onSuccess(" + codeOrGameId + ")");
        }

        @Override
        public void onSuccess(String gameId, String gameUserId) {
            results.add("onSuccess(" + gameId + ", " + gameUserId + ")");
        }

        @Override
        public void onSuccess(ConnectedGame[] games) {
            // Each game adds " {gameId, gameUserId, connectedAt}"; two games print as "onSuccess(2
            // game(s): {…} {…})", and none as "onSuccess(0 game(s):)".
            StringBuilder list = new StringBuilder();
            for (ConnectedGame game : games) {
                list.append(" {").append(game.getGameId()).append(", ").append(game.getGameUserId())
                        .append(", ").append(game.getConnectedAt()).append('}');
            }
            results.add("onSuccess(" + games.length + " game(s):" + list + ")");
        }

        @Override
        public void onFail(XflagException e) {
            results.add("onFail(" + e.getCode() + ": " + e.getMessage() + ")");
        }

        /** The next result, within 10 s. */
        String next() throws InterruptedException {
            for (int i = 0; i < 1000 && results.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Returns null if nothing arrived within about 10 s, so the printed line then ends in
            // "null".
            return results.poll();
        }
    }
}
