/*
 * Turns any Throwable into an exception of one XflagException subtype. RuntimeException wrappers
 * that have a cause are unwrapped recursively, a throwable already of that type is cast and
 * returned, and anything else goes to the subclass's notMatchError.
 */
package com.garnevo.skewer.exception;

import android.support.annotation.NonNull;

public abstract class ConvertFromThrowable<T extends XflagException> {
  private final Class<T> clazz;

  public ConvertFromThrowable(@NonNull Class<T> clazz) {
    this.clazz = clazz;
  }

  public T fromThrowable(@NonNull Throwable throwable) {
    if (throwable instanceof RuntimeException && throwable.getCause() != null) {
      return fromThrowable(throwable.getCause());
    }
    return clazz.isAssignableFrom(throwable.getClass()) ? (T) throwable : notMatchError(throwable);
  }

  protected abstract T notMatchError(@NonNull Throwable throwable);
}
