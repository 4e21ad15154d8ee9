/*
 * When a license exists and is not yet locked, this action runs the license holder's refresh on a
 * background task. It then tells the user whether the floating license was locked or the operation
 * was canceled.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.action.AppAction;
import com.alvero.license.ActivatedLicense;
import com.alvero.license.LicenseException2;
import com.alvero.license.LicenseHolder;
import com.alvero.support.Dialogs;
import com.alvero.support.SnapshotException;
import com.alvero.ui.BackgroundTask;

final class LockFloatingLicenseAction extends AppAction {

    @NotNull
    private final LicenseHolder licenseManager;

    public LockFloatingLicenseAction(@NotNull LicenseHolder licenseManager) {
        super();
        this.licenseManager = licenseManager;
        setName("Lock Floating License");
        setDescription("Lock the floating license to this machine");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        BackgroundTask task = new BackgroundTask("Locking Floating License...", 1, (taskImpl) -> {
            taskImpl.setIndeterminate(true);

            try {
                licenseManager.refresh();
            } catch (LicenseException2 e) {
                throw SnapshotException.wrap(e);
            }

        });
        // The result is read as soon as the constructor returns: 0 counts as completed, and any
        // other value is reported as a cancel.
        boolean completed = task.getResult() == 0;
        if (completed) {
            Dialogs.showInformationMessage("A floating license is now locked to this machine.\n\nIt will not be automatically released on exit.\n\nYou should release it explicitly when you no longer need it\nby using \"Help | Unlock Floating License...\"");
        } else {
            Dialogs.showInformationMessage("Operation was canceled - the license was not locked");
        }

    }

    @Override
    public void prepare(@NotNull ActionContext context) {
        ActivatedLicense license = licenseManager.getLicense();
        // The action is disabled when there is no license or the license is already locked, so it
        // cannot be offered twice for the same lock.
        setEnabled(license != null && !license.isLocked());
    }
}
