/*
 * Wraps one GUID string, set at construction and returned unchanged by getGuid.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;

/**
 * Holds a GUID string.
 */
public class SnapshotGuid {
  @NotNull
  private final String guid;

  public SnapshotGuid(@NotNull String guid) {
    this.guid = guid;
  }

  @NotNull
  public String getGuid() {
    return guid;
  }
}
