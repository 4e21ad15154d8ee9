/*
 * Finds the snapshot directory by reading a path from the settings file
 * SnapshotPaths.SNAPSHOT_DIR_FILE, using ProfilerConfig.snapshotDir when that read fails, and
 * creating the directory before returning it. saveDirectory writes a new path into the same file,
 * so the next getDirectory call returns it.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.SnapshotPaths;
import com.alvero.annotations.NotNull;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;

import java.io.File;
import java.io.IOException;

public final class AppDirs {
  @NotNull
  public static File getDirectory() {
    File file;
    try {
      file = new File(FileUtils.readText(SnapshotPaths.SNAPSHOT_DIR_FILE));
    }
    catch (IOException e) {
      // Any IOException while reading the settings file selects the default directory instead of
      // failing.
      file = getDefaultDirectory();
    }
    FileUtils.ensureDirectory(file);

    if (file == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return file;
  }

  @NotNull public static File getSnapshotDir() { return getDirectory(); }

  @NotNull public static File getSnapshotsDir() { return getDirectory(); }

  public static File getDefaultDirectory() {
    return ProfilerConfig.snapshotDir;
  }

  public static void saveDirectory(@NotNull String dirPath) {
    if (dirPath == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    FileUtils.ensureDirectory(SnapshotPaths.YJP_DIR);
    File file = SnapshotPaths.SNAPSHOT_DIR_FILE;
    try {
      FileUtils.writeText(file, dirPath);
    }
    catch (IOException e) {
      // A failed write is rethrown as the unchecked SnapshotException, with the file's absolute
      // path in the message.
      throw new SnapshotException("Cannot write " + file.getAbsoluteFile(), e);
    }
  }
}
