/*
 * Produces short-lived signed API tokens from a user JWT. The constructor reads the JWT payload
 * once and copies aud, sub and token_id into a claim builder, keeping token_secret for signing.
 * Each generateToken call then builds fresh claims with the current time, a 15-minute lifetime and
 * the given request hash. It signs those claims with the default header and the decoded secret.
 */
package com.garnevo.account.shared.net;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.garnevo.account.shared.exception.UserTokenException;
import com.garnevo.account.shared.jwt.TokenUtil;
import com.garnevo.skewer.token.ApiTokenClaim;
import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.token.XflagTokenHeader;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class AuthorizationHeaderGenerator implements ApiTokenGenerator {
    private static final String TAG = AuthorizationHeaderGenerator.class.getSimpleName();

    private static final String AUDIENCE = "aud";
    private static final String SUBJECT = "sub";
    private static final String USER_TOKEN_ID = "token_id";
    private static final String TOKEN_SECRET = "token_secret";

    /**
     * 15 minutes expressed in seconds, i.e. 900.
     */
    private static final long EXP_TIME = TimeUnit.MINUTES.toSeconds(15);

    public static AuthorizationHeaderGenerator getInstance(String token) throws UserTokenException {
        return new AuthorizationHeaderGenerator(token);
    }

    private final String tokenSecret;
    @VisibleForTesting
    TextCodec codec = new TextCodec();
    private ApiTokenClaim.Builder builder = new ApiTokenClaim.Builder();

    @VisibleForTesting
    Date dummyDate;

    @VisibleForTesting
    AuthorizationHeaderGenerator(@NonNull String userJwtToken) throws UserTokenException {
        try {

            JSONObject jsonObject = new JSONObject(
                    TokenUtil.getPayload(userJwtToken)
            );

            builder.setIssuer(jsonObject.getString(AUDIENCE))
                    .setSubject(jsonObject.getString(SUBJECT))
                    .setTokenId(jsonObject.getString(USER_TOKEN_ID));

            tokenSecret = jsonObject.getString(TOKEN_SECRET);
        } catch (JSONException e) {
            throw new UserTokenException(e);
        }
    }

    @Override
    public String generateToken(@NonNull String requestHash) throws XflagTokenException {
        return TokenUtil.sign(
                XflagTokenHeader.getDefault(),
                getApiTokenClaims(requestHash),
                codec.decode(tokenSecret)
        );
    }

    /**
     * Starts from the builder filled in the constructor and adds per-call fields. For example, a
     * call at time T yields issue time T with an expiry of 900 seconds.
     */
    String getApiTokenClaims(@NonNull String requestHash) {
        ApiTokenClaim apiTokenClaim = builder.newBuilder()
                .setIssueAt(now())
                .setExpiresSeconds(EXP_TIME)
                .setRequestHash(requestHash)
                .build();

        return apiTokenClaim.toClaimJson();
    }

    /**
     * Tests can pin the issue time by setting dummyDate; otherwise the current wall-clock time is
     * used.
     */
    Date now() {
        if (dummyDate != null) {
            return dummyDate;
        }
        return new Date();
    }
}
