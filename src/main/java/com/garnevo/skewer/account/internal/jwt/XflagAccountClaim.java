/*
 * Holds a token's claims as a JSON object and builds them through Builder, which fills the issue
 * time, expiry and a random token ID on request. The naming policy maps codeVerifier to
 * code_verifier, and reading and writing go through XflagGson.TOKEN_GSON.
 */
package com.garnevo.skewer.account.internal.jwt;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.google.gson.FieldNamingPolicy;
import com.garnevo.skewer.json.XflagGson;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@JsonSerializable(fieldNamingPolicy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
public class XflagAccountClaim {

  @Nullable String iss;
  @Nullable String sub;
  @Nullable String aud;
  @Nullable Date iat;
  @Nullable Date exp;
  @Nullable String codeVerifier;
  @Nullable String jti;

  public static XflagAccountClaim fromJson(@NonNull String json) {
    return XflagGson.TOKEN_GSON.fromJson(json, XflagAccountClaim.class);
  }

  /**
   * Leaves every field null so the JSON reader fills only the names it finds.
   */
  public XflagAccountClaim() {
    // for GSON
  }

  /**
   * issueAtNow wins over any issueAt. Expiry is set only when there is an issue time: with issue
   * time T and expiresSeconds 900, exp is T plus 900000 milliseconds. With expiresSeconds left at
   * 0, exp equals iat. Without an issue time both stay null.
   */
  public XflagAccountClaim(Builder builder) {
    this.iss = builder.issuer;
    this.sub = builder.subject;
    this.aud = builder.audience;
    if (builder.issueAtNow) {
      this.iat = new Date();
    } else {
      this.iat = builder.issueAt;
    }
    if (this.iat != null) {
      // expiry counts from the issue time
      this.exp = new Date(iat.getTime() + TimeUnit.SECONDS.toMillis(builder.expiresSeconds));
    }
    this.codeVerifier = builder.codeVerifier;
    if (builder.jwtId) {
      // A fresh random UUID is made for each build, so two claims built from one Builder get
      // different IDs.
      this.jti = UUID.randomUUID().toString();
    }
  }

  @Nullable
  public String getIss() {
    return iss;
  }

  @Nullable
  public String getSub() {
    return sub;
  }

  @Nullable
  public String getAud() {
    return aud;
  }

  @Nullable
  public Date getIat() {
    return iat;
  }

  @Nullable
  public Date getExp() {
    return exp;
  }

  @Nullable
  public String getCodeVerifier() {
    return codeVerifier;
  }

  @Nullable
  public String getJwtId() {
    return jti;
  }

  public String toClaimJson() {
    return XflagGson.TOKEN_GSON.toJson(this);
  }

  public static class Builder {
    private static final String AUDIENCE_VALUE = "https://api.auth-platform.example";

    @Nullable private String issuer;
    @Nullable private String subject;
    /**
     * The audience starts at a fixed default; setAudience(null) drops it, since the generated
     * adapter writes no null field.
     */
    @Nullable private String audience = AUDIENCE_VALUE;
    private boolean issueAtNow;
    @Nullable private Date issueAt;
    /**
     * Seconds added to the issue time; 0 unless set.
     */
    private long expiresSeconds;
    @Nullable private String codeVerifier;
    private boolean jwtId;

    @NonNull public XflagAccountClaim build() {
      return new XflagAccountClaim(this);
    }

    public Builder setIssuer(@Nullable String issuer) {
      this.issuer = issuer;
      return this;
    }

    public Builder setSubject(@Nullable String subject) {
      this.subject = subject;
      return this;
    }

    public Builder setAudience(@Nullable String audience) {
      this.audience = audience;
      return this;
    }

    public Builder setCodeVerifier(@Nullable String codeVerifier) {
      this.codeVerifier = codeVerifier;
      return this;
    }

    public Builder setJwtId(boolean enable) {
      this.jwtId = enable;
      return this;
    }

    public Builder setIssueAtNow(boolean issueAtNow) {
      this.issueAtNow = issueAtNow;
      return this;
    }

    public Builder setIssueAt(@Nullable Date issueAt) {
      this.issueAt = issueAt;
      return this;
    }

    public Builder setExpiresSeconds(long seconds) {
      this.expiresSeconds = seconds;
      return this;
    }
  }
}
