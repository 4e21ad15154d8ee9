/*
 * Holds a log file as seen during a directory scan, with the last-modified stamp and length read
 * at that time; LogDirectory compares both values to tell changed files from unchanged ones.
 */
package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;

import java.io.File;

final class LocalFileLog extends FileLog {
  private final long stamp;

  private final long length;

  public LocalFileLog(@NotNull File file, long stamp, long length) {
    super(file);
    this.stamp = stamp;
    this.length = length;
  }

  public long getStamp() {
    return stamp;
  }

  public long getLength() {
    return length;
  }

  @Override
  public String toString() {
    return "LocalFileLog@" + Integer.toHexString(hashCode()) + "{"
        + "file=" + file.getAbsolutePath()
        + "; stamp=" + stamp
        + "; length=" + length
        + "}";
  }
}
