/*
 * Base for license gates. Acceptance lives in the EulaMarkers file of one directory, and
 * requestEula answers true at once when that file exists; otherwise it hands a pending future to
 * the subclass.
 */
package com.alvero.eula;

import com.alvero.annotations.NotNull;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public abstract class EulaGate {
  @NotNull
  private final File directory;

  public EulaGate(@NotNull File directory) {
    this.directory = directory;
  }

  public final boolean isAccepted() {
    return EulaMarkers.markerFile(directory).exists();
  }

  public final void setAccepted(boolean b) {
    EulaMarkers.setAccepted(directory, b);
  }

  @NotNull
  public final Future<Boolean> requestEula() {
    CompletableFuture<Boolean> result = new CompletableFuture<>();
    if (isAccepted()) {
      result.complete(true);
    } else {
      requestAcceptance(result);
    }
    return result;
  }

  /**
   * Implementations either complete the future with the user's answer or throw; an exception
   * propagates straight out of requestEula.
   */
  protected abstract void requestAcceptance(@NotNull CompletableFuture<Boolean> result);
}
