/*
 * Signals a failed connection to the license server and carries the server address supplied by the
 * caller, for later reporting.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;
import com.alvero.support.net.ServerAddress;

public final class LicenseServerException extends LicenseException2 {
    @NotNull
    public final ServerAddress connectionInfo;

    /**
     * @param info must be non-null.
     */
    public LicenseServerException(@NotNull ServerAddress info) {
        super("Cannot connect to the license server");
        connectionInfo = info;
    }
}
