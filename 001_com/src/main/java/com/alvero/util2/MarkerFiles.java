package com.alvero.util2;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.TempFiles;

import java.io.File;

/**
 * The marker files by which running UI instances find each other: the name is a prefix followed
 * by the port; they stand in {@link TempFiles}' directory and are deleted on exit.
 */
public final class MarkerFiles {
  private MarkerFiles() {
  }

  /**
   * May return null, so a caller must check before using the file.
   */
  public static @Nullable2 File create(@NotNull String prefix, int port) {
    return TempFiles.createTempFile(prefix, port);
  }

  /**
   * An empty array when no instance has left a marker.
   */
  public static @NotNull File @NotNull [] find(@NotNull String prefix) {
    return TempFiles.listFilesWithPrefix(prefix);
  }
}
