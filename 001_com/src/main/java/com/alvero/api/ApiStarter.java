/*
 * Drives startup of the API component: it asks for the EULA first and calls get on that result,
 * and only then obtains the license holder and calls get on its check.
 */
package com.alvero.api;

import com.alvero.executor.ConditionWaiter;
import com.alvero.eula.EulaGate;
import com.alvero.license.LicenseHolder;

import org.jetbrains.annotations.NotNull;

public final class ApiStarter {
  @NotNull
  private final ApiApp myApp;

  public ApiStarter(@NotNull ApiApp app) {
    myApp = app;
  }

  public void start() {
    EulaGate eulaManager = myApp.getEulaManager();
    // The license manager is not fetched until this step has returned, so a failure here stops
    // startup before any license object is built.
    ConditionWaiter.callUnchecked(() -> eulaManager.requestEula().get());
    
    LicenseHolder licenseManager = myApp.getLicenseManager();
    ConditionWaiter.callUnchecked(() -> licenseManager.checkLicense().get());
  }
}
