package com.alvero.support;

import com.alvero.annotations.NotNull;

import java.io.File;

/** The snapshot file type checks of {@link FileUtils}, under the names the open action uses. */
public final class SnapshotFileTypes extends FileUtils {
  /**
   * No instances; the two checks only rename the inherited ones.
   */
  private SnapshotFileTypes() {
  }

  public static boolean isGzipFile(@NotNull File file) { return isGzipSnapshotFile(file); }

  public static boolean isZstdFile(@NotNull File file) { return isZstdSnapshotFile(file); }
}
