/*
 * Asks LicenseFactory.throwIfUnsupportedAdvanced to check the license against a platform. It
 * supplies a PlatformException factory whose message names that platform. The platform is the
 * override when one is set, and otherwise the one reported by CommandLineBuilder.
 */
package com.alvero.license;

import com.alvero.launch.CommandLineBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlatformErrorAction implements ErrorAction {
  @NotNull private final License license;
  @Nullable private String platformOverride;

  public PlatformErrorAction(@NotNull License license) {
    this.license = license;
  }

  @Override
  public void showError() {
    String platform = getPlatform();
    LicenseFactory.throwIfUnsupportedAdvanced(license, platform, () -> new PlatformException(LicenseFactory.buildAdvancedMessage("To run Quillmark Tracer on", platform)));
  }

  @NotNull
  public String getPlatform() {
    // A null override falls back to the platform reported by CommandLineBuilder, so clearing the
    // override restores the default.
    return platformOverride != null ? platformOverride : CommandLineBuilder.getInstance().getPlatform();
  }

  public void setPlatformOverride(@Nullable String platform) {
    this.platformOverride = platform;
  }
}
