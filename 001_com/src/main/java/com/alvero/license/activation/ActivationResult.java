/*
 * Carries the state shared by the activation pages: the entered key, the license, the activated
 * flag, the chosen mode, and the last license error. The off-line activation URL is taken from
 * that error.
 */
package com.alvero.license.activation;

import com.alvero.license.License;
import com.alvero.license.LicenseException;
import com.alvero.license.ServerConnectionException;
import com.alvero.util2.Checks;
import com.alvero.util2.net.SitePage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActivationResult {
    @NotNull public String licenseKey = "";
    @Nullable public License license;
    public boolean activated;
    @Nullable public LicenseException request;
    @Nullable public ActivationMode selectedMode;

    public enum ActivationMode {
        ACTIVATE,
        EVALUATE
    }

    @NotNull
    public final SitePage getActivationUrl() {
        // Requires request to be a ServerConnectionException. A null request throws, and any other
        // subtype fails the cast.
        LicenseException e = request;
        if (e == null) Checks.throwNullPointer();
        SitePage p = ((ServerConnectionException)e).failure;
        if (p == null) throw new IllegalStateException("Method must not return null");
        return p;
    }
}
