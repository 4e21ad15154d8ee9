/*
 * Resolves the directory for temporary files and deletes leftovers from processes that are no
 * longer running. tempDir prefers the yk.tmp.dir system property, creating and checking that
 * directory, and otherwise falls back to the platform temp directory. cleanupOrphanedTempFiles
 * lists that directory and removes files whose names carry the id of a process that is not live.
 * Each id is checked through a cache.
 */
package com.alvero.allocation;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.ag.log.Logger2;
import com.alvero.support.FileUtils;
import com.alvero.support.StartupOptions;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import app.hash.IntObjectMap;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;

public final class TempFiles {
  @NotNull
  public static String tempDirProperty() {
    return SystemProperties.get("yk.tmp.dir", "");
  }

  @SneakyThrows
  @NotNull
  public static File tempDir() {
    final String tempDirStr = tempDirProperty();

    // An empty property, which is also the default, means the platform directory is used.
    if (!tempDirStr.isEmpty()) {
      File tempDir = new File(tempDirStr);
      FileUtils.mkdirs(tempDir);

      // Failures are raised as IOException, which SneakyThrows lets escape without a throws
      // clause.
      if (!tempDir.exists()) {
        throw new IOException("Cannot create directory " + tempDir +
                              " specified with -Dyk.tmp.dir in " + StartupOptions.OPTIONS_FILE);
      }
      if (!FileUtils.isWritable(tempDir)) {
        throw new IOException(
          "Cannot write to directory " + tempDir + " specified with -Dyk.tmp.dir in " + StartupOptions.OPTIONS_FILE);
      }

      return new File(tempDirStr);
    }

    return new File(Natives.getPlatformTempDir());
  }

  public static void cleanupOrphanedTempFiles() {
    File tmpDir;
    try {
      tmpDir = tempDir();
    } catch (Exception e) {
      Logger2.error(e);
      return;
    }

    File[] files = tmpDir.listFiles();
    if (files == null || files.length == 0) {
      return;
    }

    LivePidCache livePids = new LivePidCache();

    final String TMP_PREFIX = "yjptmp";

    for (File file : files) {
      String name = file.getName();
      if (!name.startsWith(TMP_PREFIX)) {
        continue;
      }
      int i = name.indexOf('_');
      if (i == -1) {
        continue;
      }
      // The pid is the text between the prefix and the first underscore, e.g. yjptmp1234_x gives
      // 1234. Names without an underscore, or with non-numeric text there, are skipped.
      String pidStr = name.substring(TMP_PREFIX.length(), i);
      Integer pid = Strings.parseIntOrNull(pidStr);
      if (pid == null) {
        continue;
      }
      if (!livePids.isLivePid(pid)) {
        boolean deleted = file.delete();
        Logger2.info("Deleting orphaned temp file " + file + " -> " + (deleted ? "done" : "FAILED"));
      }
    }
  }

  /**
   * Remembers each pid's liveness, so several files from one process trigger only one native
   * check.
   */
  private static final class LivePidCache {
    private final IntObjectMap<Boolean> livePids = new IntObjectMap<>();

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isLivePid(final int pid) {
      Boolean cached = livePids.get(pid);
      if (cached != null) {
        return cached;
      }

      boolean live = Natives.isLivePid(pid);
      livePids.put(pid, live);
      return live;
    }
  }
}
