/*
 * Activation task that reads a license from the file given to the base class, applies it and then
 * completes the future with true.
 */
package com.alvero.license;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import com.alvero.di.Disposer;

import org.jetbrains.annotations.NotNull;

public class ActivationFileTask extends ActivationTaskBase {
  public ActivationFileTask(
      @NotNull File file,
      @NotNull Disposer disposer,
      @NotNull LicenseStore licenseStore
  ) {
    super(file, disposer, licenseStore);
  }

  @Override
  protected void run(@NotNull CompletableFuture<Boolean> completion) {
    // A LicenseException from reading or applying the license is rethrown as an unchecked
    // exception instead of completing the future.
    try {
      applyLicense(readLicense());
      completion.complete(true);
    } catch (LicenseException e) {
      throw new RuntimeException(e);
    }

  }
}
