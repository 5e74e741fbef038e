/*
 * OkHttp interceptor that fills in an accept-language header from an optional app-chosen locale
 * followed by the device default. Requests that already carry the header pass through untouched.
 */
package com.garnevo.skewer.net;

import android.support.annotation.NonNull;

import com.garnevo.skewer.locale.LocaleCompat;
import com.garnevo.skewer.util.TextUtilsCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class AcceptLanguageInterceptor implements Interceptor {
  private static final String HEADER_NAME = "accept-language";
  private static final String TAG = AcceptLanguageInterceptor.class.getSimpleName();
  /**
   * Set through setPrimaryLocale; null means only the device default is sent.
   */
  private Locale primaryLocale;

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    // OkHttp header lookups ignore case, so an "Accept-Language" set by the caller also counts and
    // is kept as it is.
    if (request.header(HEADER_NAME) != null) {
      return chain.proceed(request);
    }

    List<String> languageTags = toLanguageTags(getLocales());
    return chain.proceed(request.newBuilder().addHeader(HEADER_NAME, TextUtilsCompat.join(",", languageTags)).build());
  }

  public void setPrimaryLocale(Locale primaryLocale) {
    this.primaryLocale = primaryLocale;
  }

  protected List<Locale> getLocales() {
    List<Locale> locales = new ArrayList<>();
    if (primaryLocale != null) {
      locales.add(primaryLocale);
    }

    Locale systemDefault = Locale.getDefault();
    // Locale.equals(null) is false, so with no primary locale the default is still added. Primary
    // ja_JP with default ja_JP yields one entry, while primary ja_JP with default en_US yields two
    // tags joined by a comma, primary first.
    if (!systemDefault.equals(primaryLocale)) {
      locales.add(systemDefault);
    }

    return locales;
  }

  private List<String> toLanguageTags(@NonNull List<Locale> locales) {
    List<String> tags = new ArrayList<>();
    for (Locale locale : locales) {
      tags.add(LocaleCompat.toLanguageTag(locale));
    }
    return tags;
  }
}
