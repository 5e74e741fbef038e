package net.openid.appauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garnevo.skewer.account.internal.AccountPreferences;
import com.garnevo.skewer.account.internal.LoginActivity;

/**
 * Receives the browser's redirect ({@code <scheme>:/oauth2redirect?code=…&state=…}), drops the
 * response that an earlier attempt left, keeps the response for the request of that state, and
 * brings the waiting LoginActivity back. A redirect with {@code error=…} hands LoginActivity the
 * error and the redirect's {@code url} instead.
 */
public class XflagRedirectUriReceiverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        AccountPreferences preferences = new AccountPreferences(this);
        preferences.deleteJsonResponse();
        String state = uri.getQueryParameter("state");

        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (uri.getQueryParameter(AuthorizationException.PARAM_ERROR) != null) {
            loginIntent.putExtras(AuthorizationException.fromOAuthRedirect(uri).toIntent());
            loginIntent.putExtra(LoginActivity.KEY_EXTERNAL_BROWSER_URL, uri.getQueryParameter("url"));
        } else if (state != null) {
            AuthorizationRequest request = preferences.getAuthorizationRequest(state);
            if (request != null) {
                preferences.saveAuthorizationResponse(new AuthorizationResponse.Builder(request).fromUri(uri).build());
            }
        }
        preferences.setAuthorized(true);
        if (state != null) {
            preferences.deleteJsonRequest(state);
        }
        startActivity(loginIntent);
        finish();
    }
}
