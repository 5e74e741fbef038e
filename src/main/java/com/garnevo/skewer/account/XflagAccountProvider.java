/*
 * Process-wide holder of the logged-in account. init creates the single instance once and loads
 * any stored account from AccountPreferences. login and getAccount start LoginActivity, and
 * handleLoginActivityResult turns its result into a saved account and a callback, so the host
 * activity must forward onActivityResult to it. Only one login can be pending at a time; this is
 * tracked by authenticatorCallback and authenticatorRequestCode, which startLoginFlow sets and
 * handleLoginActivityResult clears. It also builds an HTTP client from the shared one.
 */
package com.garnevo.skewer.account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.garnevo.skewer.XflagEnvironment;
import com.garnevo.skewer.account.internal.AccountPreferences;
import com.garnevo.skewer.account.internal.LoginActivity;
import com.garnevo.skewer.annotation.InitializeMethod;
import com.garnevo.skewer.exception.ErrorCode;
import com.garnevo.skewer.net.HttpClientProvider;
import com.garnevo.skewer.token.XflagTokenException;

import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

@Keep
public class XflagAccountProvider {
    private static final String TAG = XflagAccountProvider.class.getSimpleName();

    /**
     * Null until init runs; getInstance throws until then, and term resets it for tests.
     */
    private static XflagAccountProvider provider;
    private static int reqCode;

    /**
     * Stays -1 until the first login, so handleLoginActivityResult ignores results until a login
     * has started.
     */
    private int authenticatorRequestCode = -1;

    /**
     * Non-null only while a login activity is pending; startLoginFlow rejects a second login while
     * it is set.
     */
    private AuthenticatorCallback authenticatorCallback;
    private final Context context;
    private final String redirectScheme;
    @VisibleForTesting AccountPreferences accountPreferences;
    private XflagAccount xflagAccount;

    private final ClientInfo clientInfo;

    private Locale locale;

    private final OkHttpClient okHttpClient;

    public interface AuthenticatorCallback {
        void onSuccess(XflagAccount xflagAccount);

        void onCancel();

        void onFail(XflagTokenException exception);
    }

    public static class ClientInfo {
        private final String clientId;
        private final byte[] signingKey;

        public ClientInfo(@NonNull String clientId, @NonNull byte[] signingKey) {
            this.clientId = clientId;
            this.signingKey = signingKey;
        }

        public String getClientId() {
            return clientId;
        }

        public byte[] getSigningKey() {
            return signingKey;
        }
    }

    @VisibleForTesting
    XflagAccountProvider(@NonNull Context context, @NonNull String redirectScheme, @NonNull ClientInfo clientInfo, boolean isDebug) {
        // Only the application context is held, so passing an Activity does not keep that Activity
        // alive.
        this.context = context.getApplicationContext();
        this.clientInfo = clientInfo;
        this.accountPreferences = new AccountPreferences(context);
        this.redirectScheme = redirectScheme;

        // The new builder starts from the shared client's settings, and the logging interceptor is
        // added only to this provider's copy.
        OkHttpClient.Builder builder = HttpClientProvider.getSharedHttpClient().newBuilder();
        if (isDebug) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BODY level logs full request and response bodies, so it is enabled only when isDebug
            // is true.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }
        okHttpClient = builder.build();
    }

    @NonNull
    public static XflagAccountProvider getInstance() {
        if (provider == null) {
            throw new IllegalStateException("XflagAccountProvider is not initialize");
        } else {
            return provider;
        }
    }

    @InitializeMethod
    public static void init(@NonNull Application context, XflagEnvironment environment) {
        // Only the client ID, signing key and debug flag are taken from the environment; the
        // redirect scheme comes from the xflag_account_scheme string resource, and the
        // environment's locale is not used.
        init(context, new ClientInfo(environment.getClientId(), environment.getSigningKey()), environment.isDebug());
    }

    public static void init(@NonNull Context context, @NonNull ClientInfo clientInfo, boolean isDebug) {
        init(context, context.getString(R.string.xflag_account_scheme), clientInfo, isDebug);
    }

    public static void init(@NonNull Context context, @NonNull ClientInfo clientInfo) {
        init(context, context.getString(R.string.xflag_account_scheme), clientInfo, false);
    }

    public static void init(@NonNull Context context, @NonNull String redirectScheme, @NonNull ClientInfo clientInfo, boolean isDebug) {
        // A repeated init keeps the first instance and ignores the new arguments, but it still
        // reloads the stored account.
        if (provider == null) {
            provider = new XflagAccountProvider(context, redirectScheme, clientInfo, isDebug);
        }
        provider.fetchAccount();
    }

    @VisibleForTesting
    static void setInstance(XflagAccountProvider newProvider) {
        provider = newProvider;
    }

    @VisibleForTesting
    static void term() {
        provider = null;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    @VisibleForTesting
    void fetchAccount() {
        // With no stored token, the in-memory account is left as it was, so it stays null on a
        // first init.
        if (accountPreferences.hasXflagAuthToken()) {
            xflagAccount = accountPreferences.getXflagAccount();
        }
    }

    /**
     * Returns null when no one is logged in; the interceptor then has no token generator.
     */
    public XflagAccount getLogindAccount() {
        return xflagAccount;
    }

    /**
     * Start the login activity; the result is delivered through handleLoginActivityResult().
     */
    public void login(Activity activity, int requestCode, AuthenticatorCallback callback) {
        // The wrapper also records the account in this provider when the login succeeds.
        startLoginFlow(activity, requestCode, new AccountProviderCallback(callback));
    }

    /**
     * Revoke current account info.
     */
    public void logout() {
        revokeAccount();
    }

    void revokeAccount() {
        // The in-memory account is cleared as well as the stored token, so getLogindAccount
        // returns null immediately afterwards.
        xflagAccount = null;
        accountPreferences.deleteXflagAuthToken();
    }

    @VisibleForTesting
    void saveAccount(XflagAccount xflagAccount) {
        // The account is persisted first, so a later init or fetchAccount restores it.
        accountPreferences.saveXflagAccount(xflagAccount);
        this.xflagAccount = xflagAccount;
    }

    public OkHttpClient getHttpClient() {
        return okHttpClient;
    }

    public boolean handleLoginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results that belong to other requests return false, so the caller can handle them
        // itself.
        if (authenticatorRequestCode != requestCode) {
            return false;
        }

        Log.v(TAG, "result code:" + resultCode);
        // The pending callback is cleared before it is invoked, so a callback may start a new
        // login without being rejected with TOO_MANY_CALL.
        AuthenticatorCallback callback = authenticatorCallback;
        authenticatorCallback = null;
        if (Activity.RESULT_OK == resultCode) {
            // fetch account that authorize
            if (data.hasExtra("authState")) {
                // The authState extra carries the account as JSON in the same format as toJson.
                final XflagAccount xflagAccount = XflagAccount.fromJson(data.getStringExtra("authState"));
                saveAccount(xflagAccount);
                if (callback != null) {
                    callback.onSuccess(xflagAccount);
                }
            } else if (callback != null) {
                // A RESULT_OK without authState is reported as LOGIN_FAILED.
                callback.onFail(new XflagTokenException(ErrorCode.LOGIN_FAILED, "response null"));
            }
        } else if (Activity.RESULT_CANCELED == resultCode) {
            if (callback != null) {
                callback.onCancel();
            }
        } else {
            if (callback != null) {
                // Any result other than OK or CANCELED is read as an error; a missing error_code
                // extra becomes UNKNOWN.
                int xflagTokenCode = data.getIntExtra("error_code", ErrorCode.UNKNOWN);
                String message = data.getStringExtra("error_message");
                callback.onFail(new XflagTokenException(xflagTokenCode, message));
            }
        }
        return true;
    }

    public void getAccount(Activity activity, int requestCode, AuthenticatorCallback callback) {
        // The wrapper makes the stored-account path also set the in-memory account.
        callback = new AccountProviderCallback(callback);
        if (accountPreferences.hasXflagAuthToken()) {
            // With a stored token, the callback is invoked right away, no activity is started and
            // requestCode is not used.
            callback.onSuccess(accountPreferences.getXflagAccount());
            return;
        }
        startLoginFlow(activity, requestCode, callback);
    }

    private void startLoginFlow(Activity activity, int requestCode, AuthenticatorCallback callback) {
        // The new callback receives TOO_MANY_CALL while the pending login and its callback are
        // left untouched.
        if (authenticatorCallback != null) {
            callback.onFail(new XflagTokenException(ErrorCode.TOO_MANY_CALL, "do not call login() concurrently"));
            return;
        }
        authenticatorCallback = callback;
        authenticatorRequestCode = requestCode;
        activity.startActivityForResult(LoginActivity.createLoginIntent(activity, clientInfo.getClientId(), redirectScheme), requestCode);
    }

    public Locale getLocale() {
        // A null locale falls back to the device default at the time of the call.
        return locale == null ? Locale.getDefault() : locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Deprecated
    public boolean hasAccountApp() {
        // Always returns false.
        return false;
    }

    /**
     * As an inner class it writes the provider's xflagAccount on success before forwarding each
     * event to postCallback, which may be null.
     */
    private class AccountProviderCallback implements AuthenticatorCallback {
        private final AuthenticatorCallback postCallback;

        public AccountProviderCallback() {
            this(null);
        }

        public AccountProviderCallback(AuthenticatorCallback callback) {
            postCallback = callback;
        }

        @Override
        public void onSuccess(XflagAccount xAccount) {
            xflagAccount = xAccount;
            if (postCallback != null) {
                postCallback.onSuccess(xAccount);
            }
        }

        @Override
        public void onCancel() {
            if (postCallback != null) {
                postCallback.onCancel();
            }
        }

        @Override
        public void onFail(XflagTokenException exception) {
            if (postCallback != null) {
                postCallback.onFail(exception);
            }
        }
    }
}
