package com.alvero.support;

import com.alvero.annotations.NotNull;

/**
 * The name and extension checks of {@link FileUtils} under the name that the snapshot file
 * checks use.
 */
final class FileNameUtil extends FileUtils {
  /**
   * Private; only the static helpers are used.
   */
  private FileNameUtil() {
  }

  static @NotNull String sanitizeFileName(@NotNull String name) {
    return makeSafeName(name);
  }

  static @NotNull String presentablePath(@NotNull java.io.File file) {
    return getPresentablePath(file);
  }

  /** Whether the name ends with the extension, ignoring case; the extension includes its dot. */
  static boolean endsWithExtension(@NotNull String name, @NotNull String extension) {
    // Example: "dump.HPROF" with ".hprof" is true, but "dumphprof" is false because the dot is
    // part of the extension.
    return nameEndsWith(name, extension);
  }
}
