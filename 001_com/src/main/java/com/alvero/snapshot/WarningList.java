/*
 * Collects distinct warning messages while logging each one. Every call writes a log line, with
 * details appended after a colon when present, but a message already in the list is not added
 * again. Details are only logged, never stored, and addError records errors exactly like warnings.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Strings;
import com.alvero.ag.log.Logger2;

import java.util.ArrayList;

public class WarningList {
  @NotNull
  private final ArrayList<String> warnings = new ArrayList<>();

  public WarningList() {
  }

  public void addWarning(final @NotNull String message) {
    addWarning(message, null);
  }

  @NotNull
  public ArrayList<String> getWarnings() {
    // Returns the live list, so a caller's changes affect this object.
    return warnings;
  }

  public void addWarning(final @NotNull String message, final @Nullable String details) {
    Logger2.warn(Strings.isNullOrEmpty(details) ? message : message + ": " + details);
    if (!warnings.contains(message)) {
      warnings.add(message);
    }
  }

  public void addError(final @NotNull String message, final @Nullable String details) { addWarning(message, details); }
}
