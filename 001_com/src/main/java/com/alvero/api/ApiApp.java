package com.alvero.api;

import com.alvero.ui.FilterManager;
import com.alvero.di.AppModule;
import com.alvero.eula.EulaMarker;
import com.alvero.license.LicenseCheckBase;

import dagger.Component;

import org.jetbrains.annotations.NotNull;

/**
 * Component exposing the three API-level objects; both ApiModule and AppModule must be supplied,
 * since AppModule provides the app home and config directory files.
 */
@ApiScope
@Component(modules = {ApiModule.class, AppModule.class})
@SuppressWarnings("UnusedDeclaration")
public interface ApiApp {
  // Shared with the same scoped instance for the life of this component.
  @NotNull
  FilterManager getFilterManager();
  
  @NotNull
  LicenseCheckBase getLicenseManager();
  
  @NotNull
  EulaMarker getEulaManager();

}
