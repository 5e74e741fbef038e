/*
 * Produces a SHA-256 hex digest over a request id plus the URL's encoded path and query; scheme
 * and host are not included.
 */
package com.garnevo.skewer.net;

import android.support.annotation.NonNull;

import okhttp3.HttpUrl;

import okio.ByteString;

public class RequestHashGenerator {
  private static final String TAG = RequestHashGenerator.class.getSimpleName();

  public String generate(@NonNull String requestId, @NonNull HttpUrl url) {
    StringBuilder rawData = new StringBuilder();

    rawData.append(requestId).append('&');

    rawData.append(url.encodedPath());

    String encodedQuery = url.encodedQuery();
    if (encodedQuery != null) {
      rawData.append('?').append(encodedQuery);
    }

    // For id "r1", path "/v1/a" and query "x=1", the hashed text is "r1&/v1/a?x=1", giving 64
    // lowercase hex characters.
    return ByteString.of(rawData.toString().getBytes()).sha256().hex();
  }
}
