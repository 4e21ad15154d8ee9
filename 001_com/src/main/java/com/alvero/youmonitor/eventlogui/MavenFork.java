package com.alvero.youmonitor.eventlogui;

import com.alvero.annotations.NotNull;

/**
 * Marks a forked Maven execution in the event log, keeping only its start time and a fixed label.
 */
public class MavenFork extends MavenItem {

  public MavenFork(long startTime) {
    super(startTime);
  }

  @NotNull
  @Override
  public String describe() {
    return "Maven fork";
  }

  @NotNull
  @Override
  public String getName() {
    return "Maven fork";
  }
}
