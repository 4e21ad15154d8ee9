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
}
