package com.alvero.license;

/**
 * No {@link ActivatedLicense} has been allocated.
 */
public class NoLicenseException extends LicenseException2 {

    /**
     * The empty message marks it apart from failures that have a real cause.
     */
    public NoLicenseException() {
        super("");
    }
}
