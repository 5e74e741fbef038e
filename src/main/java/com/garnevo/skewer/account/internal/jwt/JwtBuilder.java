/*
 * Builds a signed three-part token request carrying a code verifier. It uses a default header and
 * a claim naming the client as both issuer and subject, encodes each with TextCodec, joins them
 * with dots, and signs them with the given TokenSigner.
 */
package com.garnevo.skewer.account.internal.jwt;

import android.support.annotation.NonNull;

import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenHeader;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

public class JwtBuilder {
    /**
     * Token lifetime of 15 minutes, which is 900 seconds counted from the claim's issue time.
     */
    private static final int EXPIRE_SECONDS = (int) TimeUnit.MINUTES.toSeconds(15);

    @SuppressWarnings("unused")
    private static final String TAG = JwtBuilder.class.getSimpleName();
    private static final String ALGORITHM = "SHA-256";

    public static String createTokenRequestJwt(@NonNull String codeVerifier, @NonNull String clientId, @NonNull TokenSigner signer) {
        XflagTokenHeader header = XflagTokenHeader.getDefault();

        XflagAccountClaim claim = new XflagAccountClaim.Builder()
                .setIssuer(clientId)
                .setSubject(clientId)
                .setCodeVerifier(codeVerifier)
                .setJwtId(true)
                .setIssueAtNow(true)
                .setExpiresSeconds(EXPIRE_SECONDS)
                .build();

        String token;
        try {
            TextCodec codec = new TextCodec();
            String head = codec.encode(header.toJson());
            String body = codec.encode(claim.toClaimJson());
            String signStr = signer.getEncodedSignature(
                    header.getAlgorithm(), TokenUtil.join(head, body));

            token = TokenUtil.join(head, body, signStr);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // A missing algorithm or unusable key yields null rather than an exception, so callers
            // must check for null.
            token = null;
        }
        return token;
    }
}
