/*
 * Asks the user to accept the license by showing a LicenseAgreementPage, and stores whatever
 * boolean completes the future as the marker state.
 */
package com.alvero.eula;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ConfigLocation;
import com.alvero.license.LicenseAgreementPage;
import com.alvero.resource.ResourceOpener;
import com.alvero.support.EventDispatch;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;

public final class UiEulaGate extends EulaGate {
  @NotNull
  private final ResourceOpener resources;

  @Inject
  public UiEulaGate(@NotNull @ConfigLocation(location = ConfigLocation.PathKind.APP_HOME) File directory, @NotNull ResourceOpener resources) {
    super(directory);
    this.resources = resources;
  }

  @Override
  protected void requestAcceptance(@NotNull CompletableFuture<Boolean> result) {
    // When the page completes the future, its value goes to setAccepted, so false deletes the
    // marker; an exceptional completion skips this step.
    result.thenAccept(this::setAccepted);
    // The page is built and shown in a task passed to EventDispatch.runLater, not on the caller's
    // thread.
    EventDispatch.runLater(() -> {
      new LicenseAgreementPage(result, resources).show("Acme Profiler 2026.3 - Software License Agreement");
    });
  }
}
