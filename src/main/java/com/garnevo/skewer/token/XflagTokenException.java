/*
 * Wraps authentication and token failures in an exception that carries an error code.
 * fromErrorResponse parses an error body through ApiErrorEntity, using the private Converter to
 * map the server's error string to a code. It then picks the message text according to the case.
 */
package com.garnevo.skewer.token;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garnevo.skewer.exception.ErrorCode;
import com.garnevo.skewer.exception.XflagException;
import com.garnevo.skewer.net.ApiErrorEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import okhttp3.ResponseBody;

@Keep
public class XflagTokenException extends XflagException {

    public XflagTokenException(@AuthErrorCode int code) {
        super(code);
    }

    public XflagTokenException(@AuthErrorCode int code, String detailMessage) {
        super(code, detailMessage);
    }

    public XflagTokenException(@AuthErrorCode int code, String detailMessage, Throwable throwable) {
        super(code, detailMessage, throwable);
    }

    public XflagTokenException(@AuthErrorCode int code, Throwable throwable) {
        super(code, throwable);
    }

    /**
     * There are three outcomes. An entity flagged by isHandleError keeps its underlying cause. A
     * token-exchange failure gets a message built from both error and description. Anything else
     * uses the description alone.
     */
    public static XflagTokenException fromErrorResponse(@NonNull ResponseBody response) {
        ApiErrorEntity errorEntity = ApiErrorEntity.fromResponse(response, new MessageConverter());
        if (errorEntity.isHandleError()) {
            return new XflagTokenException(errorEntity.code, errorEntity.cause);
        }
        if (errorEntity.code == ErrorCode.TOKEN_EXCHANGE_FAILED) {
            return new XflagTokenException(
                    errorEntity.code, "error: " + errorEntity.error + " description: " + errorEntity.description);
        }
        return new XflagTokenException(errorEntity.code, errorEntity.description);
    }

    /**
     * Source-retained marker for int code parameters; it is not kept in compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AuthErrorCode {
    }

    private static class MessageConverter implements ApiErrorEntity.Message2Code {
        @Override
        public int fromString(String error) {
            return Converter.fromError(error).code;
        }
    }

    /**
     * Several server strings map to one code; for example, "forbidden" and "invalid_client" both
     * give TOKEN_EXCHANGE_FAILED.
     */
    private enum Converter {
        invalid_token(ErrorCode.INVALID_TOKEN, "invalid_token"),
        invalid_user(ErrorCode.INVALID_USER, "invalid_user"),
        token_expired(ErrorCode.ACCESS_TOKEN_EXPIRED, "token_expired"),
        token_required(ErrorCode.TOKEN_EXCHANGE_FAILED, "token_required"),
        forbidden(ErrorCode.TOKEN_EXCHANGE_FAILED, "forbidden"),
        invalid_client(ErrorCode.TOKEN_EXCHANGE_FAILED, "invalid_client"),
        invalid_response(ErrorCode.INVALID_SERVER_RESPONSE, null),
        unknown(ErrorCode.INVALID_SERVER_RESPONSE, "");

        private final int code;
        private final String name;

        Converter(int code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * A null error maps to invalid_response before the loop, because that constant's own name
         * is null and could never match. Any other string with no match falls back to unknown.
         */
        static Converter fromError(@Nullable String error) {
            if (error == null) {
                return invalid_response;
            }
            for (Converter c : Converter.values()) {
                if (error.equals(c.name)) {
                    return c;
                }
            }
            return unknown;
        }
    }
}
