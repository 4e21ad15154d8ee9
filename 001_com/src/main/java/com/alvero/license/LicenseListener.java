/*
 * Receives notice when a license is released; the default implementation does nothing.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;

public interface LicenseListener {
    default void onReleased(@NotNull ActivatedLicense license) {}
}
