/*
 * Holds the claims of an account token and converts them to and from JSON through the shared
 * TOKEN_GSON instance. Builder collects the values, and the constructor taking it derives the
 * issue time, expiry and optional random ID. toClaimJson produces the text that JwtBuilder encodes
 * and signs, while fromJson turns such text back into an object.
 */
package com.garnevo.account.shared.jwt;

import android.support.annotation.NonNull;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.google.gson.FieldNamingPolicy;
import com.garnevo.skewer.json.XflagGson;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@JsonSerializable(fieldNamingPolicy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES) // "code_verifier" name
public class XflagAccountClaim {

    String iss; // issuer,  client ID

    String sub; // subject, client ID

    String aud; // audience, "https://api.platform.example"

    Date iat; // issued at

    Date exp; // expires at

    String codeVerifier; // code verifier

    String jti; // JWT ID

    public static XflagAccountClaim fromJson(@NonNull String json) {
        return XflagGson.TOKEN_GSON.fromJson(json, XflagAccountClaim.class);
    }

    /**
     * Left empty for JSON reading, which fills the fields directly.
     */
    public XflagAccountClaim() {
    }

    public XflagAccountClaim(Builder builder) {
        this.iss = builder.issuer;
        this.sub = builder.subject;
        this.aud = builder.audience;
        // issueAtNow takes precedence over any date set with setIssueAt.
        if (builder.issueAtNow) {
            this.iat = new Date();
        } else {
            this.iat = builder.issueAt;
        }
        // Expiry is computed only when an issue time exists; with setExpiresSeconds(900) and an
        // issue time T, exp is T plus 900000 ms, and with the default of 0 it equals the issue
        // time.
        if (this.iat != null) {
            this.exp = new Date(this.iat.getTime() + TimeUnit.SECONDS.toMillis(builder.expiresSeconds));
        }
        this.codeVerifier = builder.codeVerifier;

        // Each build with jwtId set gets a new random UUID string, so two claims built from the
        // same builder differ in jti.
        if (builder.jwtId) {
            this.jti = UUID.randomUUID().toString();
        }
    }

    public String getIss() {
        return iss;
    }

    public String getSub() {
        return sub;
    }

    public String getAud() {
        return aud;
    }

    public Date getIat() {
        return iat;
    }

    public Date getExp() {
        return exp;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    public String getJwtId() {
        return jti;
    }

    public String toClaimJson() {
        return XflagGson.TOKEN_GSON.toJson(this);
    }

    public static class Builder {
        private static final String AUDIENCE_VALUE = "https://api.platform.example";

        private String issuer;
        private String subject;
        /**
         * Defaults to the fixed audience value; setAudience replaces it, and a null audience is
         * left out of the JSON by the type adapter.
         */
        private String audience = AUDIENCE_VALUE;
        private Date issueAt;
        private String codeVerifier;
        private boolean jwtId;
        private long expiresSeconds;
        private boolean issueAtNow;

        @NonNull
        public XflagAccountClaim build() {
            return new XflagAccountClaim(this);
        }

        public Builder setIssuer(String val) {
            this.issuer = val;
            return this;
        }

        public Builder setSubject(String val) {
            this.subject = val;
            return this;
        }

        public Builder setAudience(String val) {
            this.audience = val;
            return this;
        }

        public Builder setCodeVerifier(String val) {
            this.codeVerifier = val;
            return this;
        }

        public Builder setJwtId(boolean val) {
            this.jwtId = val;
            return this;
        }

        public Builder setIssueAtNow(boolean val) {
            this.issueAtNow = val;
            return this;
        }

        public Builder setIssueAt(Date val) {
            this.issueAt = val;
            return this;
        }

        public Builder setExpiresSeconds(long val) {
            this.expiresSeconds = val;
            return this;
        }
    }

}
