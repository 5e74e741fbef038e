package com.garnevo.stubs;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Part of the server stand-ins: the platform API (/backups..., /connect...) and the cloud storage.
 */
public class PlatformApiService {

    public PlatformApiService(IssuedTokens tokens, StandInServer server) {
    }

    MockResponse handle(RecordedRequest request) {
        return new MockResponse().setResponseCode(404);
    }
}
