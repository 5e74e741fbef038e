/*
 * Runs the whole login as a short-lived activity and returns its outcome through setResult. The
 * first onStart clears stale requests and opens the login tab. When the activity starts again
 * after the redirect, onStart reads the stored authorization response and either exchanges its
 * code through ChromeTokenProvider or fails. loginPhase, which survives recreation, tells these
 * passes apart, and the authorized flag in AccountPreferences decides whether a response is
 * expected.
 */
package com.garnevo.skewer.account.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.garnevo.skewer.account.R;
import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.exception.ErrorCode;
import com.garnevo.skewer.token.XflagTokenException;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;

public class LoginActivity extends AppCompatActivity {
    public static final String KEY_AUTH_STATE = "authState";
    public static final String KEY_EXTERNAL_BROWSER_URL = "url";
    /**
     * RESULT_OK is -1 and RESULT_CANCELED is 0, so -2 lets the caller tell a failure apart from
     * both.
     */
    public static final int RESULT_FAIL = -2;
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_ERROR_MESSAGE = "error_message";

    private static final String EXTRA_CLIENT_ID = "clientId";
    private static final String EXTRA_REDIRECT_SCHEME = "redirectScheme";

    private static final String TAG = LoginActivity.class.getSimpleName();
    public static final String KEY_IS_LOGIN_PHASE = "is_login_phase";

    private boolean loginPhase;
    private XflagAccountProvider accountProvider;
    private ChromeTokenProvider tokenProvider;
    /**
     * Both branches set a result and finish; on success the account's JSON is returned under
     * KEY_AUTH_STATE, and on failure the error code and message are returned.
     */
    private XflagTokenProvider.Callback loginCallback = new XflagTokenProvider.Callback() {
        @Override
        public void onSuccess(XflagAccount account) {
            Log.d(TAG, "Token request complete");
            Intent intent = new Intent();
            intent.putExtra(KEY_AUTH_STATE, account.toJson());
            setResult(RESULT_OK, intent);

            finish();
        }

        @Override
        public void onFail(XflagTokenException err) {
            Log.d(TAG, "login failed: ", err);
            Intent intent = new Intent();
            intent.putExtra(KEY_ERROR_CODE, err.getCode());
            intent.putExtra(KEY_ERROR_MESSAGE, err.getMessage());
            setResult(RESULT_FAIL, intent);

            finish();
        }
    };
    private String redirectScheme;
    private String clientId;

    public static Intent createLoginIntent(@NonNull Context context, @NonNull String clientId, @NonNull String redirectScheme) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_CLIENT_ID, clientId);
        intent.putExtra(EXTRA_REDIRECT_SCHEME, redirectScheme);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores loginPhase after recreation, so onStart does not start a second login.
        if (savedInstanceState != null) {
            this.loginPhase = savedInstanceState.getBoolean(KEY_IS_LOGIN_PHASE, false);
        }
        Intent intent = getIntent();
        if (intent != null){
            this.redirectScheme = intent.getStringExtra(EXTRA_REDIRECT_SCHEME);
            this.clientId = intent.getStringExtra(EXTRA_CLIENT_ID);
        }

        accountProvider = XflagAccountProvider.getInstance();

        try {
            this.tokenProvider = new ChromeTokenProvider.Builder(this)
                    .setClientInfo(accountProvider.getClientInfo())
                    .setRedirectUriScheme(redirectScheme)
                    .setToolbarColor(getColorCompat(R.color.colorChromeToolbar))
                    .setHttpClient(accountProvider.getHttpClient())
                    .build();
        } catch (XflagTokenException e) {
            loginCallback.onFail(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the newer intent, so onStart reads its extras, such as an error or a browser URL,
        // instead of those of the intent that first created the activity.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AccountPreferences preferences = new AccountPreferences(this);

        // In a login phase with no authorized flag, the tab was left without a completed
        // authorization, so pending requests are cleared and the result is RESULT_CANCELED.
        if (loginPhase && !preferences.isAuthorized()) {
            preferences.clearAllEntryAuthorizationRequests();

            setResult(RESULT_CANCELED);
            finish();
        } else if (preferences.isAuthorized() || loginPhase) {
            // According to AppAuth statement, we have already got code from OAuth provider.
            preferences.expireAuthorized();
            // This branch runs only when the flag was set, since a login phase without it ended
            // above; expiring the flag first means only this pass handles the response.
            AuthorizationResponse response = preferences.getAuthorizationResponse();

            Intent intent = getIntent();
            // No stored response means the authorization failed; the error, if any, is read from
            // the intent.
            if (response == null) {
                    AuthorizationException ex = AuthorizationException.fromIntent(intent);
                    if (ex != null) {
                        Log.v(TAG, "code response:" +  ex.getLocalizedMessage());
                    }

                String url = intent.getStringExtra(KEY_EXTERNAL_BROWSER_URL);
                // With an "external_browser" error and a non-empty url extra, the URL is opened in
                // a browser and the login is reported as interrupted; any other case, including no
                // error at all, is LOGIN_FAILED.
                if (url != null && !url.isEmpty() && isExternalBrowserError(ex)) {
                    Uri uri = Uri.parse(url);
                    startActivity(
                            tokenProvider.getBrowserSupport().buildBrowserIntent(uri)
                    );

                    loginCallback.onFail(new XflagTokenException(ErrorCode.LOGIN_INTERRUPTED, ex));
                } else {
                    loginCallback.onFail(new XflagTokenException(ErrorCode.LOGIN_FAILED, ex));
                }

                finish();
            } else {
                // exchanges the code for the access token
                tokenProvider.exchangeToken(response, loginCallback);
            }
        }  else {
            // login
            preferences.clearAllEntryAuthorizationRequests();

            // loginPhase is set after login opens the tab, so the next onStart takes one of the
            // two branches above.
            tokenProvider.login();
            this.loginPhase = true;
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_IS_LOGIN_PHASE, loginPhase);
    }

    @Override
    protected void onDestroy() {
        if (tokenProvider != null) {
            // tokenProvider stays null if its Builder threw in onCreate.
            tokenProvider.close();
        }

        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Resets loginPhase, so state saved after finishing no longer marks a login as in
        // progress.
        loginPhase = false;
    }

    private int getColorCompat(@ColorRes int color) {
        // Context.getColor exists from API 23; earlier versions use Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getColor(color);
        } else {
            return getResources().getColor(color);
        }
    }

    /**
     * Returns false for a null exception or one without an error string; only the exact error
     * "external_browser" returns true.
     */
    private boolean isExternalBrowserError(@Nullable AuthorizationException e ) {
        if (e == null) {
            return false;
        }

        if (e.error == null) {
            return false;
        }

        return e.error.equals("external_browser");
    }
}
