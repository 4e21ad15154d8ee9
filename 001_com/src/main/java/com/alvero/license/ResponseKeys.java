/*
 * String constants for responses: three key names for result, payload and messages, and three
 * values the result can take.
 */
package com.alvero.license;

import org.jetbrains.annotations.NotNull;

public final class ResponseKeys {

  @NotNull
  public static final String RESULT_KEY = "result";
  @NotNull
  public static final String PAYLOAD_KEY = "payload";
  @NotNull
  public static final String MESSAGES_KEY = "messages";

  @NotNull
  public static final String OK_VALUE = "ok";
  @NotNull
  public static final String ACTIVATION_ERROR_VALUE = "activation_error";
  @NotNull
  public static final String INTERNAL_ERROR_VALUE = "internal_error";
}
