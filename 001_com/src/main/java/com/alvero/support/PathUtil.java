package com.alvero.support;

import com.alvero.annotations.NotNull;

import java.io.File;

/** Paths as strings in the form of this system. */
public final class PathUtil {
  private PathUtil() {
  }

  /** The path trimmed and with either separator made this system's; "" stays "". */
  public static @NotNull String normalize(@NotNull String path) {
    // Both separators are turned, so "a/b\c" gives a/b/c on Unix and a\b\c on Windows; surrounding
    // blanks go first.
    return path.trim().replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  public static @NotNull String getPath(@NotNull File file) {
    return FileUtils.getPath(file);
  }
}
