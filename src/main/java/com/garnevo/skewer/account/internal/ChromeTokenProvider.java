/*
 * Drives the OAuth authorization code login in a Custom Tab, then trades the returned code for an
 * account. login builds an AppAuth authorization request from the IdentityProvider settings and
 * hands it, with a styled tab intent, to the authorization service. Once the response has come
 * back through the redirect, exchangeToken signs a JWT client assertion, posts the token request
 * with OkHttp and reports the account or an XflagTokenException through the Callback. Both phases
 * share the client id, redirect URI and signer set up in the constructor, and close must be called
 * to release the authorization service.
 */
package com.garnevo.skewer.account.internal;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.garnevo.account.shared.ObfuscatedSigner;
import com.garnevo.account.shared.jwt.JwtBuilder;
import com.garnevo.skewer.account.R;
import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.account.internal.jwt.ExchangeTokenResponse;
import com.garnevo.skewer.exception.ErrorCode;
import com.garnevo.skewer.locale.LocaleCompat;
import com.garnevo.skewer.net.HttpClientProvider;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenException;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.BrowserSupport;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.XflagAuthorizationService;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ChromeTokenProvider implements XflagTokenProvider, Closeable {

    private static final String TAG = ChromeTokenProvider.class.getSimpleName();
    /**
     * Standard OAuth client assertion type for a JWT bearer assertion, sent as
     * client_assertion_type next to the signed client_assertion.
     */
    private static final String ASSERTION_TYPE_VALUE = "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";
    private static final String ASSERTION_NAME = "client_assertion";
    private static final String ASSERTION_TYPE_NAME = "client_assertion_type";

    @NonNull
    private final OkHttpClient httpClient;
    @NonNull
    private final XflagAuthorizationService authService;
    @NonNull
    private final BrowserSupport browserSupport;
    private final String redirectUri;
    private final int toolbarColor;
    @NonNull
    private final TokenSigner tokenSigner;
    private IdentityProvider identityProvider;

    ChromeTokenProvider(@NonNull Builder builder) {
        // When no client is set on the Builder, the shared client from HttpClientProvider is used.
        httpClient = builder.httpClient != null ? builder.httpClient : HttpClientProvider.getSharedHttpClient();
        // The path is appended to the scheme, so scheme "com.example.app" gives the redirect URI
        // "com.example.app:/oauth2redirect"; IdentityProvider gets the same string.
        redirectUri = builder.redirectUriScheme + XflagTokenProvider.REDIRECT_PATH;
        toolbarColor = builder.toolbarColor;
        authService = builder.authService;
        browserSupport = builder.browserSupport;
        // One signer built from the client's signing key is used both to sign the token request
        // assertion and to build the account from the id token.
        tokenSigner = new ObfuscatedSigner(builder.clientInfo.getSigningKey());

        identityProvider = new IdentityProvider.Builder()
                .setClientId(builder.clientInfo.getClientId())
                .setRedirectUri(redirectUri)
                .build();
    }

    public void login() {
        // IdentityProvider.retrieveConfig calls this back at once, on the calling thread, with no
        // exception, so the request is built and launched before login returns; an error would
        // only be logged, with nothing reported to a callback.
        AuthorizationServiceConfiguration.RetrieveConfigurationCallback retrieveConfigurationCallback =
                new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
            @Override
            public void onFetchConfigurationCompleted(
                    @Nullable AuthorizationServiceConfiguration serviceConfiguration,
                    @Nullable AuthorizationException ex) {
                if (ex != null) {
                    Log.e(TAG, "google authorization error", ex);
                } else {
                    makeAuthRequest(serviceConfiguration, identityProvider);
                }
            }
        };

        identityProvider.retrieveConfig(retrieveConfigurationCallback);
    }

    private void makeAuthRequest(@NonNull AuthorizationServiceConfiguration serviceConfiguration,
                                 @NonNull IdentityProvider identityProvider) {
        Map<String, String> additionalParameters = new HashMap<>();
        // The hl parameter carries the language tag of the account provider's locale to the
        // authorization endpoint.
        Locale locale = XflagAccountProvider.getInstance().getLocale();
        additionalParameters.put("hl", LocaleCompat.toLanguageTag(locale));

        // AppAuth's builder also generates the state and a PKCE code verifier; that verifier is
        // read back from the response in createTokenExchangeRequest.
        AuthorizationRequest authRequest = new AuthorizationRequest.Builder(
                serviceConfiguration,
                identityProvider.getClientId(),
                ResponseTypeValues.CODE,
                identityProvider.getRedirectUri()
        ).setScope(identityProvider.getScope())
                .setAdditionalParameters(additionalParameters)
                .build();

        Log.d(TAG, "Making auth request to " + serviceConfiguration.authorizationEndpoint);
        Log.d(TAG, "auth url :" + authRequest.toUri().toString());

        CustomTabsIntent chromeTab = authService.createCustomTabsIntentBuilder()
                .setToolbarColor(toolbarColor)
                .build();

        browserSupport.removeCustomTabsExtraIfNeeded(chromeTab);

        authService.performAuthorizationRequest(authRequest, chromeTab);
    }

    /**
     * Builds the token request from the authorization response and adds, as the client assertion,
     * a JWT built from the original request's code verifier and the client id and signed with
     * tokenSigner.
     */
    private TokenRequest createTokenExchangeRequest(@NonNull AuthorizationResponse response) {
        Map<String, String> additionalParameters = new HashMap<>();
        String assertion = JwtBuilder.createTokenRequestJwt(
                response.request.codeVerifier,
                identityProvider.getClientId(),
                tokenSigner);
        additionalParameters.put(ASSERTION_TYPE_NAME, ASSERTION_TYPE_VALUE);
        additionalParameters.put(ASSERTION_NAME, assertion);
        return response.createTokenExchangeRequest(additionalParameters);
    }

    public void exchangeToken(AuthorizationResponse authorizationResponse, final Callback callback) {
        // exchanges the code for the access token
        TokenRequest request = createTokenExchangeRequest(authorizationResponse);
        // The AppAuth request is used only for its parameters, which are copied into a form body;
        // OkHttp, not AppAuth, posts it to the IdentityProvider's token endpoint.
        Map<String, String> body = request.getRequestParameters();
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (String key : body.keySet()) {
            formBuilder.add(key, body.get(key));
        }

        Request httpRequest = new Request.Builder()
                .post(formBuilder.build())
                .url(identityProvider.getTokenEndpoint().toString())
                .build();

        // enqueue runs the call asynchronously, so the callback is invoked on an OkHttp background
        // thread and not on the caller's thread.
        httpClient.newCall(httpRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(new XflagTokenException(ErrorCode.CONNECTION_ERROR, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful covers codes 200 to 299. Codes of 500 and above become
                // AUTH_SERVER_ERROR with the raw body. Other codes, such as 400, are parsed as an
                // OAuth error response from a peeked copy of the body.
                if (!response.isSuccessful()) {
                    if (response.code() >= 500) {
                        callback.onFail(new XflagTokenException(ErrorCode.AUTH_SERVER_ERROR, response.body().string()));
                    } else {
                        callback.onFail(XflagTokenException.fromErrorResponse(response.peekBody(Long.MAX_VALUE)));
                    }

                    return;
                }

                // The body is read once into a string; a body that ExchangeTokenResponse or
                // XflagAccount rejects is reported as the thrown XflagTokenException, and the
                // finally block closes the response whichever way this block ends.
                try {
                    String responseBody = response.body().string();
                    Log.v(TAG, "body length:" + responseBody.length());
                    try {
                        ExchangeTokenResponse exchangeResponse = ExchangeTokenResponse.fromJson(responseBody);
                        callback.onSuccess(XflagAccount.fromToken(exchangeResponse.getIdToken(), tokenSigner));
                    } catch (XflagTokenException e) {
                        callback.onFail(e);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Disposes the authorization service; LoginActivity calls this from onDestroy.
     */
    @Override
    public void close() {
        authService.dispose();
    }

    public BrowserSupport getBrowserSupport() {
        return browserSupport;
    }

    public static class Builder {
        @Nullable
        private OkHttpClient httpClient;
        @NonNull
        private XflagAuthorizationService authService;
        @NonNull
        private BrowserSupport browserSupport;
        private String redirectUriScheme;
        @ColorInt
        private int toolbarColor;
        private XflagAccountProvider.ClientInfo clientInfo;

        /**
         * Refreshes the browser package cache before creating the authorization service, and takes
         * the default toolbar color from the colorChromeToolbar resource.
         */
        public Builder(@NonNull Context context) throws XflagTokenException {
            this.browserSupport = new BrowserSupport(context);
            this.toolbarColor = ContextCompat.getColor(context, R.color.colorChromeToolbar);

            browserSupport.forceUpdateBrowserPackageCache();
            this.authService = new XflagAuthorizationService(context);
        }

        @NonNull
        public ChromeTokenProvider build() {
            return new ChromeTokenProvider(this);
        }

        public Builder setHttpClient(OkHttpClient val) {
            this.httpClient = val;
            return this;
        }

        /**
         * Required: the constructor reads the client id and the signing key from it.
         */
        public Builder setClientInfo(@NonNull XflagAccountProvider.ClientInfo clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }

        /**
         * Scheme of the OAuth redirect URI.
         */
        public Builder setRedirectUriScheme(String val) {
            this.redirectUriScheme = val;
            return this;
        }

        /**
         * Color of the Chrome Custom Tabs toolbar, as a color value and not a resource id. It
         * defaults to R.color.colorChromeToolbar.
         */
        public Builder setToolbarColor(@ColorInt int color) {
            this.toolbarColor = color;
            return this;
        }
    }
}
