/*
 * Holds a normalized license key plus a lock flag, parsed from and written back to a text form
 * where any line starting with #shls_lock sets the flag.
 */
package com.alvero.license;

import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class KeyInfo {

  @NotNull
  private final String text;

  private final boolean locked;

  public KeyInfo(@NotNull String text, boolean locked) {
    this.text = text;
    this.locked = locked;
  }

  @NotNull
  public String getText() {
    return text;
  }

  public boolean isLocked() {
    return locked;
  }

  @Nullable
  public static KeyInfo parse(@NotNull String s) {
    boolean locked = false;

    for (String line : s.split("\n")) {
      if (line.trim().startsWith("#shls_lock")) {
        locked = true;
      }
    }

    // The key is the whole input reduced to alphanumerics, so line breaks from the 60-character
    // chunking are dropped; input failing isValidKey yields null.
    String normalized = LicenseKeyUtils.stripToAlphanumeric(s);

    if (LicenseKeyUtils.isValidKey(normalized)) {
      return new KeyInfo(normalized, locked);
    }

    return null;
  }

  @NotNull
  public final String serialize() {
    StringBuilder r = new StringBuilder();
    if (locked) {
      r.append("#shls_lock");
    }

    String key = LicenseKeyUtils.stripToAlphanumeric(text);
    StringUtils.appendln(r, StringUtils.join(StringUtils.chunk(key, 60), "\n", false), "\n");
    return r.toString();
  }
}
