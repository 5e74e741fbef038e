/*
 * Checked exception for user token failures that can carry a numeric code alongside its message.
 */
package com.garnevo.account.shared.exception;

import android.support.annotation.Keep;

@Keep
public class UserTokenException extends Exception {
    private static final String TAG = "UserTokenException";

    /**
     * Stays -1 unless the (code, message) constructor is used.
     */
    private int code = -1;

    public UserTokenException() {
    }

    public UserTokenException(int code, String message) {
        super(message);
        this.code = code;
    }

    public UserTokenException(Throwable cause) {
        super(cause);
    }

    public int getCode() {
        return code;
    }

}
