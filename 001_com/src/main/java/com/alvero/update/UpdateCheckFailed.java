/*
 * A notice for a failed update check. Constructing it logs the URL together with the exception,
 * and only the exception's type test is kept for later use.
 */
package com.alvero.update;

import com.alvero.annotations.NotNull;
import com.alvero.ag.log.Logger2;
import com.alvero.support.net.ServerAddress;

import java.io.FileNotFoundException;

public class UpdateCheckFailed implements Notice {

  /** Whether the check failed with a {@link FileNotFoundException}. */
  final boolean fileNotFound;

  public UpdateCheckFailed(@NotNull ServerAddress url, @NotNull Exception e) {
    this.fileNotFound = e instanceof FileNotFoundException;
    Logger2.error("update check failed; url=" + url, e);
  }
}
