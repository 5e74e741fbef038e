package com.garnevo.stubs;

import com.garnevo.account.shared.jwt.TokenUtil;
import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.TokenSigner;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;
import okio.ByteString;

/**
 * Part of the server stand-ins: stands in for the platform API (/backups..., /connect...) and the
 * cloud storage (/storage/<user id>), on in-memory state per user.
 * <p>
 * Every API call needs {@code Authorization: Bearer <JWT>}: HS256 with the token_secret issued for
 * its token_id, sub that token's user, request_hash the SHA-256 hex of
 * {@code METHOD&encodedPath[?encodedQuery]}, exp not passed; otherwise 403 invalid_token, or
 * invalid_user for a token_id that was never issued. The storage URL of a user accepts a PUT only
 * with the Content-MD5 announced by the last {@code PUT /backups/main} (else 403) that matches the
 * body (else 400), and answers a GET with the bytes and {@code ETag: "<md5 hex>"}, or 404.
 */
public class PlatformApiService {
    private static final String STORAGE_PATH = "/storage/";

    private final IssuedTokens tokens;
    private final StandInServer server;
    private final TextCodec codec = new TextCodec();
    private final SecureRandom random = new SecureRandom();

    /** Per user: the base64 MD5 announced for the next upload, the stored backup, the connected games by game id. */
    private final Map<String, String> announcedMd5 = new HashMap<>();
    private final Map<String, byte[]> backups = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> games = new HashMap<>();

    public PlatformApiService(IssuedTokens tokens, StandInServer server) {
        this.tokens = tokens;
        this.server = server;
    }

    synchronized MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (path.startsWith(STORAGE_PATH)) {
            return storage(request, path.substring(STORAGE_PATH.length()));
        }
        String error = tokenError(request);
        if (error != null) {
            return json(403, object("error", error));
        }
        String user = tokens.userOf(claimsOf(bearer(request)).get("token_id").getAsString());
        Map<String, JsonObject> connected = games.get(user);
        if (connected == null) {
            connected = new LinkedHashMap<>();
            games.put(user, connected);
        }
        switch (request.getMethod() + " " + path) {
            case "PUT /backups/main":
                announcedMd5.put(user, url.queryParameter("content_md5"));
                return json(200, object("request_url", server.url(STORAGE_PATH + user), "user_id", user));
            case "GET /backups/main":
                return json(200, object("request_url", server.url(STORAGE_PATH + user), "user_id", user));
            case "POST /backups/notify":
                return json(200, object("user_id", user));
            case "PUT /connect/session": {
                byte[] code = new byte[16];
                random.nextBytes(code);
                return json(200, object("code", ByteString.of(code).hex()));
            }
            case "POST /connect": {
                // Only the id_token's aud and sub claims are read here, and its signature is not
                // checked.
                JsonObject idToken = claimsOf(url.queryParameter("id_token"));
                String gameId = idToken.get("aud").getAsString();
                if (connected.containsKey(gameId) && !Boolean.parseBoolean(url.queryParameter("force_update"))) {
                    return json(400, object("error", "duplicate_game_user_id"));
                }
                JsonObject game = object("game_id", gameId, "game_user_id", idToken.get("sub").getAsString(),
                        "connected_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
                connected.put(gameId, game);
                return json(200, game);
            }
            case "DELETE /connect": {
                String gameId = url.queryParameter("game_id");
                if (connected.remove(gameId) == null) {
                    return json(400, object("error", "not_connected"));
                }
                return json(200, object("game_id", gameId));
            }
            case "GET /connect/games": {
                JsonArray list = new JsonArray();
                for (JsonObject game : connected.values()) {
                    list.add(game);
                }
                JsonObject body = new JsonObject();
                body.add("games", list);
                return json(200, body);
            }
            default:
                // Any other method and path pair gets a bare 404 with no JSON error body.
                return new MockResponse().setResponseCode(404);
        }
    }

    /** invalid_token or invalid_user when the request's API token does not pass, null when it does. */
    private String tokenError(RecordedRequest request) {
        try {
            String token = bearer(request);
            JsonObject claims = claimsOf(token);
            String tokenId = claims.get("token_id").getAsString();
            String secret = tokens.secretOf(tokenId);
            if (secret == null) {
                return "invalid_user";
            }
            HttpUrl url = request.getRequestUrl();
            String signed = request.getMethod() + "&" + url.encodedPath()
                    + (url.encodedQuery() == null ? "" : "?" + url.encodedQuery());
            boolean valid = TokenUtil.verifySignature(token, new TokenSigner(codec.decode(secret)))
                    && claims.get("sub").getAsString().equals(tokens.userOf(tokenId))
                    && claims.get("request_hash").getAsString().equals(ByteString.encodeUtf8(signed).sha256().hex())
                    && claims.get("exp").getAsLong() > System.currentTimeMillis() / 1000;
            return valid ? null : "invalid_token";
        } catch (RuntimeException e) {
            // no Bearer header, or not a JWT with these claims
            return "invalid_token";
        }
    }

    private MockResponse storage(RecordedRequest request, String user) {
        if (request.getMethod().equals("PUT")) {
            byte[] body = request.getBody().readByteArray();
            String md5 = ByteString.of(body).md5().base64();
            String contentMd5 = request.getHeader("Content-MD5");
            if (contentMd5 == null || !contentMd5.equals(announcedMd5.get(user))) {
                return new MockResponse().setResponseCode(403);
            }
            if (!md5.equals(contentMd5)) {
                return new MockResponse().setResponseCode(400);
            }
            backups.put(user, body);
            return new MockResponse();
        }
        byte[] backup = backups.get(user);
        if (backup == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse()
                .setHeader("ETag", "\"" + ByteString.of(backup).md5().hex() + "\"")
                .setBody(new Buffer().write(backup));
    }

    private static String bearer(RecordedRequest request) {
        String authorization = request.getHeader("Authorization");
        if (!authorization.startsWith("Bearer ")) {
            throw new IllegalArgumentException("not a Bearer token");
        }
        return authorization.substring("Bearer ".length());
    }

    private static JsonObject claimsOf(String jwt) {
        return new JsonParser().parse(TokenUtil.getPayload(jwt)).getAsJsonObject();
    }

    private static JsonObject object(String... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }

    private static MockResponse json(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json")
                .setBody(body.toString());
    }
}
