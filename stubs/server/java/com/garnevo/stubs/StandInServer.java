package com.garnevo.stubs;

import com.garnevo.skewer.net.Environment;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the platform's servers on 127.0.0.1, for the example and the tests: the sign-in
 * service (SignInService: /oauth2/auth, /token), the platform API (PlatformApiService:
 * /backups..., /connect...) and the cloud storage (/storage/...), on one port.
 * {@link #endpoint()} is what Environment.setEndpoint takes to reach it.
 */
public class StandInServer {
    public static final String AUTH_PATH = "/oauth2/auth";

    private final MockWebServer server = new MockWebServer();
    private final IssuedTokens tokens = new IssuedTokens();
    private final SignInService signIn;
    private final PlatformApiService api;

    public StandInServer(String clientId, byte[] clientSecret, String userId, String loginEmail) {
        signIn = new SignInService(clientId, clientSecret, userId, loginEmail, tokens);
        api = new PlatformApiService(tokens, this);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.equals(AUTH_PATH) || path.equals("/token")) {
                    return signIn.handle(request);
                }
                return api.handle(request);
            }
        });
    }

    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** The base URL of this server, without a trailing slash, followed by the path. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    public Environment.EndpointProvider endpoint() {
        return new Environment.EndpointProvider() {
            @Override
            public String getApiEndpoint() {
                return url("");
            }

            @Override
            public String getAuthEndpoint() {
                return url(AUTH_PATH);
            }
        };
    }

    public SignInService signIn() {
        return signIn;
    }

    public PlatformApiService api() {
        return api;
    }

    public IssuedTokens tokens() {
        return tokens;
    }
}
