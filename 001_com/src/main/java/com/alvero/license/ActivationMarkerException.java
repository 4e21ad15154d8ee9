/*
 * Exception for an invalid activation marker; both constructors prefix the same text, one adding a
 * free message and the other a numeric code.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;

public class ActivationMarkerException extends LicenseException2 {
  public ActivationMarkerException(@NotNull String detailMessage) {
    super("Activation marker is invalid: " + detailMessage);
  }

  public ActivationMarkerException(int error) {
    super("Activation marker is invalid: bad data (code " + error + ")");
  }
}
