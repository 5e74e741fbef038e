/*
 * Holds the process-wide choice of server endpoints and hands out API, auth and token URLs from
 * it. init picks one of the built-in Endpoint constants from the environment's flavor, and
 * setEndpoint can then swap in any EndpointProvider. Every getter reads whichever provider was set
 * last, and production is used until either runs.
 */
package com.garnevo.skewer.net;

import android.app.Application;
import android.support.annotation.NonNull;

import com.garnevo.skewer.XflagEnvironment;
import com.garnevo.skewer.annotation.InitializeMethod;

public class Environment {
  private static final String TAG = Environment.class.getSimpleName();
  private static EndpointProvider endpoint = Endpoint.PRODUCTION;

  @InitializeMethod
  public static void init(Application app, XflagEnvironment xflagEnv) {
    switch (xflagEnv.getFlavor()) {
      case SANDBOX:
        endpoint = Endpoint.SANDBOX;
        break;
      case STAGING:
        endpoint = Endpoint.STAGING;
        break;
      case CHINA_STAGING:
        endpoint = Endpoint.CHINA_STAGING;
        break;
      case CHINA_PRODUCTION:
        endpoint = Endpoint.CHINA_PRODUCTION;
        break;
      // Covers PRODUCTION and any flavor not listed above.
      default:
        endpoint = Endpoint.PRODUCTION;
        break;
    }
  }

  public static synchronized void setEndpoint(@NonNull EndpointProvider endpoint) {
    Environment.endpoint = endpoint;
  }

  @NonNull
  public static String getApiEndpoint() {
    return endpoint.getApiEndpoint();
  }

  @NonNull
  public static String getAuthEndpoint() {
    return endpoint.getAuthEndpoint();
  }

  @NonNull
  public static String getTokenEndpoint() {
    // Derived from the API base, so a provider set through setEndpoint changes this too; for
    // PRODUCTION it is the API base followed by "/token".
    return endpoint.getApiEndpoint() + "/token";
  }

  public interface EndpointProvider {
    String getApiEndpoint();

    String getAuthEndpoint();
  }

  /**
   * CHINA_STAGING shares its API base with STAGING and differs only in its auth endpoint. No base
   * ends in a slash, so appending "/token" yields a single slash.
   */
  public enum Endpoint implements EndpointProvider {
    STAGING("https://api-platform-staging.garnevo.com", "https://accounts-staging.garnevo.com/oauth2/auth"),
    SANDBOX("https://api-platform-sandbox.garnevo.com", "https://accounts-sandbox.garnevo.com/oauth2/auth"),
    PRODUCTION("https://api-platform.garnevo.com", "https://accounts.garnevo.com/oauth2/auth"),
    CHINA_STAGING("https://api-platform-staging.garnevo.com", "https://accounts-cn-staging.garnevo.com/oauth2/auth"),
    CHINA_PRODUCTION("https://api-platform.garnevo.com.cn", "https://accounts.garnevo.com.cn/oauth2/auth");

    private final String apiEndpoint;
    private final String authEndpoint;

    Endpoint(String apiEndpoint, String authEndpoint) {
      this.apiEndpoint = apiEndpoint;
      this.authEndpoint = authEndpoint;
    }

    @Override
    public String getApiEndpoint() {
      return apiEndpoint;
    }

    @Override
    public String getAuthEndpoint() {
      return authEndpoint;
    }
  }
}
