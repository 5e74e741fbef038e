/*
 * Checks that AuthInterceptor, given a header generator built from a signed user JWT, puts a
 * Bearer token on each outgoing request. That token must be signed with the user's token secret,
 * carry the user token's identity claims plus a hash of the request, and live 900 seconds. Further
 * tests check that a user JWT without token_secret is refused, and that both TokenUtil classes
 * reject truncated or wrongly keyed tokens.
 */
package com.garnevo.account.shared.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garnevo.account.shared.exception.UserTokenException;
import com.garnevo.account.shared.jwt.TokenUtil;
import com.garnevo.skewer.net.RequestHashGenerator;
import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenHeader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AuthInterceptorTest {
    private static final TextCodec CODEC = new TextCodec();
    private static final byte[] TOKEN_SECRET = "user-token-secret".getBytes();

    @Test
    public void requestCarriesBearerTokenBoundToItsHash() throws Exception {
        // The secret travels TextCodec-encoded inside the user JWT, while the signature below is
        // checked with the raw TOKEN_SECRET bytes, so the generator must decode it before signing.
        String userJwt = userJwt("{\"aud\":\"client\",\"sub\":\"user-1\",\"token_id\":\"tid\",\"token_secret\":\""
                + CODEC.encode(TOKEN_SECRET) + "\"}");
        AuthInterceptor interceptor = new AuthInterceptor(new RequestHashGenerator());
        interceptor.setHeaderGenerator(AuthorizationHeaderGenerator.getInstance(userJwt));
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        server.start();
        // The query string is part of the URL, so the expected request_hash covers it as well as
        // the path.
        HttpUrl url = server.url("/v1/me?x=1");
        try {
            new OkHttpClient.Builder().addInterceptor(interceptor).build()
                    .newCall(new Request.Builder().url(url).build()).execute().close();
            String header = server.takeRequest().getHeader("Authorization");

            assertTrue(header.startsWith("Bearer "));
            String token = header.substring("Bearer ".length());
            assertTrue(TokenUtil.verifySignature(token, new TokenSigner(TOKEN_SECRET)));
            JSONObject claims = new JSONObject(TokenUtil.getPayload(token));
            // The user token's aud becomes the request token's iss.
            assertEquals("client", claims.getString("iss"));
            assertEquals("user-1", claims.getString("sub"));
            assertEquals("tid", claims.getString("token_id"));
            // The hash is recomputed by a fresh generator from the same method and URL, so
            // generation must give the same value for the same input.
            assertEquals(new RequestHashGenerator().generate("GET", url), claims.getString("request_hash"));
            // Only the lifetime is compared, not absolute times, so the check does not depend on
            // the clock.
            assertEquals(900, claims.getLong("exp") - claims.getLong("iat"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void userJwtLackingAClaimThrows() throws Exception {
        try {
            // These are the claims of the first test without token_secret, and getInstance must
            // throw instead of returning a generator.
            AuthorizationHeaderGenerator.getInstance(userJwt("{\"aud\":\"client\",\"sub\":\"user-1\",\"token_id\":\"tid\"}"));
            fail();
        } catch (UserTokenException expected) {
        }
    }

    @Test
    public void verifySignatureRefusesMalformedOrForeignTokens() throws Exception {
        String token = userJwt("{\"sub\":\"user-1\"}");
        // Cutting at the last dot leaves header.payload with no signature part, which must not
        // verify.
        String twoParts = token.substring(0, token.lastIndexOf('.'));
        TokenSigner signer = new TokenSigner(TOKEN_SECRET);
        TokenSigner other = new TokenSigner("another-key".getBytes());

        assertTrue(TokenUtil.verifySignature(token, signer));
        assertFalse(TokenUtil.verifySignature(twoParts, signer));
        assertFalse(TokenUtil.verifySignature(token, other));
        // The same three cases run against the internal TokenUtil, so both implementations agree
        // on these inputs.
        assertTrue(com.garnevo.skewer.account.internal.jwt.TokenUtil.verifySignature(token, signer));
        assertFalse(com.garnevo.skewer.account.internal.jwt.TokenUtil.verifySignature(twoParts, signer));
        assertFalse(com.garnevo.skewer.account.internal.jwt.TokenUtil.verifySignature(token, other));
    }

    private static String userJwt(String claims) throws Exception {
        // Signs the given claims JSON as it stands, with the default header and TOKEN_SECRET; no
        // claim is added.
        return TokenUtil.sign(XflagTokenHeader.getDefault(), claims, TOKEN_SECRET);
    }
}
