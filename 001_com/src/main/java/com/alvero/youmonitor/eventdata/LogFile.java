/*
 * Captures a log file's size and modification time in seconds at construction; the final fields do
 * not follow later changes on disk.
 */
package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;
import com.alvero.support.MutableFlag;

import java.io.File;

public class LogFile {
  @NotNull
  final File file;
  final long length;
  /**
   * Timestamp of last file modification in <b>seconds</b>.
   */
  final long lastModified;
  MutableFlag checker;

  public LogFile(@NotNull File file) {
    this.file = file;
    length = file.length();
    lastModified = file.lastModified() / 1000;
  }

  /**
   * True only when a flag is attached and set; a null checker means the file is kept.
   */
  boolean isMarkedForDeletion() {
    return checker != null && checker.getValue();
  }
}
