/*
 * Records broker license acceptance as a marker file in the given directory and loads the license
 * text from a bundled resource.
 */
package com.alvero.eula;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.resource.ResourceOpener;
import com.alvero.support.FileUtils;
import com.alvero.support.Strings;
import com.alvero.ag.log.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class BrokerEula {
  @NotNull
  private final File directory;
  @NotNull
  private final ResourceOpener resources;

  public BrokerEula(@NotNull File directory, @NotNull ResourceOpener resources) {
    this.directory = directory;
    this.resources = resources;
  }

  @NotNull
  public String licenseText() {
    // try-with-resources closes the stream. A null from openResource goes to
    // Preconditions2.requireNonNull, and any failure, read errors included, is rethrown wrapped in
    // a RuntimeException.
    try (InputStream resource = Preconditions2.requireNonNull(resources.openResource("/license_ycb.html"))) {
      return Strings.toText(FileUtils.readAll(resource));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public boolean isAccepted() {
    File marker = markerFile();
    return marker.exists();
  }

  public void setAccepted(boolean accepted) {
    File marker = markerFile();
    if (accepted) {
      try {
        // Creating a file that already exists does nothing, so accepting twice is harmless;
        // whether to log depends on whether the marker exists afterwards, not on createNewFile's
        // result.
        marker.createNewFile();
        if (!marker.exists()) {
          Logger2.error("Cannot create broker EULA marker; file=" + marker);
        }
      } catch (IOException e) {
        Logger2.error("Cannot create broker EULA marker; file=" + marker, e);
      }
    } else {
      FileUtils.delete(marker);
    }
  }

  @NotNull
  private File markerFile() {
    // This file name differs from the one in EulaMarkers, so this acceptance is stored apart from
    // the gate's.
    return new File(directory, ".broker-eula-accepted-1.0");
  }
}
