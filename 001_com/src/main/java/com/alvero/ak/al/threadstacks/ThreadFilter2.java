/*
 * Lists three thread filter choices, each showing its readable label through toString.
 */
package com.alvero.ak.al.threadstacks;

import org.jetbrains.annotations.NotNull;

public enum ThreadFilter2 {
  FINISHED("Finished Threads"),
  LIVE("Live Threads"),
  LIVE_AND_FINISHED("Live and Finished Threads");

  @NotNull private final String label;

  ThreadFilter2(@NotNull String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
