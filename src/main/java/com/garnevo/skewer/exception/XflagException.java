/*
 * Base checked exception that carries an integer error code (see ErrorCode) alongside the usual
 * message and cause. Each constructor hands its message and cause to Exception and stores the
 * code.
 */
package com.garnevo.skewer.exception;

public abstract class XflagException extends Exception {
  /**
   * Fixed at construction, and getCode is its only reader.
   */
  private final int code;

  public XflagException(int code) {
    super();
    this.code = code;
  }

  public XflagException(int code, String description) {
    super(description);
    this.code = code;
  }

  public XflagException(int code, String description, Throwable cause) {
    super(description, cause);
    this.code = code;
  }

  public XflagException(int code, Throwable cause) {
    super(cause);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
