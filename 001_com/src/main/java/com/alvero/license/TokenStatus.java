/*
 * The three outcomes that LicenseUtil.checkToken maps native result codes to.
 */
package com.alvero.license;

public enum TokenStatus {
  NOT_A_TOKEN, INVALID_CHECKSUM, VALID_TOKEN
}
