package com.alvero.support.http;

/** The HTTP status codes that the program tests for. */
public enum HttpStatus {
  OK(200),
  UNAUTHORIZED(401),
  FORBIDDEN(403),
  NOT_FOUND(404);

  /**
   * Compare this with HttpRequest.getStatusCode.
   */
  public final int code;

  HttpStatus(int code) {
    this.code = code;
  }
}
