package com.garnevo.stubs;

import android.net.Uri;

import com.garnevo.account.shared.ObfuscatedSigner;
import com.garnevo.account.shared.jwt.TokenUtil;
import com.garnevo.skewer.token.SignatureAlgorithm;
import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.XflagTokenHeader;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Part of the server stand-ins: the sign-in service (authorization endpoint and /token), for one
 * client and one user. The authorization endpoint signs the user in at once and redirects with a
 * new code; /token checks the client's signed assertion and the PKCE verifier, uses the code up
 * and answers an id_token signed with the client's key, whose token_id and token_secret it keeps
 * in IssuedTokens.
 */
public class SignInService {
    private static final TextCodec codec = new TextCodec();
    private static final SecureRandom random = new SecureRandom();

    private final String clientId;
    private final ObfuscatedSigner signer;
    private final String userId;
    private final String loginEmail;
    private final IssuedTokens tokens;
    /** Each code not yet used, with the client it was issued to and its code_challenge. */
    private final Map<String, String[]> codes = new HashMap<>();

    public SignInService(String clientId, byte[] clientSecret, String userId, String loginEmail, IssuedTokens tokens) {
        this.clientId = clientId;
        this.signer = new ObfuscatedSigner(clientSecret);
        this.userId = userId;
        this.loginEmail = loginEmail;
        this.tokens = tokens;
    }

    MockResponse handle(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (request.getMethod().equals("GET") && path.equals(StandInServer.AUTH_PATH)) {
            return authorize(request.getRequestUrl());
        }
        if (request.getMethod().equals("POST") && path.equals("/token")) {
            return token(request);
        }
        return new MockResponse().setResponseCode(405);
    }

    /**
     * The user is signed in at once with no page or credentials, and redirect_uri is used as
     * given, without being matched to any registered value.
     */
    private MockResponse authorize(HttpUrl url) {
        Uri.Builder redirect = Uri.parse(url.queryParameter("redirect_uri")).buildUpon();
        if (!clientId.equals(url.queryParameter("client_id"))) {
            redirect.appendQueryParameter("error", "unauthorized_client");
        } else {
            String code = newRandom();
            synchronized (codes) {
                codes.put(code, new String[]{url.queryParameter("client_id"), url.queryParameter("code_challenge")});
            }
            redirect.appendQueryParameter("code", code);
        }
        redirect.appendQueryParameter("state", url.queryParameter("state"));
        return new MockResponse().setResponseCode(302).setHeader("Location", redirect.build().toString());
    }

    private MockResponse token(RecordedRequest request) {
        // The form body is parsed as a URL query to read its fields, and grant_type and
        // redirect_uri in the form are not read.
        HttpUrl form = HttpUrl.get("http://127.0.0.1/?" + request.getBody().readUtf8());
        String assertion = form.queryParameter("client_assertion");
        if (assertion == null || !TokenUtil.verifySignature(assertion, signer)) {
            return error("invalid_client", "client_assertion is not signed with the client's key");
        }
        String[] issued;
        synchronized (codes) {
            // The code is removed before the client and verifier checks below, so a code sent with
            // the wrong client or verifier is used up as well.
            issued = codes.remove(form.queryParameter("code"));
        }
        try {
            String assertionClient = new JSONObject(TokenUtil.getPayload(assertion)).optString("sub");
            if (issued == null || !issued[0].equals(assertionClient)) {
                return error("invalid_grant", "unknown or used code");
            }
            String verifier = form.queryParameter("code_verifier");
            // Only an S256-style challenge passes here, because code_challenge_method is never
            // read and the challenge must equal the codec's encoding of the SHA-256 of the
            // verifier's ASCII bytes.
            if (verifier == null || !codec.encode(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes("US-ASCII"))).equals(issued[1])) {
                return error("invalid_grant", "code_verifier does not match the code_challenge");
            }
            String tokenId = UUID.randomUUID().toString();
            String tokenSecret = newRandom();
            long now = System.currentTimeMillis() / 1000;
            JSONObject claim = new JSONObject()
                    .put("iss", request.getRequestUrl().resolve("/").toString())
                    .put("sub", userId)
                    .put("aud", clientId)
                    .put("iat", now)
                    .put("exp", now + 3600)
                    .put("jti", UUID.randomUUID().toString())
                    .put("token_id", tokenId)
                    .put("token_secret", tokenSecret)
                    .put("login_email", loginEmail);
            String payload = TokenUtil.join(codec.encode(XflagTokenHeader.getDefault().toJson()), codec.encode(claim.toString()));
            String idToken = TokenUtil.join(payload, signer.getEncodedSignature(SignatureAlgorithm.HS256, payload));
            tokens.add(tokenId, userId, tokenSecret);
            return new MockResponse().setHeader("Content-Type", "application/json")
                    .setBody(new JSONObject().put("token_type", "Bearer").put("id_token", idToken).toString());
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(e.toString());
        }
    }

    private static MockResponse error(String error, String description) {
        return new MockResponse().setResponseCode(400).setHeader("Content-Type", "application/json")
                .setBody("{\"error\":\"" + error + "\",\"error_description\":\"" + description + "\"}");
    }

    private static String newRandom() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return codec.encode(bytes);
    }
}
