/*
 * Fixed error conditions of the sharing service, each pairing a text message with a numeric code.
 * Response.fromErrorCode copies both into an ErrorInfo, and SharingClient reports such an error as
 * "Service error code N: message".
 */
package com.alvero.youmonitor.sharing;

import com.alvero.annotations.NotNull;

public enum ErrorCode {

  END_TIME_MUST_BE_BIGGER("ranges values must be increasing", 10),
  FILE_NOT_FOUND("file is not found", 20),
  FILE_NOT_SPECIFIED("file is not specified", 30),
  INVALID_PATH("invalid path", 40),
  RANGES_MUST_BE_OF_SIZE_2_OR_GREATER("ranges must be of size 2 or greater", 50),
  RANGES_NOT_SPECIFIED("ranges are not specified", 60),
  REPOSITORY_NOT_FOUND("repository is not found", 70),
  REPOSITORY_NOT_SPECIFIED("repository is not specified", 80),
  SYNC_REQUEST_NOT_SPECIFIED("request is not specified", 90),
  UNKNOWN_SYNC_REQUEST("unknown sync request", 100),
  LICENSE_ERROR("license error", 200),
  ;

  public final String message;
  /**
   * Numeric value carried in ErrorInfo.code; each constant has a different one.
   */
  public final int code;

  ErrorCode(@NotNull String message, int code) {
    this.message = message;
    this.code = code;
  }
}
