package com.alvero.license;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The platform checks under the names the snapshot loader calls, for a license it holds as plain
 * attributes; the checks themselves are LicenseUtil's.
 */
public final class LicenseFactory {

  @Nullable
  public static String platformPrefix(@Nullable String uname) {
    return LicenseUtil.platformOf(uname);
  }

  public static <T extends Exception> void throwIfUnsupportedAdvanced(@NotNull License license, @NotNull String platform, @NotNull Supplier<T> exceptionSupplier)
      throws T {
    LicenseUtil.throwIfPlatformExpired(new LicenseInfo(license), platform, exceptionSupplier);
  }

  @NotNull
  public static String buildAdvancedMessage(@NotNull String evaluationMsg, @NotNull String platform) {
    return LicenseUtil.buildPlatformMessage(evaluationMsg, platform);
  }

  private LicenseFactory() {
  }
}
