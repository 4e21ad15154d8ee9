package com.alvero.snapshot;

/**
 * UNDEFINED is never produced by Database.getType.
 */
public enum DatabaseType {
  LIVE,
  SNAPSHOT,
  DIFF,
  UNDEFINED;

  private DatabaseType() {
  }

  public boolean isLive() {
    return this == LIVE;
  }

  public boolean isSnapshot() {
    return this == SNAPSHOT;
  }

  public boolean isDiff() {
    return this == DIFF;
  }

  // A live session is the running one; its panels show telemetry. A file is a stopped, memory one.
  public boolean isRunning() {
    return isLive();
  }

  public boolean isVerbose() {
    return isRunning();
  }

  public boolean isStopped() {
    return !isLive();
  }

  public boolean isTelemetry() {
    return isLive();
  }

  public boolean isMemory() {
    return isSnapshot();
  }

  /**
   * A live session keeps no per-category record lists (graph/JeeRecordCollector, the twin, adds
   * them only without CPU data, which graph/Database gives exactly the live sessions).
   */
  public boolean skipRecordLists() {
    return isLive();
  }
  /** Whether event views opened for this session are verbose, under the name the timeline's nearest-event command reads. */
  public boolean getId() { return isVerbose(); }
}
