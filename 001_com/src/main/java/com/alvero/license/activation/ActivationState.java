/*
 * Holds the data that the activation wizard's pages share and change: the entered key, the server
 * session, the chosen mode, whether activation succeeded and the license that resulted.
 */
package com.alvero.license.activation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.license.ActivatedLicense;
import com.alvero.license.LicenseException;
import com.alvero.license.LicenseException2;
import com.alvero.license.LicenseServerException;
import com.alvero.support.net.ServerAddress;

public final class ActivationState {

    public enum ActivationMode {

        ACTIVATE,
        EVALUATE
    }

    @NotNull
    public String licenseKey = "";

    @Nullable
    public LicenseException2 session;

    public boolean activated;

    @Nullable
    public ActivationMode mode;

    @Nullable
    public ActivatedLicense product;

    /**
     * Returns the session's connection info. The session must be set and must be a
     * LicenseServerException, or the cast throws ClassCastException. A null connectionInfo throws
     * IllegalStateException.
     */
    @NotNull
    public final ServerAddress getRequest() {
        final ServerAddress connectionInfo = Preconditions.requireNonNull((LicenseServerException) this.session).connectionInfo;
        if ( connectionInfo == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return connectionInfo;
    }

}
