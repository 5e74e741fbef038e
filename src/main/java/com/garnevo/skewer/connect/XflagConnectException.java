/*
 * Defines the exception type for Connect failures and builds it from server error bodies.
 * fromErrorResponse parses the body through ApiErrorEntity, which maps the server's error string
 * to a code using the private Converter table. The message chosen depends on whether the entity
 * reports a handled error, an unparsable response, or another server error.
 */
package com.garnevo.skewer.connect;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garnevo.skewer.exception.ErrorCode;
import com.garnevo.skewer.exception.XflagException;
import com.garnevo.skewer.net.ApiErrorEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import okhttp3.ResponseBody;

/**
 * Indicate any error occurred in Connect plugin.
 */
public class XflagConnectException extends XflagException {
    private static final String TAG = "XflagConnectException";

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectErrorCode {}

    public XflagConnectException(@ConnectErrorCode int code) {
        super(code);
    }

    public XflagConnectException(@ConnectErrorCode int code, String detailMessage) {
        super(code, detailMessage);
    }

    public XflagConnectException(@ConnectErrorCode int code, String detailMessage, Throwable throwable) {
        super(code, detailMessage, throwable);
    }

    public XflagConnectException(@ConnectErrorCode int code, Throwable throwable) {
        super(code, throwable);
    }

    public static XflagConnectException fromErrorResponse(@NonNull ResponseBody errorBody) {
        ApiErrorEntity error = ApiErrorEntity.fromResponse(errorBody, new MessageConverter());
        // A handled error keeps the entity's cause. An unparsable body gets the entity's error
        // text after a prefix, and every other case uses the server description.
        if (error.isHandleError()) {
            return new XflagConnectException(error.code, error.cause);
        } else if (error.code == ErrorCode.INVALID_SERVER_RESPONSE) {
            return new XflagConnectException(error.code, "cannot parse response: " + error.error);
        } else {
            return new XflagConnectException(error.code, error.description);
        }
    }

    private enum Converter {
        not_connected(ErrorCode.NOT_CONNECTED, "not_connected"),
        session_expired(ErrorCode.CONNECT_SESSION_EXPIRED, "session_expired"),
        id_token_expired(ErrorCode.CONNECT_ID_TOKEN_EXPIRED, "id_token_expired"),
        duplicate_game_user_id(ErrorCode.CONNECT_DUPLICATE_GAME_USER, "duplicate_game_user_id"),
        invalid_response(ErrorCode.INVALID_SERVER_RESPONSE, null),
        unknown(ErrorCode.CONNECT_SERVER_ERROR, "");

        private final int code;
        private final String name;

        Converter(int code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * A null error string means no error name could be read and maps to invalid_response. A
         * string that matches no listed name, for example "rate_limited", falls back to unknown
         * and CONNECT_SERVER_ERROR.
         */
        static Converter fromError(@Nullable String error) {
            if (error == null) {
                return invalid_response;
            }
            // Matching is exact and case sensitive, and it checks each name in declaration order.
            for (Converter converter : values()) {
                if (error.equals(converter.name)) {
                    return converter;
                }
            }
            return unknown;
        }
    }

    /**
     * Bridges the Converter table to the string-to-code interface that ApiErrorEntity expects.
     */
    private static class MessageConverter implements ApiErrorEntity.Message2Code {
        @Override
        public int fromString(String error) {
            return Converter.fromError(error).code;
        }
    }
}
