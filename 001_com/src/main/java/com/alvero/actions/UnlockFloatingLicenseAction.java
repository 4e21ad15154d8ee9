/*
 * Returns the floating license in use to the pool and exits, once the user confirms. prepare
 * enables the action only for an activated license that is locked. perform asks for confirmation,
 * returns the license inside a BackgroundTask with indeterminate progress, then exits with OK on
 * success or tells the user the license was not unlocked.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.AppExitHandler;
import com.alvero.injection.ExitCode;
import com.alvero.license.ActivatedLicense;
import com.alvero.license.LicenseHolder;
import com.alvero.support.Dialogs;
import com.alvero.support.MutableFlag;
import com.alvero.ui.BackgroundTask;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

final class UnlockFloatingLicenseAction extends AppAction {

  public static final String TITLE = "Unlock Floating License...";

  @NotNull
  private final LicenseHolder licenseManager;

  @NotNull
  private final AppExitHandler exitHandler;

  public UnlockFloatingLicenseAction(@NotNull LicenseHolder manager, @NotNull AppExitHandler handler) {
    licenseManager = manager;
    exitHandler = handler;
    setName(TITLE);
    setDescription("Exit now and return the floating license you're now using to the pool");
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    // Only button 0, Unlock and Exit, continues; Cancel or any other result leaves the license as
    // it is.
    if (Dialogs.showQuestionDialog(
            "Are you sure you want to unlock your floating license and exit now?\n" +
                    "\n" +
                    "Unlocking means that the license will be returned to the pool of free licenses.",
            "Acme Analyzer 2026.3.171",
            new String[]{"Unlock and Exit", "Cancel"},
            0
    ) != 0) {
      return;
    }
    licenseManager.requireLicense();
    // A lambda can't assign a local variable, so this mutable flag carries the result of
    // returnLicense out to the check below.
    final MutableFlag returned = new MutableFlag();
    new BackgroundTask("Unlocking Floating License...", 1, progress -> {
      progress.setIndeterminate(true);
      returned.setValue(licenseManager.returnLicense());
    });
    if (returned.getValue()) {
      exitHandler.exit(ExitCode.OK);
    } else {
      Dialogs.showInformationMessage("The license was not unlocked");
    }
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    final ActivatedLicense license = licenseManager.getLicense();
    setEnabled(license != null && license.isLocked());
  }
}
