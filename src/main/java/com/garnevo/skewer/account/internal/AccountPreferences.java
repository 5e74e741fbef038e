/*
 * Persists login state for the account flow in a private SharedPreferences file. It holds the
 * serialized account, an authorized flag, one pending AppAuth authorization request per state
 * value, and the latest authorization response. Requests are keyed by their state, so a redirect
 * can be matched to the request that produced it; there is only one response slot. Saving an
 * account clears the stored response, and each delete checks for its key first, so nothing is
 * written when the key is absent. Additions use apply, which updates memory at once and writes to
 * disk in the background; removals use commit, which writes before returning.
 */
package com.garnevo.skewer.account.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garnevo.skewer.account.XflagAccount;

import java.util.Set;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

import org.json.JSONException;

public class AccountPreferences {
    private static final String PREFERENCES_NAME = "xflag.account";
    private static final String AUTH_TOKEN_NAME = "account_token";
    private static final String AUTHORIZED_FLAG = "auth_flag";
    private static final String AUTH_JSON_RESPONSE = "json_response";
    /**
     * Prefix for request keys; the request's state is appended, so state "abc" is stored under
     * "json_request_abc", and clearAllEntryAuthorizationRequests removes by this prefix.
     */
    private static final String AUTH_JSON_REQUEST = "json_request_";

    /**
     * Every accessor reads and writes this one file, named by PREFERENCES_NAME.
     */
    private SharedPreferences preferences;

    public AccountPreferences(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getXflagAuthToken() {
        return preferences.getString(AUTH_TOKEN_NAME, null);
    }

    public boolean hasXflagAuthToken() {
        return preferences.contains(AUTH_TOKEN_NAME);
    }

    public void putXflagAuthToken(final @NonNull String authToken) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AUTH_TOKEN_NAME, authToken);

        editor.apply();
    }

    /**
     * Lint flags commit here; commit is used so the removal is on disk before the method returns.
     */
    @SuppressLint("CommitPrefEdits")
    public void deleteXflagAuthToken() {
        if (hasXflagAuthToken()) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(AUTH_TOKEN_NAME);

            editor.commit();
        }
    }

    /**
     * The account's JSON is stored under the token key, so getXflagAuthToken then returns that
     * JSON; the stored authorization response is dropped once an account exists.
     */
    public void saveXflagAccount(final @NonNull XflagAccount account) {
        putXflagAuthToken(account.toJson());

        deleteJsonResponse();
    }

    @Nullable
    public XflagAccount getXflagAccount() {
        // No stored token means no account; otherwise parsing is left to XflagAccount.fromJson.
        if (!hasXflagAuthToken()) {
            return null;
        } else {
            return XflagAccount.fromJson(getXflagAuthToken());
        }
    }

    public void setAuthorized(final boolean authorized) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AUTHORIZED_FLAG, authorized);

        editor.apply();
    }

    public boolean isAuthorized() {
        // Defaults to false when the flag was never set or has been expired.
        return preferences.getBoolean(AUTHORIZED_FLAG, false);
    }

    public void expireAuthorized() {
        if (preferences.contains(AUTHORIZED_FLAG)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(AUTHORIZED_FLAG);

            editor.commit();
        }
    }

    private void saveJsonRequest(final @NonNull String jsonRequest, final @NonNull String state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AUTH_JSON_REQUEST + state, jsonRequest);

        editor.apply();
    }

    public void saveAuthorizationRequest(final @NonNull AuthorizationRequest request) {
        saveJsonRequest(request.jsonSerializeString(), request.state);
    }

    private String getJsonRequest(final @NonNull String state) {
        return preferences.getString(AUTH_JSON_REQUEST + state, null);
    }

    @Nullable
    public AuthorizationRequest getAuthorizationRequest(final @NonNull String state) {
        String jsonRequest = getJsonRequest(state);
        // A missing key (null) and an empty string both count as no request; JSON that fails to
        // parse also yields null rather than an exception.
        if (TextUtils.isEmpty(jsonRequest)) {
            return null;
        } else {
            try {
                return AuthorizationRequest.jsonDeserialize(jsonRequest);
            } catch (JSONException error) {
                return null;
            }
        }
    }

    public void deleteJsonRequest(final @NonNull String state) {
        String jsonRequest = getJsonRequest(state);

        if (jsonRequest != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(AUTH_JSON_REQUEST + state);
            editor.commit();
        }
    }

    public void clearAllEntryAuthorizationRequests() {
        // All removals go through one editor and are written by a single commit; keys without the
        // prefix, such as the token and the response, are kept.
        Set<String> keys = preferences.getAll().keySet();
        SharedPreferences.Editor editor = preferences.edit();
        for (String key: keys) {
            if (key.startsWith(AUTH_JSON_REQUEST)) {
                editor.remove(key);
            }
        }

        editor.commit();
    }

    private void saveJsonResponse(final @NonNull String jsonResponse) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AUTH_JSON_RESPONSE, jsonResponse);

        editor.apply();
    }

    public void saveAuthorizationResponse(final @NonNull AuthorizationResponse response) {
        saveJsonResponse(response.jsonSerializeString());
    }

    private String getJsonResponse() {
        return preferences.getString(AUTH_JSON_RESPONSE, null);
    }

    @Nullable
    public AuthorizationResponse getAuthorizationResponse() {
        String json = preferences.getString(AUTH_JSON_RESPONSE, null);

        // Null, empty or unparseable JSON all give null.
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            try {
                return AuthorizationResponse.jsonDeserialize(json);
            } catch (JSONException error) {
                return null;
            }
        }
    }

    public void deleteJsonResponse() {
        String jsonResponse = getJsonResponse();

        if (jsonResponse != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(AUTH_JSON_RESPONSE);
            editor.commit();
        }
    }
}
