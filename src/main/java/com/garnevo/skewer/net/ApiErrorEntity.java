/*
 * Parses a JSON error response body into an immutable value object of error fields plus an
 * ErrorCode. ResponseBody2Entity copies the buffered body bytes, fills a Builder from the JSON
 * keys, and asks a caller-supplied Message2Code to map the "error" string to a code. Read or parse
 * failures instead set a fixed code and keep the exception as cause. The static fromResponse
 * simply delegates to a new ResponseBody2Entity.
 */
package com.garnevo.skewer.net;

import android.support.annotation.Keep;
import android.support.annotation.VisibleForTesting;

import com.garnevo.skewer.exception.ErrorCode;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ApiErrorEntity {
  private static final String TAG = ApiErrorEntity.class.getSimpleName();

  public final int code;
  public final String error;
  public final String description;
  public final Throwable cause;
  public final String clientId;
  public final String userId;
  public final String tokenId;
  public final String userMessage;

  /**
   * True only when convert caught an IOException or JSONException; a body that parsed leaves cause
   * null even when it describes an error.
   */
  public boolean isHandleError() {
    return cause != null;
  }

  @VisibleForTesting
  ApiErrorEntity(Builder builder) {
    code = builder.code;
    error = builder.error;
    description = builder.description;
    cause = builder.cause;
    clientId = builder.clientId;
    userId = builder.userId;
    tokenId = builder.tokenId;
    userMessage = builder.userMessage;
  }

  @Deprecated
  public static ApiErrorEntity fromResponse(ResponseBody responseBody, Message2Code converter) {
    return new ResponseBody2Entity().fromResponse(responseBody, converter);
  }

  static class Builder {
    String clientId;
    String userId;
    String tokenId;
    String error;
    String description;
    String userMessage;
    Throwable cause;
    int code;

    ApiErrorEntity build() {
      return new ApiErrorEntity(this);
    }
  }

  /**
   * Receives the "error" value, which is null when that key is absent, and maps it to an integer
   * code.
   */
  public interface Message2Code {
    int fromString(String message);
  }

  public static class ResponseBody2Entity {
    public ApiErrorEntity fromResponse(ResponseBody responseBody, Message2Code converter) {
      return convert(ApiErrorEntity.cloneErrorBody(responseBody), converter);
    }

    @VisibleForTesting
    ApiErrorEntity convert(ResponseBody responseBody, Message2Code converter) {
      Builder builder = new Builder();
      try {
        // string() fails with IOException on a read error, and new JSONObject throws JSONException
        // for text that is not a JSON object. Both happen before any field is read, so all string
        // fields then stay null.
        String messageSource = responseBody.string();
        JSONObject message = new JSONObject(messageSource);
        // optString with a null fallback leaves a missing key as null instead of an empty string.
        builder.clientId = message.optString("client_id", null);
        builder.userId = message.optString("user_id", null);
        builder.tokenId = message.optString("token_id", null);
        builder.error = message.optString("error", null);
        builder.description = message.optString("error_description", null);
        builder.userMessage = message.optString("user_message", null);
        // Exceptions thrown by the converter are not caught here and reach the caller.
        builder.code = converter.fromString(builder.error);
      } catch (IOException e) {
        builder.code = ErrorCode.CONNECTION_ERROR;
        builder.cause = e;
      } catch (JSONException e) {
        builder.code = ErrorCode.INVALID_SERVER_RESPONSE;
        builder.cause = e;
      }

      return builder.build();
    }
  }

  private static ResponseBody cloneErrorBody(ResponseBody errorBody) {
    // Reads from a clone of the source's buffer, so the original body's buffered bytes stay unread
    // for other consumers; the copy keeps the original content type.
    byte[] contentBytes = errorBody.source().buffer().clone().readByteArray();
    return ResponseBody.create(errorBody.contentType(), contentBytes);
  }
}
