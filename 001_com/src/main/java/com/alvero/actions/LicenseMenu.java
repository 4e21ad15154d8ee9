/*
 * A menu group that is rebuilt on every prepare from the current license and offers at most one
 * floating-license action.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.AppExitHandler;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.action.ActionGroup;
import com.alvero.license.ActivatedLicense;
import com.alvero.license.LicenseHolder;

public final class LicenseMenu extends ActionGroup {

    @NotNull
    private final LicenseHolder licenseManager;

    @NotNull
    private final AppExitHandler context;

    public LicenseMenu(@NotNull LicenseHolder licenseManager, @NotNull AppExitHandler context) {
        super();
        this.licenseManager = licenseManager;
        this.context = context;
    }

    @Override
    public void prepare(@NotNull ActionContext actionContext) {
        // Clearing first stops actions from earlier prepares from piling up.
        clear();
        ActivatedLicense license = this.licenseManager.getLicense();
        // With no license, or with a license that is not floating, the group stays empty. A locked
        // floating license gets the unlock action, which also receives the exit handler, and an
        // unlocked one gets the lock action.
        if (license != null) {
            if (license.isFloating()) {
                if (license.isLocked()) {
                    addAction(new UnlockFloatingLicenseAction(licenseManager, context));
                } else {
                    addAction(new LockFloatingLicenseAction(licenseManager));
                }

            }
        }
    }
}
