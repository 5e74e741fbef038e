package com.garnevo.skewer.account.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.account.internal.jwt.TokenUtil;
import com.garnevo.skewer.token.SignatureAlgorithm;
import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.token.XflagTokenHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthAppTokenProviderTest {
    private static final String CLIENT_ID = "client";
    private static final byte[] KEY = "client-signing-key-0123456789abcdef".getBytes();
    /**
     * These claims are signed into every token here; on success the user id and issuer come back
     * from them.
     */
    private static final String CLAIMS = "{\"iss\":\"auth-app\",\"sub\":\"user-1\",\"aud\":\"client\"}";

    private Activity activity;
    private AccountManager manager;
    /**
     * The account type must be ACCOUNT_TYPE for the provider's lookup to find it.
     */
    private Account account = new Account("player", AuthAppTokenProvider.ACCOUNT_TYPE);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = AccountManager.get(activity);
    }

    @Test
    public void getTokenGivesTheVerifiedAccount() throws Exception {
        shadowOf(manager).addAuthenticator(AuthAppTokenProvider.ACCOUNT_TYPE);
        shadowOf(manager).addAccount(account);
        // The auth token type is the client id, so the provider finds the token under that type.
        manager.setAuthToken(account, CLIENT_ID, jws(new ObfuscatedSigner(KEY)));

        // The result string joins the outcome with the user id and issuer, or with the failure
        // code.
        assertEquals("success user-1 auth-app", getToken(true));
    }

    @Test
    public void authenticatorMissingOrNotDebuggableGives120() throws Exception {
        shadowOf(manager).addAccount(account);
        manager.setAuthToken(account, CLIENT_ID, jws(new ObfuscatedSigner(KEY)));
        // No authenticator is registered yet, so even a valid token fails with 120.
        assertEquals("fail 120", getToken(true));

        shadowOf(manager).addAuthenticator(AuthAppTokenProvider.ACCOUNT_TYPE);
        // With the authenticator present but debuggable false, the same code 120 comes back.
        assertEquals("fail 120", getToken(false));
    }

    @Test
    public void accountCountAndSignatureAreChecked() throws Exception {
        shadowOf(manager).addAuthenticator(AuthAppTokenProvider.ACCOUNT_TYPE);
        AuthAppTokenProvider provider = provider(true);
        Result result = new Result();
        provider.fetchAccount(result);
        // With no account at all, fetchAccount reports a cancel rather than a failure.
        assertEquals("cancel", result.text);

        shadowOf(manager).addAccount(account);
        shadowOf(manager).addAccount(new Account("other", AuthAppTokenProvider.ACCOUNT_TYPE));
        // Two accounts of the type give 121, even though one holds a valid token.
        assertEquals("fail 121", getToken(true));

        shadowOf(manager).removeAllAccounts();
        shadowOf(manager).addAccount(account);
        manager.setAuthToken(account, CLIENT_ID, jws(new TokenSigner(KEY)));
        assertEquals("fail 101", getToken(true));
    }

    private AuthAppTokenProvider provider(boolean debuggable) {
        return new AuthAppTokenProvider(activity, new XflagAccountProvider.ClientInfo(CLIENT_ID, KEY), debuggable);
    }

    private String getToken(boolean debuggable) {
        Result result = new Result();
        provider(debuggable).getToken(activity, result);
        // Idles the main looper so AccountManager's queued work and the callback have run before
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return result.text;
    }

    private static String jws(TokenSigner signer) throws Exception {
        TextCodec codec = new TextCodec();
        String head = TokenUtil.join(codec.encode(XflagTokenHeader.getDefault().toJson()), codec.encode(CLAIMS));
        // Builds header.payload.signature: the TextCodec-encoded default header and CLAIMS joined
        // by a dot, then the HS256 signature from the given signer.
        return TokenUtil.join(head, signer.getEncodedSignature(SignatureAlgorithm.HS256, head));
    }

    private static class Result implements XflagAccountProvider.AuthenticatorCallback {
        /**
         * Records the last outcome as one string, so each check is a single comparison.
         */
        String text;

        @Override
        public void onSuccess(XflagAccount account) {
            text = "success " + account.getUserId() + " " + account.getIssuer();
        }

        @Override
        public void onCancel() {
            text = "cancel";
        }

        @Override
        public void onFail(XflagTokenException exception) {
            text = "fail " + exception.getCode();
        }
    }
}
