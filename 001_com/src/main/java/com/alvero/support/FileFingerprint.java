/*
 * Fingerprints a file by a checksum of at most its first 1024 bytes, so later bytes never change
 * it.
 */
package com.alvero.support;

import java.io.File;

public final class FileFingerprint {

  public static int fingerprint(File f) {
    byte[] bytes = FileUtils.readBytes(f, (int) Math.min(f.length(), 1024));
    Checksum checksum = new Checksum();
    checksum.update(bytes);
    return checksum.getValue();
  }
}
