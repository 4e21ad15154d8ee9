/*
 * LicenseException2 subtype carrying a message; ActivationErrorReporter throws it when a platform
 * check fails.
 */
package com.alvero.license;

public final class LicenseFormatException extends LicenseException2 {

    public LicenseFormatException(String message) {
        super(message);
    }

}
