package com.garnevo.stubs;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the server stand-ins: the API tokens that the sign-in stand-in issued, each token_id
 * with its user and token_secret, which the platform API stand-in checks requests against.
 */
public class IssuedTokens {
    private final Map<String, String[]> tokens = new HashMap<>();

    public synchronized void add(String tokenId, String userId, String tokenSecret) {
        tokens.put(tokenId, new String[]{userId, tokenSecret});
    }

    /** The user the token was issued to, or null for an unknown token_id. */
    public synchronized String userOf(String tokenId) {
        String[] token = tokens.get(tokenId);
        return token == null ? null : token[0];
    }

    /** The token_secret (base64url) issued with the token, or null for an unknown token_id. */
    public synchronized String secretOf(String tokenId) {
        String[] token = tokens.get(tokenId);
        return token == null ? null : token[1];
    }
}
