/*
 * Holds a parsed license key together with optional activation info read from the same text, and
 * loads both from a file. load reads the file text and passes it to parse, which finds the key
 * line and returns null when there is none. verify delegates to the key's own validity check.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.FileUtils;
import com.alvero.ag.log.Logger2;

import java.io.File;
import java.io.IOException;

public final class LicenseConfig {
  private final @NotNull LicenseKey signature;
  private final @Nullable ActivationInfo keyFile;

  public LicenseConfig(@NotNull LicenseKey signature, @Nullable ActivationInfo keyFile) {
    this.signature = signature;
    this.keyFile = keyFile;
  }

  public final @NotNull LicenseKey getSignature() {
    return signature;
  }

  public final @Nullable ActivationInfo getKeyFile() {
    return keyFile;
  }

  public boolean verify() {
    return signature.isValid();
  }

  private static final String LICENSE_KEY_PREFIX = "#key=";

  /**
   * Every line is trimmed and checked, so when several "#key=" lines exist the last one wins, even
   * if it is empty. A last key line with nothing after the prefix makes parse return null.
   */
  public static @Nullable LicenseConfig parse(@NotNull String txt) {
    String keyString = "";
    String[] lines = txt.split("\n");
    for (String line : lines) {
      line = line.trim();
      if (line.startsWith(LICENSE_KEY_PREFIX)) {
        keyString = line.substring(LICENSE_KEY_PREFIX.length()).trim();
      }
    }
    if (keyString.isEmpty()) {
      Logger2.LOG.error("Cannot find key; txt=" + txt);
      return null;
    }
    LicenseKey key = LicenseKey.parse(keyString);
    // Activation info is parsed from the whole text, not only from the key line.
    ActivationInfo keyFile = ActivationInfo.parse(txt);
    return new LicenseConfig(key, keyFile);
  }

  /**
   * Returns null on IOException. A null result from parse is also returned, after the success
   * message has been logged.
   */
  public static @Nullable LicenseConfig load(@NotNull File file) {
    try {
      // keeps the IOException handler reachable for the compiler
      if (false) {
        throw (IOException) null;
      }
      LicenseConfig config = parse(FileUtils.readText(file));
      Logger2.LOG.info("Read license config; file=" + file);
      return config;
    }
    catch (IOException e) {
      Logger2.LOG.info("Cannot read license config; file=" + file);
      return null;
    }
  }
}
