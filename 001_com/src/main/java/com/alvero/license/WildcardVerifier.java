/*
 * Rejects the key as malformed when a non-floating license's licensee differs from the request
 * identifier, or when a non-SHLS license's identifier contains the wildcard "*". Either check
 * alone is enough to throw.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;

import lombok.SneakyThrows;

public final class WildcardVerifier implements LicenseCallback {
    @NotNull
    private final ActivatedLicense license;

    public WildcardVerifier(@NotNull ActivatedLicense license) {
        this.license = license;
    }

    @SneakyThrows
    @Override
    public void execute() {
        String licensedId = license.getRequest().getIdentifier();
        if (!license.isFloating() && !license.getLicensee().equals(licensedId)) {
            throw new InvalidKeyFormatException();
        }
        if (!license.isShls() && licensedId.contains(LicenseKey.WILDCARD)) {
            throw new InvalidKeyFormatException();
        }
    }
}
