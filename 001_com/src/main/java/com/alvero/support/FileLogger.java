/*
 * Writes each message to standard output and, when enabled, to a per-process file named from the
 * prefix and pid inside a log directory. The file is opened in the constructor, which replaces any
 * existing contents and then writes the java.home line. Every logged line is flushed immediately.
 */
package com.alvero.support;

import com.alvero.SnapshotPaths;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileLogger {

  public FileLogger(@NotNull String filePrefix) {
    this(filePrefix, true);
  }

  public FileLogger(@NotNull String filePrefix, boolean enabled) {
    if (!enabled) {
      writer = null;
      return;
    }

    int pid = Utils.getPid();

    File logDir =
        new File(
            SnapshotPaths.YJP_DIR,
            "log");
    FileUtils.createDirectories(logDir);
    File logFile = new File(logDir, "log_" + filePrefix + "_" + pid + ".log");
    try {
      // If opening the file fails, construction fails with a RuntimeException instead of falling
      // back to console-only logging.
      writer = new BufferedOutputStream(new FileOutputStream(logFile));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    log(SystemProperties.JAVA_HOME.getKey() + "=" + SystemProperties.JAVA_HOME);
  }

  public void log(@NotNull String message) {
    System.out.println(message);
    // The writer is null only when logging was disabled, and then messages go to standard output
    // alone.
    BufferedOutputStream w = writer;
    if (w != null) {
      try {
        w.write(Strings.toBytes(message));
        w.write('\n');
        w.flush();
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
  }

  private final @Nullable BufferedOutputStream writer;
}
