/*
 * Builds a signed client-assertion token in header.claims.signature form: a default header and a
 * claim whose issuer and subject are both the client ID are each text-encoded, joined with
 * TokenUtil, and signed with the given TokenSigner.
 */
package com.garnevo.account.shared.jwt;

import android.support.annotation.NonNull;

import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenHeader;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

public class JwtBuilder {
    private static final String TAG = "JwtBuilder";

    /**
     * Lifetime written into the claim: 15 minutes, i.e. 900 seconds, added to the issue time.
     */
    private static final int EXPIRE_SECONDS = (int)TimeUnit.MINUTES.toSeconds(15);
    private static final String ASSERTION_TYPE = "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";

    public static String createTokenRequestJwt(@NonNull String codeVerifier,
                                               @NonNull String clientId,
                                               @NonNull TokenSigner signer) {

        XflagTokenHeader header = XflagTokenHeader.getDefault();
        XflagAccountClaim claim = new XflagAccountClaim.Builder()
                .setIssuer(clientId)
                .setSubject(clientId)
                .setCodeVerifier(codeVerifier)
                .setJwtId(true)
                .setIssueAtNow(true)
                .setExpiresSeconds(EXPIRE_SECONDS)
                .build();

        try {
            TextCodec codec = new TextCodec();
            String header_encoded = codec.encode(header.toJson());
            String claim_encoded = codec.encode(claim.toClaimJson());
            // The signature covers exactly the encoded header and encoded claim joined by a dot,
            // using the algorithm named in the header.
            String signature = signer.getEncodedSignature(
                    header.getAlgorithm(),
                    TokenUtil.join(header_encoded, claim_encoded)
            );

            return TokenUtil.join(header_encoded, claim_encoded, signature);

        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
        }

        // Reached only when signing throws one of the caught exceptions, so callers get null
        // instead of a token.
        return null;
    }

    public static String getAssertionType() {
        return ASSERTION_TYPE;
    }

}
