/*
 * Reads and writes the main acceptance marker file: accepting creates it and declining deletes it.
 */
package com.alvero.eula;

import com.alvero.annotations.NotNull;
import com.alvero.support.FileUtils;
import com.alvero.ag.log.Logger2;

import java.io.File;
import java.io.IOException;

public final class EulaMarkers {
  @NotNull
  public static File markerFile(@NotNull File directory) {
    return new File(directory, ".agreement-accepted-1.9");
  }

  public static boolean setAccepted(@NotNull File directory, boolean b) {
    File marker = markerFile(directory);
    if (b) {
      try {
        marker.createNewFile();
        // createNewFile also returns false for an existing file, so only the file's existence
        // afterwards shows whether creating failed.
        if (!marker.exists()) {
          Logger2.error("Cannot create EULA marker; file=" + marker);
        }
      } catch (IOException e) {
        Logger2.error("Cannot create EULA marker; file=" + marker, e);
      }
    } else {
      FileUtils.delete(marker);
    }
    // Reports the marker's state after the change, so a caller can see whether creating or
    // deleting took effect.
    return marker.exists();
  }
}
