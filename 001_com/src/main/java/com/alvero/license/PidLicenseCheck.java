/*
 * Rejects a license bound to other processes. Unless the license is multi-version, any "pid_" text
 * in its features requires a comma-separated entry equal to "pid_" plus the current process id.
 * For example, "std,pid_42" passes only in process 42.
 */
package com.alvero.license;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.support.ArrayUtil;
import lombok.SneakyThrows;

public final class PidLicenseCheck implements LicenseCallback {
  @NotNull private final ActivatedLicense license;

  public PidLicenseCheck(@NotNull ActivatedLicense license) {
    this.license = license;
  }

  @Override
  @SneakyThrows
  public void execute() {
    if (license.isMultiVersion()) {
      return;
    }

    String features = license.features;
    String[] f = features.split(",");
    if (features.contains("pid_")) {
      if (!ArrayUtil.contains(f, "pid_" + Natives.getPid())) {
        throw new ActivationMarkerException("License is not valid for this running instance");
      }
    }
  }
}
