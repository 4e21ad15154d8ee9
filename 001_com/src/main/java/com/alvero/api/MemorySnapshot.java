package com.alvero.api;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * API for work with memory snapshots
 */
@SuppressWarnings({"deprecation", "unused"})
public final class MemorySnapshot {
  // All queries go to this implementation; the constructor has already checked the snapshot and
  // log files.
  @NotNull
  private final SnapshotImpl myImpl;

  public MemorySnapshot(@NotNull File file) {
    this(file, ObfuscatorType.NONE, null);
  }

  /**
   * Opens the given memory snapshot file. For an obfuscated snapshot, the obfuscator type must be set
   * and an existing obfuscation log file passed in.
   */
  public MemorySnapshot(@NotNull File file, @NotNull ObfuscatorType obfuscatorType, @Nullable File obfuscationLog) {
    // Directories and missing paths are both rejected here.
    if (!file.isFile()) {
      throw new IllegalArgumentException("not a file: " + file);
    }
    if (obfuscatorType != ObfuscatorType.NONE) {
      if (obfuscationLog == null) {
        throw new IllegalArgumentException("obfuscationLog cannot be null");
      }
      // Checked before isFile so a missing log gets its own message.
      if (!obfuscationLog.exists()) {
        throw new IllegalArgumentException("obfuscation log does not exist: " + obfuscationLog);
      }
      if (!obfuscationLog.isFile()) {
        throw new IllegalArgumentException("not a file: " + obfuscationLog);
      }
    }
    myImpl = new SnapshotImpl(file, obfuscatorType, obfuscationLog);
  }

  public int getObjectCount(String className) {
    return myImpl.getObjectCount(className);
  }

  public long getShallowSize(String className) {
    return myImpl.getShallowSize(className);
  }
}
