/*
 * Obtains a signed token for the client from a system account of ACCOUNT_TYPE through
 * AccountManager, and turns it into an XflagAccount for the caller's callback. getToken first
 * checks that an authenticator for that type is registered. It then fetches the token of the one
 * existing account, or starts addAccount and, once that finishes, runs getToken again. Each
 * token's signature is checked against the client's signing key before its payload is parsed.
 * Every AccountManager result arrives asynchronously and is mapped to onSuccess, onFail or
 * onCancel.
 */
package com.garnevo.skewer.account.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.account.internal.jwt.TokenUtil;
import com.garnevo.skewer.exception.ErrorCode;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.util.Liblog;
import com.garnevo.skewer.util.SignatureVerifier;

import java.io.IOException;

public class AuthAppTokenProvider {
    private static final String TAG = AuthAppTokenProvider.class.getSimpleName();

    public static final String ACCOUNT_TYPE = "com.garnevo.auth.account";

    private final AccountManager manager;
    private final String clientId;
    private final TokenSigner signer;
    private final boolean debuggable;
    private final SignatureVerifier signatureVerifier;

    public AuthAppTokenProvider(@NonNull Context context, @NonNull XflagAccountProvider.ClientInfo clientInfo, boolean debuggable) {
        this.manager = AccountManager.get(context);
        this.clientId = clientInfo.getClientId();
        // The signer wraps the client's signing key, and parseToken uses it to check each token's
        // signature.
        this.signer = new ObfuscatedSigner(clientInfo.getSigningKey());
        this.debuggable = debuggable;
        this.signatureVerifier = new SignatureVerifier(context);
    }

    public boolean hasAccountApp() {
        return false;
    }

    /**
     * If validateAuthenticator rejects the authenticator, the callback gets FAKE_AUTHENTICATOR and
     * no accounts are queried. With zero accounts this goes to login, and with one or more it goes
     * to fetchAccount, which rejects more than one.
     */
    public void getToken(final Activity activity, final XflagAccountProvider.AuthenticatorCallback callback) {
        if (!validateAuthenticator()) {
            callback.onFail(new XflagTokenException(ErrorCode.FAKE_AUTHENTICATOR, "Authenticator is fake"));
            return;
        }

        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) {
            fetchAccount(accounts, callback);
        } else {
            login(activity, callback);
        }
    }

    /**
     * Unlike getToken, this never checks the authenticator or starts a login: with no account of
     * this type the callback just gets onCancel.
     */
    public void fetchAccount(final XflagAccountProvider.AuthenticatorCallback callback) {
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) {
            fetchAccount(accounts, callback);
        } else {
            callback.onCancel();
        }
    }

    /**
     * Requires exactly one account; two accounts fail as ACCOUNT_DUPLICATE with the message
     * "account count:2". The requested token type is the client ID. With notifyAuthFailure true,
     * an authenticator that needs user input gets a notification posted and returns no token, and
     * parseToken reports that as INVALID_TOKEN.
     */
    private void fetchAccount(Account[] accounts, final XflagAccountProvider.AuthenticatorCallback callback) {
        if (accounts.length != 1) {
            callback.onFail(new XflagTokenException(ErrorCode.ACCOUNT_DUPLICATE,"account count:" + accounts.length));

            return;
        }

        Bundle options = new Bundle();

        manager.getAuthToken(accounts[0], clientId, options, true, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    Log.v(TAG, "call callBack");
                    String jws = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);

                    XflagAccount account = parseToken(jws);
                    callback.onSuccess(account);
                } catch (OperationCanceledException e) {
                    callback.onCancel();
                } catch (IOException e) {
                    callback.onFail(new XflagTokenException(ErrorCode.CONNECTION_ERROR, e));
                } catch (AuthenticatorException e) {
                    callback.onFail(new XflagTokenException(ErrorCode.AUTH_FAILED, e));
                } catch (XflagTokenException e) {
                    callback.onFail(e);
                }
            }
        }, null);
    }

    /**
     * A null token, a token without three dot-separated parts, or a failed signature all give
     * INVALID_TOKEN; only a verified token's middle part is parsed.
     */
    private XflagAccount parseToken(String jws) throws XflagTokenException {
        if (jws == null) {
            throw new XflagTokenException(ErrorCode.INVALID_TOKEN);
        }

        if (!TokenUtil.verifySignature(jws, signer)) {
            throw new XflagTokenException(ErrorCode.INVALID_TOKEN);
        }

        return XflagAccount.fromJson(TokenUtil.getPayload(jws));
    }

    /**
     * The activity lets AccountManager open the authenticator's sign-in screen. On success the new
     * account is not used directly: getToken runs again, so the authenticator is re-validated and
     * the account is looked up afresh.
     */
    public void login(final Activity activity, final XflagAccountProvider.AuthenticatorCallback callback) {
        Bundle options = new Bundle();

        Log.v(TAG, "account not found");

        manager.addAccount(ACCOUNT_TYPE, clientId, null, options, activity, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                Log.e(TAG, "acc account callback");
                try {
                    future.getResult();
                    getToken(activity, callback);
                } catch (OperationCanceledException e) {
                    callback.onCancel();
                } catch (IOException e) {
                    callback.onFail(new XflagTokenException(ErrorCode.CONNECTION_ERROR, e));
                } catch (AuthenticatorException e) {
                    callback.onFail(new XflagTokenException(ErrorCode.AUTH_FAILED, e));
                }
            }
        }, null);
    }


    public void deleteToken() {
        if (!hasAccountApp()) {
            return;
        }

        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        Bundle options = new Bundle();

        // Each account's current token is fetched and then invalidated, so a later getAuthToken
        // must ask the authenticator again; failures are only logged.
        for (Account account : accounts) {
            manager.getAuthToken(account, clientId, options, true, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        String jws = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                        manager.invalidateAuthToken(ACCOUNT_TYPE, jws);
                    } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                        Liblog.w(TAG, "logout fail", e);
                    }
                }
            }, null);
        }
    }

    /**
     * Only the first registered authenticator whose type equals ACCOUNT_TYPE decides, and with
     * none registered the result stays false. Outside debug builds the answer comes from
     * SignatureVerifier for the package that registered it.
     */
    private boolean validateAuthenticator() {
        boolean result = false;
        for (AuthenticatorDescription ad : manager.getAuthenticatorTypes()) {
            if (ACCOUNT_TYPE.equals(ad.type)) {
                if (debuggable) {
                    // debug builds skip the signature check
                    result = true;
                } else {
                    String sha256 = "";
                    result = signatureVerifier.verify(ad.packageName, sha256);
                }
                break;
            }
        }

        return result;
    }


}
