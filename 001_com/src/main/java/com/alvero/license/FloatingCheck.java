/*
 * Error action that, when the license feature string mentions pid_ anywhere, demands an exact
 * comma-separated entry pid_ plus the current process id, e.g. "x,pid_42" passes only in process
 * 42; strings without pid_ always pass.
 */
package com.alvero.license;

import com.alvero.Natives;
import com.alvero.util2.ArrayUtils;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public final class FloatingCheck implements ErrorAction {

  @NotNull
  private final License license;

  public FloatingCheck(@NotNull License license) {
    this.license = license;
  }

  @SneakyThrows
  @Override
  public void execute() {
    String featureString = license.features;
    String[] featureArray = featureString.split(",");
    if (featureString.contains("pid_")) {
      boolean found = ArrayUtils.contains(featureArray, "pid_" + Natives.getPid());
      if (!found) {
        throw new ActivationMarkerException("License is not valid for this running instance");
      }
    }
  }
}
