package com.alvero.probes.builtin;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.runtime.Callback;

/**
 * Static entry point that sends name and text pairs to the built-in messages table through the
 * native callback.
 */
public final class Messages
{
  /**
   * Sends message to Messages table.
   *
   * @param category Message category, for example "sql-select" or "sql-insert" for your SQL Probe
   * @param name Name of the message, for example "common.NEW_INVOICE" or "update-session" or "create-user".
   * @param text Message text. Can be null, then an empty string is sent.
   */
  public static void message(@NotNull String category, @NotNull String name, @Nullable String text)
  {
    if (category == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (name == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // A null text is replaced by an empty string, so the callback never receives null for any of
    // the three values.
    Callback.messageToTable(category, name, (text != null) ? text : "");
  }
}
