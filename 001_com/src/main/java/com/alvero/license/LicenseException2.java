/*
 * Checked license exception that carries only a message.
 */
package com.alvero.license;

public class LicenseException2 extends Exception {
  public LicenseException2(String message) {
    super(message);
  }
}
