/*
 * Logs each message, with optional details, at info level, and keeps a list of the distinct
 * messages in the order they first arrived.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.util2.log.Log;
import com.alvero.util.NumberParser;

import java.util.ArrayList;

public class MessageLog {
  private final @NotNull ArrayList<String> messages = new ArrayList<>();

  public void addMessage(@NotNull String message) {
    addDetailedMessage(message, null);
  }

  public @NotNull ArrayList<String> getMessages() {
    return messages;
  }

  public void addDetailedMessage(@NotNull String message, @Nullable String details) {
    Log.info(NumberParser.isEmpty(details) ? message : message + ": " + details);
    // Details go only to the log. A repeated message is logged again but stored once.
    if (!messages.contains(message)) messages.add(message);
  }
}
