/*
 * Signals a badly formed license key, always with the same fixed message.
 */
package com.alvero.license;

public final class InvalidKeyFormatException extends LicenseException2 {
  public InvalidKeyFormatException() {
    super("Invalid format of the license key");
  }
}
