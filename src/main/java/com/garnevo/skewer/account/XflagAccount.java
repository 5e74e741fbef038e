/*
 * Models a signed-in account read from a JWT payload and, as an ApiTokenGenerator, signs a
 * short-lived token for each request with the account's own secret. fromToken checks the signature
 * and then parses the payload through fromJson. fromDelegatedTokenJson maps a token issued for
 * another client onto this client. toJson and fromJson use the same Gson, so an account can be
 * stored and restored.
 */
package com.garnevo.skewer.account;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.annotations.SerializedName;
import com.garnevo.account.shared.jwt.TokenUtil;
import com.garnevo.account.shared.net.ApiTokenGenerator;
import com.garnevo.skewer.exception.ErrorCode;
import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.token.ApiTokenClaim;
import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.token.XflagTokenHeader;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@JsonSerializable(fieldNamingPolicy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
@Keep
public class XflagAccount implements ApiTokenGenerator {

    /**
     * These keys are the registered JWT claim names, so the standard claims of a token payload
     * fill the annotated fields below.
     */
    private static final String ISSUER_NAME = "iss";
    private static final String SUBJECT_NAME = "sub";
    private static final String AUDIENCE_NAME = "aud";
    private static final String ISSUE_AT_NAME = "iat";
    private static final String EXPIRATION_NAME = "exp";
    private static final String JWT_ID_NAME = "jti";

    @SerializedName(ISSUER_NAME)
    public String issuer;

    @SerializedName(SUBJECT_NAME)
    String userId;

    @SerializedName(AUDIENCE_NAME)
    String clientId;

    @SerializedName(ISSUE_AT_NAME)
    Date issuedAt;

    @SerializedName(EXPIRATION_NAME)
    Date expireAt;

    @SerializedName(JWT_ID_NAME)
    String jwtId;

    /**
     * An ID for jwt.
     */
    String tokenId;

    /**
     * A specific secret key for token which is used at generating jwt.
     */
    String tokenSecret;

    String originClientId;

    String[] scopes;

    String loginEmail;
    String loginPhoneNumber;

    /**
     * Each generated token is valid for 15 minutes, which is 900 seconds.
     */
    private static final int EXPIRE_SECONDS = (int)TimeUnit.MINUTES.toSeconds(15);

    /**
     * Verify the signature of the token and make the instance from its payload.
     */
    public static XflagAccount fromToken(@NonNull String token, @NonNull TokenSigner signer) throws XflagTokenException {
        // The signature is checked before the payload is read; a mismatch throws INVALID_TOKEN,
        // and no account is built.
        if (!TokenUtil.verifySignature(token, signer)) {
            throw new XflagTokenException(ErrorCode.INVALID_TOKEN, "signature not match");
        }
        return fromJson(TokenUtil.getPayload(token));
    }

    public static XflagAccount fromJson(@NonNull String json) {
        return XflagGson.TOKEN_GSON.fromJson(json, XflagAccount.class);
    }

    public static XflagAccount fromDelegatedTokenJson(@NonNull String clientId, @NonNull String json, @NonNull TokenSigner signer) {
        XflagAccount rawAccount = XflagGson.TOKEN_GSON.fromJson(json, XflagAccount.class);
        // A fresh instance is built, so only the fields mapped below are set; scopes, dates and
        // login fields stay null.
        XflagAccount account = new XflagAccount();
        account.clientId = clientId;
        // The raw token's audience becomes the issuer, and its issuer is kept as originClientId,
        // which generateToken puts into every claim.
        account.issuer = rawAccount.clientId;
        account.userId = rawAccount.userId;
        account.originClientId = rawAccount.issuer;
        account.tokenId = rawAccount.jwtId;
        // The secret is derived by the signer from the raw secret rather than copied, so tokens
        // from a delegated account are signed with a different key.
        account.tokenSecret = signer.createDelegatedTokenSecret(rawAccount.tokenSecret);
        account.jwtId = rawAccount.jwtId;
        return account;
    }


    public String getIssuer() {
        return issuer;
    }

    public String getClientId() {
        return clientId;
    }

    public Date getIssuedAt() {
        return issuedAt;
    }

    public Date getExpireAt() {
        return expireAt;
    }

    public String[] getScopes() {
        return scopes;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginEmail() {
        return loginEmail;
    }

    public String getLoginPhoneNumber() {
        return loginPhoneNumber;
    }

    @VisibleForTesting
    String getTokenSecret() {
        return tokenSecret;
    }

    public String toJson() {
        return XflagGson.TOKEN_GSON.toJson(this);
    }

    @Override
    public String generateToken(String requestHash) throws XflagTokenException {
        // The issue time is set to now on every call, and the request hash ties each token to a
        // single request, so every call yields a new token.
        ApiTokenClaim claim = new ApiTokenClaim.Builder()
                .setIssuer(clientId)
                .setSubject(userId)
                .setRequestHash(requestHash)
                .setTokenId(tokenId)
                .setIssueAtNow(true)
                .setExpiresSeconds(EXPIRE_SECONDS)
                .setOriginClientId(originClientId)
                .build();
        // The secret is kept as text and decoded to key bytes here, so tokens are signed with the
        // per-account secret and not with the client's signing key.
        return TokenUtil.sign(XflagTokenHeader.getDefault(), claim.toClaimJson(), new TextCodec().decode(tokenSecret));
    }


}
