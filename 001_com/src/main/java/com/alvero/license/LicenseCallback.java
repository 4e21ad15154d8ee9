/*
 * Defines a single action with no arguments and no result, usable as a lambda.
 */
package com.alvero.license;

@FunctionalInterface
public interface LicenseCallback {
    void execute();
}
