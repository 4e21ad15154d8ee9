/*
 * Throws InvalidKeyFormatException unless the token is valid per LicenseFactory, equals the owner
 * for non-floating licenses, and contains the wildcard only when hasShlsFlag is true.
 */
package com.alvero.license;

import org.jetbrains.annotations.NotNull;

public final class TokenCheck implements ErrorAction {
  private final @NotNull License license;

  public TokenCheck(@NotNull License license) {
    this.license = license;
  }

  @Override
  public void check() throws LicenseException {
    String token = license.getToken().getName();
    if (LicenseFactory.checkToken(token) != TokenStatus.VALID_TOKEN) {
      throw new InvalidKeyFormatException();
    }
    if (!license.isFloating() && !license.getOwner().equals(token)) {
      throw new InvalidKeyFormatException();
    }
    if (!license.hasShlsFlag() && token.contains(LicenseSpec.WILDCARD)) {
      throw new InvalidKeyFormatException();
    }
  }
}
