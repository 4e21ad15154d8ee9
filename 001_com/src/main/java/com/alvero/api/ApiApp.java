package com.alvero.api;

import com.alvero.ui.FilterManager;
import com.alvero.injection.AppConfigModule;
import com.alvero.eula.EulaGate;
import com.alvero.license.LicenseHolder;

import dagger.Component;

import org.jetbrains.annotations.NotNull;

/**
 * Component exposing the three API-level objects; both ApiModule and AppConfigModule must be supplied,
 * since AppConfigModule provides the app home and config directory files.
 */
@ApiScope
@Component(modules = {ApiModule.class, AppConfigModule.class})
@SuppressWarnings("UnusedDeclaration")
public interface ApiApp {
  // Shared with the same scoped instance for the life of this component.
  @NotNull
  FilterManager getFilterManager();
  
  @NotNull
  LicenseHolder getLicenseManager();
  
  @NotNull
  EulaGate getEulaManager();

}
