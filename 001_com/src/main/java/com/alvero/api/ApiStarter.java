package com.alvero.api;

import com.alvero.executor.ConditionWaiter;
import com.alvero.eula.EulaMarker;
import com.alvero.license.LicenseCheckBase;

import org.jetbrains.annotations.NotNull;

public final class ApiStarter {
  @NotNull
  private final ApiApp myApp;

  public ApiStarter(@NotNull ApiApp app) {
    myApp = app;
  }

  /**
   * Blocks until the EULA is accepted, then until the license is validated; the license manager is
   * not even created before acceptance.
   */
  public void start() {
    EulaMarker eulaManager = myApp.getEulaManager();
    ConditionWaiter.await(() -> eulaManager.acceptanceFuture().get());
    
    LicenseCheckBase licenseManager = myApp.getLicenseManager();
    ConditionWaiter.await(() -> licenseManager.validationFuture().get());
  }
}
