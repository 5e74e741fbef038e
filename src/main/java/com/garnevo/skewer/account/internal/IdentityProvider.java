/*
 * Holds the client's OAuth settings: client id, redirect URI, endpoints from Environment and a
 * space-separated scope string. retrieveConfig supplies an AppAuth configuration built from these
 * stored endpoints instead of fetching a discovery document, and the Builder always starts its
 * scopes with "openid".
 */
package com.garnevo.skewer.account.internal;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.garnevo.skewer.net.Environment;

import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthorizationServiceConfiguration;

@Keep
public class IdentityProvider {
    private String clientId;
    private Uri redirectUri;
    private Uri authEndpoint;
    private Uri tokenEndpoint;
    private Uri registrationEndpoint;
    private String scope;

    @VisibleForTesting
    IdentityProvider(Builder builder) {
        this.authEndpoint = builder.authEndpoint;
        this.tokenEndpoint = builder.tokenEndpoint;
        this.registrationEndpoint = builder.registrationEndpoint;
        this.clientId = builder.clientId;
        this.redirectUri = builder.redirectUri;
        // Scopes are joined with single spaces, so "openid" plus "email" gives "openid email".
        this.scope = TextUtils.join(" ", builder.scopes);
    }

    @Nullable
    public Uri getAuthEndpoint(){
        return authEndpoint;
    }

    @NonNull
    public Uri getTokenEndpoint(){
        return tokenEndpoint;
    }

    public String getClientId() {
        return clientId;
    }

    @NonNull
    public Uri getRedirectUri() {
        return redirectUri;
    }

    @NonNull
    public String getScope() {
        return scope;
    }

    /**
     * The callback runs synchronously on the caller's thread with a null exception, so callers
     * never reach their error path from here.
     */
    public void retrieveConfig(AuthorizationServiceConfiguration.RetrieveConfigurationCallback callback) {
        // do not retrieve configuration.
        callback.onFetchConfigurationCompleted(
                new AuthorizationServiceConfiguration(authEndpoint, tokenEndpoint, registrationEndpoint),
                null
        );
    }

    @Keep
    public static class Builder {
        private String clientId;
        private Uri redirectUri;
        private Uri authEndpoint;
        private Uri tokenEndpoint;
        private Uri registrationEndpoint;
        private List<String> scopes;

        /**
         * Adds "openid" before any other scope and reads both endpoint strings from Environment;
         * the setters can only add scopes, never remove this one.
         */
        public Builder() {
            addScopes("openid");
            authEndpoint = Uri.parse(Environment.getAuthEndpoint());
            tokenEndpoint = Uri.parse(Environment.getTokenEndpoint());
        }

        @NonNull
        public IdentityProvider build() {
            return new IdentityProvider(this);
        }

        public Builder setClientId(String clientId){
            this.clientId = clientId;
            return this;
        }

        public Builder setRedirectUri(String redirectUriStr){
            this.redirectUri = Uri.parse(redirectUriStr);
            return this;
        }

        public Builder addScopes(String scope) {
            getScopes().add(scope);
            return this;
        }

        /**
         * Appends in order and keeps duplicates, so a scope added twice appears twice in the
         * joined string.
         */
        public Builder addScopes(List<String> scopes){
            getScopes().addAll(scopes);
            return this;
        }

        /**
         * Creates the list on first use; synchronized so two threads cannot each create a separate
         * list.
         */
        private synchronized List<String> getScopes(){
            if (scopes == null){
                scopes = new ArrayList<>();
            }
            return scopes;
        }
    }
}
