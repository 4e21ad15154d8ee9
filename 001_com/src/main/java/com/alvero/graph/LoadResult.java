/*
 * Collects distinct load messages in insertion order and logs each one as it arrives. Detail text
 * reaches only the log, and getEntries hands out the live list field itself.
 */
package com.alvero.graph;

import java.util.ArrayList;

import com.alvero.support.StringUtils;
import com.alvero.util2.log.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LoadResult {
  @NotNull
  private final ArrayList<String> entries = new ArrayList<>();

  public void addMessage(@NotNull String message) {
    addDetailedMessage(message, null);
  }

  @NotNull
  public ArrayList<String> getEntries() {
    ArrayList list = entries;
    if (list == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return list;
  }

  // The snapshot manager shows the collected messages as warnings.
  @NotNull
  public ArrayList<String> getWarnings() { return getEntries(); }

  public void addDetailedMessage(@NotNull String s, @Nullable String s1) {
    Log.info(StringUtils.isEmpty(s1) ? s : s + ": " + s1);
    // Deduplication compares only the message, so a repeated message with new details is logged
    // again but stored once.
    if (!entries.contains(s)) {
      entries.add(s);
    }
  }
}
