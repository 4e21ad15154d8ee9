/*
 * Limits a License to the process ids listed in its comma-separated features.
 */
package com.alvero.p;

import com.alvero.Natives;
import com.alvero.util2.ArrayUtils;
import com.alvero.annotations.NotNull;

public final class PidLicenseCheck implements LicenseCheck {
    @NotNull
    private final License license;

    public PidLicenseCheck(@NotNull License license) {
        this.license = license;
    }

    @Override // com.alvero.p.LicenseCheck
    public void verify() {
        if (this.license.isUnrestricted()) {
            return;
        }
        String str = this.license.features;
        String[] split = str.split(",");
        if (!str.contains("pid_") || ArrayUtils.contains(split, "pid_" + Natives.getPid())) {
            return;
        }
        throw new LicenseInvalidException("License is not valid for this running instance");
    }
}
