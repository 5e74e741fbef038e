/*
 * Holds the token type and ID token from a JSON token-exchange reply, keyed token_type and
 * id_token, and decodes it through the shared TOKEN_GSON instance.
 */
package com.garnevo.skewer.account.internal.jwt;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.google.gson.FieldNamingPolicy;
import com.garnevo.skewer.json.XflagGson;

@JsonSerializable(fieldNamingPolicy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
public class ExchangeTokenResponse {

    String tokenType;
    String idToken;

    /**
     * A key that is missing or null in the input leaves its field null, so both getters may return
     * null.
     */
    public static ExchangeTokenResponse fromJson(String json) {
        return XflagGson.TOKEN_GSON.fromJson(json, ExchangeTokenResponse.class);
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getIdToken() {
        return idToken;
    }

}
