/*
 * Contract for turning an HTTP error body into a specific XflagException subtype.
 */
package com.garnevo.skewer.net;

import android.support.annotation.NonNull;

import com.garnevo.skewer.exception.XflagException;

import okhttp3.ResponseBody;

public interface Response2XflagException<T extends XflagException> {
  T fromResponse(@NonNull ResponseBody responseBody);
}
