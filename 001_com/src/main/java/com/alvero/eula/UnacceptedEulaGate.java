/*
 * Refuses to ask for acceptance: when the marker is absent, requestEula throws an exception naming
 * the -accept-eula option instead of returning a future.
 */
package com.alvero.eula;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;

import java.io.File;
import java.util.concurrent.CompletableFuture;

public final class UnacceptedEulaGate extends EulaGate {
  public UnacceptedEulaGate(@NotNull File directory) {
    super(directory);
  }

  @Override
  protected void requestAcceptance(@NotNull CompletableFuture<Boolean> result) {
    throw new RuntimeException("EULA is not accepted. Please accept EULA from the profiler UI, or by specifying command line option " + Strings.optionText("-accept-eula") + ".");
  }
}
