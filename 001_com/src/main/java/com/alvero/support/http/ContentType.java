package com.alvero.support.http;

import com.alvero.annotations.NotNull;

/** The content types that the program sends or expects. */
public enum ContentType {
  APPLICATION_JSON("application/json");

  /**
   * When sending a body, HttpRequest appends "; charset=UTF-8" to this.
   */
  public final @NotNull String mimeType;

  ContentType(@NotNull String mimeType) {
    this.mimeType = mimeType;
  }
}
