/*
 * Finds the data directory from the path stored in a location file and creates that directory.
 * When the location file cannot be read, it uses a default directory instead. writeFile stores a
 * new path into the location file.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.support.FileUtils;
import com.alvero.util.IdeConnectionException;

import java.io.File;
import java.io.IOException;

public final class DataFiles {
  @NotNull
  public static File getDataDir() {
    File dir;
    try {
      // the location file holds the path of the data directory
      dir = new File(FileUtils.readText(com.alvero.SettingsPaths.dataDirLocationFile));
    } catch (IOException e) {
      // A missing or unreadable location file is not an error here; the default directory is used.
      dir = getFallbackDir();
    }
    FileUtils.ensureDir(dir);
    return dir;
  }

  public static File getFallbackDir() {
    return com.alvero.AppDirs.defaultDataDir;
  }

  public static void writeFile(@NotNull String content) {
    FileUtils.ensureDir(com.alvero.SettingsPaths.settingsDir);
    File file = com.alvero.SettingsPaths.dataDirLocationFile;
    try {
      FileUtils.writeText(file, content);
    } catch (IOException e) {
      throw new IdeConnectionException("Cannot write " + file.getAbsoluteFile(), e);
    }
  }
}
