/*
 * Holds an activation payload as a normalized serial plus a locked flag, and converts between that
 * and its text form. parse reads the flag from a "#shls_lock" marker line and returns null for
 * text that LicenseTextUtil does not accept as wrapped. serialize writes the marker first, so
 * parse can read the flag back.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Strings;

public final class ActivationInfo {
  @NotNull private final String serial;
  private final boolean locked;

  public ActivationInfo(@NotNull String serial, boolean locked) {
    this.serial = serial;
    this.locked = locked;
  }

  @NotNull
  public String getSerial() {
    return serial;
  }

  public boolean isLocked() {
    return locked;
  }

  @Nullable
  public static ActivationInfo parse(@NotNull String payload) {
    boolean locked = false;
    for (String line : payload.split("\n")) {
      // The marker counts on any line, including with surrounding whitespace.
      if (line.trim().startsWith("#shls_lock")) {
        locked = true;
      }
    }

    String serial = LicenseTextUtil.normalize(payload);
    if (!LicenseTextUtil.isWrapped(serial)) {
      return null;
    }

    return new ActivationInfo(serial, locked);
  }

  @NotNull
  public final String serialize() {
    StringBuilder resultSb = new StringBuilder();
    if (locked) {
      resultSb.append("#shls_lock");
    }
    // The normalized serial is cut by Strings.splitBySize into pieces of size 60, which are joined
    // with newlines.
    String text = Strings.join(Strings.splitBySize(LicenseTextUtil.normalize(serial), 60), "\n", false);
    Strings.append(resultSb, text, "\n");
    return resultSb.toString();
  }
}
