/*
 * Holds the claim set of a signed API token and turns it into JSON. A Builder collects issuer,
 * subject, audience, timing and identifiers, and build() passes the Builder to the private
 * constructor, which fixes the issue time and derives the expiry from it. The fields are
 * package-private, so the generated Gson adapter in the same package reads and writes them
 * directly. toClaimJson() hands the object to the shared token Gson.
 */
package com.garnevo.skewer.token;

import android.support.annotation.NonNull;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.google.gson.FieldNamingPolicy;
import com.garnevo.skewer.json.XflagGson;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@JsonSerializable(
        fieldNamingPolicy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES
)
public class ApiTokenClaim {
    String iss; // Issuer

    String sub; // Subject

    String aud; // Audience

    Date iat; // Issue At

    Date exp; // Expires

    String requestHash; // Hash of request.

    String tokenId;

    String originClientId; // Origin ClientId

    /**
     * Left empty for the Gson adapter, which creates an instance and then fills its fields from
     * JSON one key at a time.
     */
    ApiTokenClaim() {
    }

    private ApiTokenClaim(Builder builder) {
        this.iss = builder.issuer;
        this.sub = builder.subject;
        this.aud = builder.audience;
        // issueAtNow takes priority over any explicit issueAt date, so setting both uses the
        // current clock.
        if (builder.issueAtNow) {
            this.iat = new Date();
        } else {
            this.iat = builder.issueAt;
        }
        //noinspection ConstantConditions
        if (this.iat != null) {
            this.exp = new Date(this.iat.getTime() + TimeUnit.SECONDS.toMillis(builder.expiresSeconds));
        }
        this.requestHash = builder.requestHash;
        this.tokenId = builder.tokenId;
        this.originClientId = builder.originClientId;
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

    public String getRequestHash() {
        return requestHash;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String toClaimJson() {
        return XflagGson.TOKEN_GSON.toJson(this);
    }

    public static class Builder {
        private static final String AUDIENCE_VALUE = "https://api.platform.example";

        private String issuer;
        private String subject;
        /**
         * Audience starts at the fixed default, and the Builder has no setter for it.
         */
        private String audience = AUDIENCE_VALUE;

        private boolean issueAtNow;
        private Date issueAt;
        private long expiresSeconds;

        private String requestHash;
        private String tokenId;

        private String originClientId;

        /**
         * Returns a separate Builder with every field copied, so a template can be varied without
         * changing this one. The issueAt Date instance is shared between the two Builders, not
         * cloned.
         */
        public Builder newBuilder() {
            Builder newBuilder = new Builder();
            newBuilder.issuer = this.issuer;
            newBuilder.subject = this.subject;
            newBuilder.audience = this.audience;
            newBuilder.issueAtNow = this.issueAtNow;
            newBuilder.issueAt = this.issueAt;
            newBuilder.expiresSeconds = this.expiresSeconds;
            newBuilder.requestHash = this.requestHash;
            newBuilder.tokenId = this.tokenId;
            newBuilder.originClientId = this.originClientId;
            return newBuilder;
        }

        @NonNull
        public ApiTokenClaim build() {
            return new ApiTokenClaim(this);
        }

        public Builder setIssuer(String issuer) {
            this.issuer = issuer;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder setIssueAtNow(boolean issueAtNow) {
            this.issueAtNow = issueAtNow;
            return this;
        }

        public Builder setIssueAt(Date issueAt) {
            this.issueAt = issueAt;
            return this;
        }

        public Builder setExpiresSeconds(long expiresSeconds) {
            this.expiresSeconds = expiresSeconds;
            return this;
        }

        public Builder setRequestHash(String requestHash) {
            this.requestHash = requestHash;
            return this;
        }

        public Builder setTokenId(String tokenId) {
            this.tokenId = tokenId;
            return this;
        }

        public Builder setOriginClientId(String origin) {
            this.originClientId = origin;
            return this;
        }
    }
}
