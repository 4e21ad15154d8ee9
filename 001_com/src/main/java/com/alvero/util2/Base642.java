package com.alvero.util2;

import com.alvero.annotations.NotNull;

import java.util.Base64;

/**
 * Base64 for secrets kept in settings files, such as passwords: stored encoded, not in plain view.
 */
public final class Base642 {
  private Base642() {
  }

  public static @NotNull String encode(byte @NotNull [] bytes) {
    // Standard Base64 alphabet with padding and no line breaks.
    return Base64.getEncoder().encodeToString(bytes);
  }

  public static byte @NotNull [] decode(@NotNull String text) {
    // Throws IllegalArgumentException on text that is not valid Base64.
    return Base64.getDecoder().decode(text);
  }
}
