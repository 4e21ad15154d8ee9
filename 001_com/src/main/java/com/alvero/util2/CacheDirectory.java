/*
 * Supplies one cache directory, resolved on first use and then kept in a static field, plus
 * helpers that create and list files in it. Both helpers call getCacheDir, so whichever runs first
 * fixes the directory for the rest of the run.
 */
package com.alvero.util2;

import com.alvero.support.FileUtils;
import java.io.File;

import com.alvero.AgentSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CacheDirectory {
  public static final String IDE_DIR_NAME = ".yjp_ide";
  public static final String UI_DIR_PREFIX = ".yjp_ui_20161012_";

  private static File cacheDir;

  @Nullable
  public static File touchFile(@NotNull String baseName, int index) {
    try {
      // The name is baseName with the index appended, e.g. "lock" and 3 give "lock3"; any
      // exception here returns null instead of propagating.
      File file = new File(getCacheDir(), baseName + index);
      file.createNewFile();
      file.deleteOnExit();
      return file;
    } catch (Exception e) {
      return null;
    }
  }

  @NotNull
  public static File[] listFilesWithPrefix(String prefix) {
    File[] files = getCacheDir().listFiles(pathname -> pathname.isFile() && pathname.getName().startsWith(prefix));
    // listFiles returns null when the path is not a readable directory, so callers get an empty
    // array instead.
    if(files == null) files = FileUtils.EMPTY_FILE_ARRAY;
    return files;
  }

  @NotNull
  public static File getCacheDir() {
    if (cacheDir != null) {
      return cacheDir;
    }
    File parent = null;
    if (!AgentSettings.flagThree) {
      File dir = new File("/tmp");
      if (dir.isDirectory() && dir.canWrite()) parent = dir;
    }
    cacheDir = CommonUtils.resolveDirectory(parent, AgentSettings.yjpDir);
    return cacheDir;
  }
}
