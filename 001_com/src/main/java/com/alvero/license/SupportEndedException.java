/*
 * License exception that keeps the affected License next to the message so handlers can read it.
 */
package com.alvero.license;

import org.jetbrains.annotations.NotNull;

public final class SupportEndedException extends LicenseException {
  @NotNull
  public final License license;

  public SupportEndedException(@NotNull String message, @NotNull License license) {
    super(message);
    this.license = license;
  }
}
