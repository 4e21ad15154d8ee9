/*
 * Activates a license read from a file: requestLicense loads it through the inherited
 * allocateLicense, stores it with setLicense, then completes the given future with true.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;
import com.alvero.ag.disposal.DisposableContainer;

import java.io.File;
import java.util.concurrent.CompletableFuture;

/**
 * Activates license from file
 */
public class FileActivation extends LicenseHolder {
  public FileActivation(@NotNull File licenseFile, @NotNull DisposableContainer licenseDisposable, @NotNull ActivationService serverInterface) {
    super(licenseFile, licenseDisposable, serverInterface);
  }

  @Override
  protected void requestLicense(@NotNull CompletableFuture<Boolean> cancelled) {
    try {
      setLicense(allocateLicense());
      cancelled.complete(true);
    } catch (LicenseException2 e) {
      // License errors are rethrown unchecked, so on failure the future is left incomplete.
      throw new RuntimeException(e);
    }
  }
}
