/*
 * Integer error codes shared by the exception types, grouped into numeric ranges by area. No two
 * constants share a value, so a code identifies exactly one error.
 */
package com.garnevo.skewer.exception;

public class ErrorCode {
  public static final int UNKNOWN = 0x01;

  public static final int CONNECTION_ERROR = 0x02;
  public static final int INVALID_SERVER_RESPONSE = 0x03;
  public static final int GATEWAY_PROXY_ERROR = 0x04;

  /**
   * This block runs from 0x65 to 0x6a, decimal 101 to 106. Declaration order differs from numeric
   * order: ACCESS_TOKEN_EXPIRED (0x69, 105) sits above AUTH_SERVER_ERROR (0x67, 103) and
   * INVALID_USER (0x68, 104).
   */
  public static final int INVALID_TOKEN = 0x65;
  public static final int TOKEN_EXCHANGE_FAILED = 0x66;
  public static final int ACCESS_TOKEN_EXPIRED = 0x69;
  public static final int AUTH_SERVER_ERROR = 0x67;
  public static final int INVALID_USER = 0x68;
  public static final int LOGIN_INTERRUPTED = 0x6a;

  // 120-140
  public static final int FAKE_AUTHENTICATOR = 0x78;
  /**
   * The used values in this block run from 0x78 (120) to 0x7e (126), leaving the rest of the
   * stated range free.
   */
  public static final int ACCOUNT_DUPLICATE = 0x79;
  public static final int AUTH_FAILED = 0x7a;
  public static final int SIGN_FAILED = 0x7b;
  public static final int TOO_MANY_CALL = 0x7c;
  public static final int LOGIN_FAILED = 0x7d;
  public static final int BROWSER_NOT_FOUND = 0x7e;

  // 300-305
  public static final int NOT_CONNECTED = 0x12D;
  /**
   * This block runs from 0x12D to 0x131, decimal 301 to 305.
   */
  public static final int CONNECT_SESSION_EXPIRED = 0x12E;
  public static final int CONNECT_ID_TOKEN_EXPIRED = 0x12F;
  public static final int CONNECT_DUPLICATE_GAME_USER = 0x130;
  public static final int CONNECT_SERVER_ERROR = 0x131;

  // 200+
  public static final int BACKUP_NOT_FOUND = 0xC9;
  /**
   * This block runs from 0xC9 to 0xCE, decimal 201 to 206, which is numerically below the 301 to
   * 305 block declared above it.
   */
  public static final int BACKUP_SERVER_ERROR = 0xCA;
  public static final int S3_CONNECTION_ERROR = 0xCB;
  public static final int S3_TIMEOUT_ERROR = 0xCC;
  public static final int S3_FORBIDDEN = 0xCD;
  public static final int S3_SERVER_ERROR = 0xCE;

  // 400+
  public static final int BILLING_PARAMETER_MISSING = 0x191;
  /**
   * This block runs from 0x191 to 0x19B, decimal 401 to 411.
   */
  public static final int BILLING_INVALID_PARAMETER = 0x192;
  public static final int CERTIFICATE_FINGERPRINT_MISMATCH = 0x193;
  public static final int NOT_INSTALLED = 0x194;
  public static final int INACTIVE_PRODUCT = 0x195;
  public static final int ALREADY_OWNED = 0x196;
  public static final int NOT_PAID = 0x197;
  public static final int NOT_OWNED = 0x198;
  public static final int IAB_SERVICE_NOT_CONNECTED = 0x199;
  public static final int IAB_DUPLICATE_ASYNC_OPERATION = 0x19A;
  public static final int IAB_RPC_FAILED = 0x19B;

  // 501 ~ 506 for SmsAuth
  public static final int SMS_AUTH_INVALID_REQUEST = 0x1F5;
  /**
   * This block runs from 0x1F5 to 0x1FA, matching the stated 501 to 506.
   */
  public static final int SMS_AUTH_INVALID_PHONE_NO = 0x1F6;
  public static final int SMS_AUTH_SEND_AUTH_CODE_FAILD = 0x1F7;
  public static final int SMS_AUTH_INVALID_EV_TOKEN = 0x1F8;
  public static final int SMS_AUTH_INVALID_AUTH_CODE = 0x1F9;
  public static final int SMS_AUTH_EXPIRED_AUTH_CODE = 0x1FA;

  // 10401 ~ 10406 for Credit Card Payment
  public static final int PAYMENT_PARAMETER_VALIDATION_ERROR = 0x28A1;
  /**
   * This block runs from 0x28A1 to 0x28a6, decimal 10401 to 10406. The hex letter case is mixed,
   * but the values are contiguous.
   */
  public static final int PAYMENT_INVALID_REQUEST_ERROR = 0x28A2;
  public static final int PAYMENT_CARD_ERROR = 0x28A3;
  public static final int PAYMENT_INTERNAL_ERROR = 0x28A4;
  public static final int PAYMENT_TEMPORARY_ERROR = 0x28a5;
  public static final int PAYMENT_TIMEOUT = 0x28a6;
}
