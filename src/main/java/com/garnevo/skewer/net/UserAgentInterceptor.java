/*
 * OkHttp interceptor that sets a User-Agent made of the platform http.agent property, a fixed
 * library tag and the configured client id, unless the request already has one. Each interceptor
 * instance builds the string once and caches it.
 */
package com.garnevo.skewer.net;

import android.app.Application;

import com.garnevo.skewer.XflagEnvironment;
import com.garnevo.skewer.annotation.InitializeMethod;
import com.garnevo.skewer.util.TextUtilsCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
  private static final String TAG = UserAgentInterceptor.class.getSimpleName();
  private static final String HEADER_NAME = "User-Agent";

  /**
   * Static and set by init, but read only on an instance's first generateUserAgent call.
   */
  private static String clientId;
  private String cachedAgent;

  @InitializeMethod
  public static void init(Application application, XflagEnvironment xflagEnvironment) {
    clientId = xflagEnvironment.getClientId();
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    if (request.header(HEADER_NAME) != null) {
      return chain.proceed(request);
    }

    String userAgent = generateUserAgent();
    return chain.proceed(request.newBuilder().header(HEADER_NAME, userAgent).build());
  }

  protected synchronized String generateUserAgent() {
    // Once the string is cached, later changes to clientId are not picked up, so init must run
    // before the first request goes through this instance.
    if (cachedAgent != null) {
      return cachedAgent;
    }

    List<String> userAgent = new ArrayList<>();
    userAgent.add(System.getProperty("http.agent"));
    userAgent.add("XflagX/2.3.1");
    // With no init the token is "clientId/none"; with client id "abc" the full value becomes
    // "<http.agent> XflagX/2.3.1 clientId/abc".
    userAgent.add("clientId/" + (clientId == null ? "none" : clientId));
    cachedAgent = TextUtilsCompat.join(" ", userAgent);
    return cachedAgent;
  }

}
