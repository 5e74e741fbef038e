/*
 * Checks that fromDelegatedTokenJson shifts a parent token's roles onto a child client and swaps
 * in a derived token secret.
 */
package com.garnevo.skewer.account;

import static org.junit.Assert.assertEquals;

import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.TokenSigner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XflagAccountTest {

    @Test
    public void delegatedTokenShiftsTheRoles() throws Exception {
        // The secret is TextCodec-encoded, in the same form a token carries it.
        String secret = new TextCodec().encode("raw-secret");
        TokenSigner signer = new TokenSigner("delegate-key".getBytes());
        String raw = "{\"iss\":\"origin\",\"aud\":\"parent\",\"sub\":\"user-1\",\"jti\":\"jwt-1\",\"token_secret\":\"" + secret + "\"}";

        JSONObject account = new JSONObject(XflagAccount.fromDelegatedTokenJson("child", raw, signer).toJson());

        assertEquals("child", account.getString("aud"));
        assertEquals("parent", account.getString("iss"));
        // The old iss is kept as origin_client_id, while jti also becomes token_id.
        assertEquals("origin", account.getString("origin_client_id"));
        assertEquals("user-1", account.getString("sub"));
        assertEquals("jwt-1", account.getString("token_id"));
        assertEquals("jwt-1", account.getString("jti"));
        // The stored secret must be the signer's derivation from the encoded input, not the input
        // itself.
        assertEquals(signer.createDelegatedTokenSecret(secret), account.getString("token_secret"));
    }
}
