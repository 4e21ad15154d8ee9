/*
 * Decides whether automatic update may proceed from a given source. A missing source and Windows
 * are never blocked. Elsewhere the installation directory is checked for writability, and a reason
 * found there is stored and clears the source, so a non-null source means updating is allowed.
 */
package com.alvero.update;

import com.alvero.ProfilerConfig;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.FileUtils;
import com.alvero.support.TimerHolder;
import com.alvero.ag.log.Logger2;
import com.alvero.support.net.ServerAddress;

import java.io.File;
import java.io.IOException;

class UpdateBlocker {
  @Nullable
  ServerAddress source;
  @Nullable
  String blockReason;

  public UpdateBlocker(@Nullable ServerAddress source) {
    if (source == null) {
      blockReason = null;
    } else if (ProfilerConfig.isWindows) {
      blockReason = null;
    } else {
      String blockReason = findWriteBlocker();
      Logger2.warn("Cannot auto update: " + blockReason);
      this.blockReason = blockReason;
      if (blockReason != null)
        source = null;
    }
    this.source = source;
  }

  @Nullable
  private static String findWriteBlocker() {
    File dir = CommandBuilder.getInstallationDirectory();
    if (ProfilerConfig.isMacOS) {
      String path = FileUtils.getDirectoryPath(dir);
      // On macOS the installation directory must lie inside an application bundle's
      // Contents/Resources folder, which is tested by the path suffix.
      if (!path.endsWith(".app/Contents/Resources/"))
        return "not a Mac OS application directory: " + path;
    }

    File lockedEntry = null;
    if (!dir.canWrite())
      lockedEntry = dir;
    else
      try {
        TimerHolder<File> error = new TimerHolder<File>();
        FileUtils.walk(dir, new FileUtils.Visitor() {
          @Override
          public void visitFile(@NotNull File file) {
            checkFile(file);
          }

          @Override
          public void visitDirectory(@NotNull File file) {
            checkFile(file);
          }

          private void checkFile(@NotNull File file) {
            // Any entry whose absolute path contains "jre64" is skipped and never blocks.
            if (file.getAbsolutePath().contains("jre64"))
              return;
            if (!file.canWrite()) {
              // The first entry without write access is recorded and the walk stops, so only one
              // offending entry is reported.
              error.set(file);
              stop();
              return;
            }
          }
        });
        lockedEntry = error.get();
      } catch (IOException e) {
        Logger2.error(e);
        // An I/O failure during the walk becomes a block reason instead of being thrown.
        return "no access to " + FileUtils.getDisplayPath(dir) + " (an I/O error occurred)";
      }

    if (lockedEntry != null)
      return "no write access to " + FileUtils.getDisplayPath(lockedEntry);
    return null;
  }
}
