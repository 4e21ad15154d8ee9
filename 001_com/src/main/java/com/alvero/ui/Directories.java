/*
 * Resolves the snapshot directory from the path stored in a text settings file, falling back to
 * the default directory when that file cannot be read, and creates the directory before returning
 * it. setSnapshotDirectory writes a new path into the same settings file, so the next
 * getSnapshotDirectory call returns it.
 */
package com.alvero.ui;

import com.alvero.AgentSettings;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class Directories {
  @NotNull
  public static File getSnapshotDirectory() {
    File dir;
    try {
      dir = new File(FileUtils.readText(AgentSettings.snapshotDirFile));
    } catch (IOException e) {
      // Any read failure, including a settings file that does not exist yet, selects the default
      // directory.
      dir = getDefaultSnapshotDirectory();
    }
    FileUtils.mkdirs(dir);
    return dir;
  }

  /** getSnapshotDirectory under the name the file chooser uses. */
  @NotNull
  public static File getSnapshotDir() {
    return getSnapshotDirectory();
  }

  public static File getDefaultSnapshotDirectory() {
    return AgentSettings.snapshotDir;
  }

  public static void setSnapshotDirectory(@NotNull String path) {
    // The settings directory is created first so that writing the settings file inside it can
    // succeed.
    FileUtils.mkdirs(AgentSettings.settingsDir);
    final File settings = AgentSettings.snapshotDirFile;
    try {
      FileUtils.writeText(settings, path);
    } catch (IOException e) {
      throw new FileAccessException("Cannot write " + settings.getAbsoluteFile(), e);
    }
  }
}
