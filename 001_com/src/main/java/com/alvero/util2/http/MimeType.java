package com.alvero.util2.http;

import com.alvero.annotations.NotNull;
import com.alvero.support.http.ContentType;

/** The content types of {@link ContentType} under the name that the agent endpoint uses. */
public enum MimeType {
  APPLICATION_JSON(ContentType.APPLICATION_JSON);

  public final @NotNull String value;

  MimeType(@NotNull ContentType type) {
    // The string is copied from ContentType when the enum is initialized.
    this.value = type.mimeType;
  }
}
