/*
 * License exception raised by PlatformErrorAction, carrying only a message.
 */
package com.alvero.license;

import org.jetbrains.annotations.NotNull;

public final class PlatformException extends LicenseException {
  public PlatformException(@NotNull String s) {
    super(s);
  }
}
