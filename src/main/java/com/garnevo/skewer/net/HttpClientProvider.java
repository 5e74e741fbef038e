/*
 * Lazily builds one OkHttpClient shared by the app, with accept-language, user-agent and logging
 * interceptors in that order. init raises logging to BODY in debug environments. The level is read
 * only when the client is built, so setLogLevel and init take effect only before the first
 * getSharedHttpClient call. setLocale still reaches the live client, because the one
 * AcceptLanguageInterceptor instance is kept and reused.
 */
package com.garnevo.skewer.net;

import android.app.Application;
import android.support.annotation.VisibleForTesting;

import com.garnevo.skewer.XflagEnvironment;
import com.garnevo.skewer.annotation.InitializeMethod;

import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientProvider {
  private static final String TAG = HttpClientProvider.class.getSimpleName();
  private static HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.NONE;
  private static OkHttpClient sharedClient;
  private static AcceptLanguageInterceptor acceptLanguageInterceptor = new AcceptLanguageInterceptor();

  @InitializeMethod
  public static void init(Application app, XflagEnvironment xflagEnv) {
    if (xflagEnv.isDebug()) {
      logLevel = HttpLoggingInterceptor.Level.BODY;
    }
  }

  public static synchronized OkHttpClient getSharedHttpClient() {
    if (sharedClient == null) {
      sharedClient = new OkHttpClient.Builder()
          .addInterceptor(acceptLanguageInterceptor)
          .addInterceptor(new UserAgentInterceptor())
          .addInterceptor(new HttpLoggingInterceptor().setLevel(logLevel)).build();
    }

    return sharedClient;
  }

  public static HttpLoggingInterceptor.Level getLogLevel() {
    return logLevel;
  }

  public static synchronized void setLogLevel(HttpLoggingInterceptor.Level logLevel) {
    HttpClientProvider.logLevel = logLevel;
  }

  public static void setLocale(Locale locale) {
    acceptLanguageInterceptor.setPrimaryLocale(locale);
  }

  /**
   * Use only test codes.
   */
  @VisibleForTesting
  public static void setSharedClient(OkHttpClient client) {
    // Replaces the cached client, so later getSharedHttpClient calls return this one instead of
    // building their own.
    sharedClient = client;
  }
}
