/*
 * A menu group whose contents are rebuilt each time it is about to be shown, based on the license
 * held by the LicenseCheckBase. For a floating license it holds one item: unlock when the license
 * is locked, lock otherwise. With no license or a non-floating one the group stays empty.
 */
package com.alvero.actions;

import com.alvero.di.Terminator;
import com.alvero.license.License;
import com.alvero.license.LicenseCheckBase;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

public final class PathsDispatchAction extends ActionGroup {
    @NotNull
    private final LicenseCheckBase heapSession;
    @NotNull
    private final Terminator navigator;

    public PathsDispatchAction(@NotNull LicenseCheckBase heapSession2, @NotNull Terminator navigator2) {
        if (heapSession2 == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (navigator2 == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.heapSession = heapSession2;
        this.navigator = navigator2;
    }

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
        if (actionContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Clearing first stops items from piling up across repeated showings.
        clear();
        License license = this.heapSession.getLicense();
        if (license != null && license.isFloating()) {
            if (license.isLocked()) {
                // Only the unlock action also receives the Terminator.
                add2(new UnlockFloatingLicenseAction(this.heapSession, this.navigator));
            } else {
                add2(new LockFloatingLicenseAction(this.heapSession));
            }
        }
    }
}
