/*
 * Immutable description of one snapshot file, holding its path, an int digest, its size and its
 * last-modified time in milliseconds, with a shared empty array for returning no results.
 */
package com.alvero.runtime;

import org.jetbrains.annotations.NotNull;

public final class TransferableSnapshotInfo {
  /**
   * A zero-length array has no elements to change, so one instance can be returned whenever there
   * are no snapshots.
   */
  public static final @NotNull TransferableSnapshotInfo[] EMPTY_ARRAY = new TransferableSnapshotInfo[0];
  public final @NotNull String myFilePath;
  public final int myDigest;
  public final long mySize;
  public final long myLastModifiedMs;

  public TransferableSnapshotInfo(final @NotNull String filePath, final int digest, final long size, final long lastModifiedMs) {
    this.myFilePath = filePath;
    this.myDigest = digest;
    this.mySize = size;
    this.myLastModifiedMs = lastModifiedMs;
  }

}
