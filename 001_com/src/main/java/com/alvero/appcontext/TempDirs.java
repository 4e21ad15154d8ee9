/*
 * Finds the directory for temporary files and deletes leftover files whose owning process has
 * ended. getTempDir prefers the yk.tmp.dir system property, creating and checking that directory,
 * and otherwise asks the native layer for the platform temp dir. deleteOrphanedTempFiles scans
 * that directory and checks process liveness through a cache kept for one run.
 */
package com.alvero.appcontext;

import app.hash.IntObjectMap;
import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.support.UiIniFile;
import com.alvero.support.FileUtils;
import com.alvero.util.NumberParser;
import com.alvero.support.SystemProperties;
import com.alvero.util2.log.Log;

import java.io.File;
import java.io.IOException;

public final class TempDirs {
  @NotNull
  public static String getTempDirOverride() {
    // The default, an empty string, means no override is set.
    return SystemProperties.getString("yk.tmp.dir", "");
  }

  @NotNull
  public static File getTempDir() throws IOException {
    String fromConfig = getTempDirOverride();
    if (!fromConfig.isEmpty()) {
      File dir = new File(fromConfig);
      FileUtils.createDirectories(dir);
      // Success is judged afterwards through exists and isWritable, and each failure names the UI
      // ini file where the property is set.
      if (!dir.exists()) {
        throw new IOException(
            "Cannot create directory " + dir + " specified with -Dyk.tmp.dir in " + UiIniFile.UI_INI_FILE);
      } else if (!FileUtils.isWritable(dir)) {
        throw new IOException(
            "Cannot write to directory " + dir + " specified with -Dyk.tmp.dir in " + UiIniFile.UI_INI_FILE);
      }
      return new File(fromConfig);
    }
    return new File(Natives.getPlatformTempDir());
  }

  public static void deleteOrphanedTempFiles() {
    File tmpDir;
    try {
      tmpDir = getTempDir();
    } catch (Exception e) {
      Log.error(e);
      return;
    }
    // listFiles returns null when the path is not a directory or cannot be read, so that case and
    // an empty folder both end the cleanup.
    File[] tmpFiles = tmpDir.listFiles();
    if (tmpFiles == null || tmpFiles.length == 0) {
      return;
    }
    LivePidCache livePidCache = new LivePidCache();
    for (File file : tmpFiles) {
      String name = file.getName();
      String token = "yjptmp";
      if (name.startsWith(token)) {
        // Example: "yjptmp1234_heap" gives the pid text "1234"; a name with no underscore or with
        // non-numeric pid text is skipped.
        int idEndsAt = name.indexOf('_');
        if (idEndsAt == -1) {
          continue;
        }
        Integer pid = NumberParser.tryParseInt(name.substring(token.length(), idEndsAt));
        if (pid == null) {
          continue;
        }
        if (!livePidCache.isLivePid(pid)) {
          boolean ok = file.delete();
          Log.info("Deleting orphaned temp file " + file + " -> " + (ok ? "done" : "FAILED"));
        }
      }
    }
  }

  /**
   * Caches both live and dead answers, so each pid reaches the native check at most once per
   * cleanup run.
   */
  private static final class LivePidCache {
    private final IntObjectMap<Boolean> livePids = new IntObjectMap<Boolean>();

    public boolean isLivePid(int pid) {
      Boolean value = livePids.get(pid);
      if (value != null) {
        return value;
      }
      boolean livePid = Natives.isLivePid(pid);
      livePids.put(pid, livePid);
      return livePid;
    }
  }
}
