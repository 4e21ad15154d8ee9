/*
 * A LicenseError subtype that adds nothing beyond its LicenseSource and message.
 */
package com.alvero.p;

import com.alvero.annotations.NotNull;

public final class LicenseStateException extends LicenseError {
    public LicenseStateException(@NotNull LicenseSource licenseSource, @NotNull String str) {
        super(licenseSource, str);
    }
}
