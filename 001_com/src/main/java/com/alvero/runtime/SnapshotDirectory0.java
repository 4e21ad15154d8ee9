/*
 * Picks a writable snapshot directory. It tries the supplied path first, then a path read from the
 * file b.void_, and finally b.aD, which it creates if needed.
 */
package com.alvero.runtime;

import com.alvero.b;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class SnapshotDirectory0 {
  /**
   * Returns the path as a File only if it names a writable directory, creating missing paths first
   * when mkdir is set; null or empty input returns null.
   */
  private static File checkWritable(String dataString, boolean mkdir) {
    if (dataString == null || dataString.isEmpty()) {
      return null;
    }
    File file = new File(dataString);
    if (mkdir && !file.exists()) {
      file.mkdirs();
    }
    return file.isDirectory() && file.canWrite() ? file : null;
  }

  public static File getSnapshotDirectory(String supportDirectory) {
    File result = checkWritable(supportDirectory, false);
    if (result != null) {
      return result;
    }

    try {
      File file = b.void_;
      long flen = file.length();
      // The file's contents are used as a path only when the file is shorter than 2048 bytes, and
      // they are decoded as UTF-8.
      if (flen < 2048) {
        byte[] arr = new byte[(int) flen];
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));
        try {
          is.read(arr);
        } finally {
          is.close();
        }

        result = checkWritable(new String(arr, "utf-8"), true);
        if (result != null) {
          return result;
        }
      }
    } catch (IOException e) {}

    // failed to determine an alternate directory - use default
    File dir = b.aD;
    dir.mkdirs();
    return dir;
  }
}
