package com.garnevo.stubs;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Part of the server stand-ins: the sign-in service (authorization endpoint and /token).
 */
public class SignInService {

    public SignInService(String clientId, byte[] clientSecret, String userId, String loginEmail, IssuedTokens tokens) {
    }

    MockResponse handle(RecordedRequest request) {
        return new MockResponse().setResponseCode(404);
    }
}
